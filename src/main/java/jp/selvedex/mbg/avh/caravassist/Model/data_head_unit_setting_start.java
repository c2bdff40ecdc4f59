/*
 * Starts step 3-1 of the head unit setting sequence. Constructing it broadcasts a transfer-start
 * message. When the step runs, it chains a home-menu customize request, but only while the shared
 * JsonMsg.canSequenceExcute flag is set.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.content.Intent;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Common.JsonMsg;

public class data_head_unit_setting_start extends CommonCmdBaseModel {
    public data_head_unit_setting_start(){
        setCommand("data_head_unit_setting_start_reply");
        setShouldAppearStep("3-1");

        // The broadcast is sent from the constructor, so every new instance announces the transfer
        // start.
        Intent intent=new Intent();
        intent.setAction("jp.selvedex.mbg.avh.caravassist.transfer");
        intent.putExtra("msg","hu_data_transfer_003_msg_start");
        BaseApplication.getContext().sendBroadcast(intent);       
    }

    /**
     *方法重写，头单元设置开始后请求主菜单客户化数据
     */
    public CommonCmdBaseModel sendNextComd() {
        // The follow-up puts icon_id, widget and result on its ignore list and resets its command
        // to the request name, replacing the reply name its own constructor set.
        data_home_menu_customize_request data_home_menu_customize_request=new data_home_menu_customize_request();
        data_home_menu_customize_request.getIgnorePropertyList().add("icon_id");
        data_home_menu_customize_request.getIgnorePropertyList().add("widget");
        data_home_menu_customize_request.getIgnorePropertyList().add("result");
        data_home_menu_customize_request.setCommand("data_home_menu_customize_request");

        // If the flag is false, null is returned and no follow-up is chained.
        if (JsonMsg.canSequenceExcute){
            return data_home_menu_customize_request;
        }else {
            return null;
        }

    }

    @Override
    public boolean judgeFirstCmd() {
        return true;
    }

    public boolean canCommandExcute() {

        // Returns true in both cases; a failed order shows only as result false with reason
        // sequence_error.
        if (!JsonMsg.canSequenceExcute){//判断顺序是否对
            setResult(false);
            setReason("sequence_error");//顺序错误
        }
        return true;
    }


    /* 各种命令的功能模块放在数据流的哪个位置上(1-1 为连接模块 1-2为握手模块  1-3,1-4为初始化模块 2/3/4/5/6模块为各流程命令)*/
    @Override
    public int currentSequencePosition() {
        return 3;
    }
}
