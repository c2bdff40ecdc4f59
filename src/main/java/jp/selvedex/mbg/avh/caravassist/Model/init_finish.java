/*
 * Closes step 1-5, the last command of the initialization sequence. The constructor reads the
 * application's sequence status to set the result and reason and to build a register-result
 * broadcast. A background thread then sends that broadcast. In the success cases it may also
 * switch on the data pipe's SPP connection and sets JsonMsg.canSequenceExcute, which later
 * setting-start commands check.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.content.Intent;

import com.example.datapipelibrary.DataPipe;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Common.JsonMsg;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

@SuppressWarnings("all")
public class init_finish extends CommonCmdBaseModel {
    private static final String TAG="init_finish";
    private static final String Init_Error_Is_Registered_Already = "init_error_is_registered_already";
    private static final String Init_Error_Connect_Another_Hu = "init_error_connect_another_hu";
    private static final String Init_Error_Connect_Switch_Another_Hu = "init_error_connect_switch_another_hu";
    private static final String Init_Error_Connect_OtherError = "init_error_connect_othererror";
    public init_finish(){
        setCommand("init_finish_reply");
        setShouldAppearStep("1-5");
        // One Intent is filled in by the switch and then read by the thread. A status that no case
        // matches leaves it without an action.
        Intent intent=new Intent();
        switch (BaseApplication.getSequenceStatus()){
            case SEQUENCE_STATUS_PRELOGINE_SUCCESS:
            case SEQUENCE_STATUS_PRELOGINE_OTHER_SUCCESS:
            case SEQUENCE_STATUS_LOGIN_SUCCESS:
                HuInfoModel model=BaseApplication.getHu();
                // SPP turns on when the head unit has a non-empty id and a firmware version, and
                // it either runs firmware 1.8 or newer with a destination other than JP, or has
                // model KB045 or KB045D. For example, firmware 2.0 with destination US qualifies,
                // while firmware 2.0 with destination JP qualifies only for those two models.
                if(model!=null && ! (model.getHu_id() == null || model.getHu_id().isEmpty()) && model.getFirmwareVersion() != null && ((Double.parseDouble(model.getFirmwareVersion()) >= 1.8 && model.getDestination() != null && !model.getDestination().equals("JP")) || model.getModelNumber().equals("KB045") || model.getModelNumber().equals("KB045D"))) {
                    DataPipe.getInstance().setSPPConnectStatus(true);
                }
            // The three success cases above have no break, so they fall through here and also
            // build the register-result intent and set canSequenceExcute to true.
            case SEQUENCE_STATUS_LOGIN_OTHER_SUCCESS:
                LogUtil.DLog(TAG,"line 54 BROADCAST_REGISTER_RESULT = " + BaseApplication.getSequenceStatus());
                intent.setAction("jp.selvedex.mbg.avh.caravassist.register.result");
                intent.putExtra("RegisterResultExtra",true);
                JsonMsg.canSequenceExcute=true;
                break;
            // Each error case records its own reason and result false, but leaves
            // canSequenceExcute unchanged. It still sends the register-result broadcast with the
            // extra set to true.
            case SEQUENCE_STATUS_ERROR_REGISTERED_ALREADY:
                setReason(Init_Error_Is_Registered_Already);
                setResult(false);
                intent.setAction("jp.selvedex.mbg.avh.caravassist.register.result");
                intent.putExtra("RegisterResultExtra",true);
                break;
            case SEQUENCE_STATUS_ERROR_CONNECT_ANOTHER_HU:
                setReason(Init_Error_Connect_Another_Hu);
                setResult(false);
                intent.setAction("jp.selvedex.mbg.avh.caravassist.register.result");
                intent.putExtra("RegisterResultExtra",true);
                break;
            case SEQUENCE_STATUS_ERROR_SWITCH_ANOTHER_HU:
                setReason(Init_Error_Connect_Switch_Another_Hu);
                setResult(false);
                intent.setAction("jp.selvedex.mbg.avh.caravassist.register.result");
                intent.putExtra("RegisterResultExtra",true);
                break;
            case SEQUENCE_STATUS_ERROR_CONNECT_OTHERERROR:
                setReason(Init_Error_Connect_OtherError);
                setResult(false);
                intent.setAction("jp.selvedex.mbg.avh.caravassist.register.result");
                intent.putExtra("RegisterResultExtra",true);
                break;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stopScan = true;
                // The flag is cleared after the first pass, so the broadcast is sent once. The
                // thread then sleeps one second and exits.
                while (stopScan){
                    LogUtil.DLog(TAG,"sendBroadcast:init_finish ");
                    BaseApplication.getContext().sendBroadcast(intent);
                    stopScan=false;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean judgeLastCmd() {
        return true;
    }

    public boolean canCommandExcute() {
        return true;
    }
}
