/*
 * Adds home-screen layout data to the shared command fields: an icon area position, a list of
 * integer icon ids and a list of CommonWidget entries. Both lists start empty, not null, so
 * callers can add to them directly.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.ArrayList;
import java.util.List;

public class CommonCmdHomeScreenModel extends CommonCmdBaseModel {
    private String icon_area_position;
    private List<Integer> icon_id = new ArrayList<>();
    private List<CommonWidget> widget = new ArrayList<>();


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
