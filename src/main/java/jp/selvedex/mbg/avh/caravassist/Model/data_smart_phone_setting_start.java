/*
 * Opens step 2-1 as the first command of the smart phone setting sequence, at sequence position 2.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import jp.selvedex.mbg.avh.caravassist.Common.JsonMsg;

@SuppressWarnings("all")
public class data_smart_phone_setting_start extends CommonCmdBaseModel {
    public data_smart_phone_setting_start(){
        setCommand("data_smart_phone_setting_start_reply");
        setShouldAppearStep("2-1");
    }

    @Override
    public boolean judgeFirstCmd() {
        return true;
    }

    /**
     * Returns true even when the order is wrong; the error is carried as result false with reason
     * sequence_error.
     */
    public boolean canCommandExcute() {

        if (!JsonMsg.canSequenceExcute){//判断顺序是否对
            setResult(false);
            setReason("sequence_error");//顺序错误
        }
        return true;
    }


    /* 各种命令的功能模块放在数据流的哪个位置上(1-1 为连接模块 1-2为握手模块  1-3,1-4为初始化模块 2/3/4/5/6模块为各流程命令)*/
    @Override
    public int currentSequencePosition() {
        return 2;
    }
}
