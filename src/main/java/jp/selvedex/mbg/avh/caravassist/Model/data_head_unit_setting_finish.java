/*
 * Final message model: its constructor presets a command and the step "3-3" and broadcasts the
 * end-of-transfer intent, and judgeLastCmd returns true.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.content.Intent;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;

@SuppressWarnings("all")
public class data_head_unit_setting_finish extends CommonCmdBaseModel {
    public data_head_unit_setting_finish(){
        setCommand("data_head_unit_setting_finish_reply");
        setShouldAppearStep("3-3");

        // Runs on every construction, so each new instance sends the broadcast once.
        Intent intent=new Intent();
        intent.setAction("jp.selvedex.mbg.avh.caravassist.transfer");
        intent.putExtra("msg","hu_data_transfer_003_msg_end");
        BaseApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public boolean judgeLastCmd() {
        return true;
    }
}
