/*
 * Model for the version-verify reply, carrying a version string; the constructor presets the
 * command "init_head_unit_info_request" and the step "1-2".
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
public class init_protocol_version_verify_reply extends CommonCmdBaseModel {

    private String version;

    public init_protocol_version_verify_reply(){
        setCommand("init_head_unit_info_request");
        setShouldAppearStep("1-2");
        // Adds "result" to the list that getIgnorePropertyList returns for this instance.
        getIgnorePropertyList().add("result");
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean canCommandExcute() {
        return true;
    }
}
