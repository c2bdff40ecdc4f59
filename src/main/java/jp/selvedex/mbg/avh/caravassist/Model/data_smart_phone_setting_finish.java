/*
 * Ends step 2-8; judgeLastCmd returning true marks it as the last command of the smart phone
 * setting sequence.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
public class data_smart_phone_setting_finish extends CommonCmdBaseModel {
    public data_smart_phone_setting_finish(){
        setCommand("data_smart_phone_setting_finish_reply");
        setShouldAppearStep("2-8");
    }

    @Override
    public boolean judgeLastCmd() {
        return true;
    }


}
