/*
 * Mirrors the home-menu reply field for field for steps 3-2 and 2-2. Its command names the reply,
 * so each of the pair points at the other.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class data_home_menu_customize_request extends CommonCmdBaseModel {
    private String icon_area_position;
    /**
     * The lists start empty, so getters never return null unless a setter is given null.
     */
    private List<Integer> icon_id=new ArrayList<>();
    private List<CommonWidget> widget=new ArrayList<>();

    public data_home_menu_customize_request(){
        // The data_head_unit_setting_start step overwrites this with the request name before
        // sending.
        setCommand("data_home_menu_customize_reply");
        setShouldAppearStep("3-2,2-2");
    }


    public String getIcon_area_position() {
        return icon_area_position;
    }

    public void setIcon_area_position(String icon_area_position) {
        this.icon_area_position = icon_area_position;
    }

    public List<Integer> getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(List<Integer> icon_id) {
        this.icon_id = icon_id;
    }

    public List<CommonWidget> getWidget() {
        return widget;
    }

    public void setWidget(List<CommonWidget> widget) {
        this.widget = widget;
    }


}
