/*
 * Carries head unit details for step 1-3: the address, destination, model number, display info and
 * a list of bgp entries. Its command names the firmware version request, so the exchange moves on
 * to that. It shares its fields and ignore list with init_head_unit_info_request.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class init_head_unit_info_reply extends CommonCmdBaseModel {
    private String bd_address;
    private String destination;
    private String model_number;
    private DisplayInfoModel display_info;
    /**
     * This list starts empty, so getBgp_info never returns null unless a setter is given null.
     */
    private List<BgpInfoModel> bgp_info=new ArrayList<>();


    public init_head_unit_info_reply(){
        setCommand("init_firmware_version_request");
        setShouldAppearStep("1-3");
        // result and bgp_info are added to the ignore list in the constructor, so every instance
        // starts with both entries.
        getIgnorePropertyList().add("result");
        getIgnorePropertyList().add("bgp_info");
    }

    public String getBd_address() {
        return bd_address;
    }

    public void setBd_address(String bd_address) {
        this.bd_address = bd_address;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getModel_number() {
        return model_number;
    }

    public void setModel_number(String model_number) {
        this.model_number = model_number;
    }

    public DisplayInfoModel getDisplay_info() {
        return display_info;
    }

    public void setDisplay_info(DisplayInfoModel display_info) {
        this.display_info = display_info;
    }

    public List<BgpInfoModel> getBgp_info() {
        return bgp_info;
    }

    public void setBgp_info(List<BgpInfoModel> bgp_info) {
        this.bgp_info = bgp_info;
    }

    public boolean canCommandExcute() {
        return true;
    }

}
