/*
 * Carries three notification switches for step 2-7: beep, sports and smartphone. Its command names
 * the matching reply.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
/**
 * 通知信息设置、对应步骤2-7
 */
public class data_notification_setting_request extends CommonCmdBaseModel {
    /**
     * These use boxed Boolean, so a switch that was never set stays null instead of defaulting to
     * false.
     */
    private Boolean beep;
    private Boolean notification_sports;
    private Boolean notification_smartphone;

    public data_notification_setting_request(){
        setCommand("data_notification_setting_reply");
        setShouldAppearStep("2-7");
    }

    public Boolean getBeep() {
        return beep;
    }

    public void setBeep(Boolean beep) {
        this.beep = beep;
    }

    public Boolean getNotification_sports() {
        return notification_sports;
    }

    public void setNotification_sports(Boolean notification_sports) {
        this.notification_sports = notification_sports;
    }

    public Boolean getNotification_smartphone() {
        return notification_smartphone;
    }

    public void setNotification_smartphone(Boolean notification_smartphone) {
        this.notification_smartphone = notification_smartphone;
    }

}
