/*
 * Message model for a background picture: the constructor presets the command
 * "data_background_picture_reply" and the step string "2-3,2-4", and type, param and binary carry
 * the payload. No value is checked, and binary stays null until set.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
/**
 * 背景图片（HOME与AV各一次）、对应步骤2-3,2-4
 */
public class data_background_picture_request extends CommonCmdBaseModel {

    private String type;
    private String param;
    // 图片（JPEG的base64）
    private String binary;

    public data_background_picture_request(){
        setCommand("data_background_picture_reply");
        setShouldAppearStep("2-3,2-4");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getBinary() {
        return binary;
    }

    public void setBinary(String binary) {
        this.binary = binary;
    }

}
