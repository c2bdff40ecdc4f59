/*
 * Holds the head unit's firmware version string. It has no constructor of its own, so command and
 * step keep whatever the base class sets. Execution is always allowed.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
public class init_firmware_version_request extends CommonCmdBaseModel {

    private String firmware_version;

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public boolean canCommandExcute() {
        return true;
    }
}
