/*
 * Step 1-4 command whose command field names the firmware version request, and which always allows
 * execution.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
public class init_firmware_version_reply extends CommonCmdBaseModel {
    public init_firmware_version_reply(){
        setCommand("init_firmware_version_request");
        setShouldAppearStep("1-4");
    }
    @Override
    public boolean canCommandExcute() {
        return true;
    }
}
