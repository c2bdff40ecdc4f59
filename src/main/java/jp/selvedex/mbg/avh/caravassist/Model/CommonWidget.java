/*
 * Describes one widget by an id, a grid size and a grid location, plus a clickable flag that
 * starts false. The two area lists are marked serialize = false, so fastjson leaves them out of
 * output, and they stay null until set. Three constructors set nothing, only the id, or the id
 * with all four grid values.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommonWidget {
    @JSONField(serialize = false)
    private List<String> areaList;

    @JSONField(serialize = false)
    private List<String> orginalAreaList;

    /**
     * The field is package-private with a capitalised name. Its accessors are getClickableStatus
     * and setClickableStatus rather than an is-prefixed getter.
     */
    boolean ClickableStatus = false;
    private int id;

    private int grid_size_x;
    private int grid_size_y;
    private int grid_location_x;
    private int grid_location_y;

    /**
     * Every int field stays 0 and both area lists stay null until set.
     */
    public CommonWidget() {
    }

    public CommonWidget(int id) {
        super();
        this.id = id;
    }

    /**
     * Arguments go in the order size x, size y, location x, location y. For example,
     * CommonWidget(3, 2, 1, 0, 4) gives id 3 with size 2 by 1 at location (0, 4).
     */
    public CommonWidget(int id, int size_x, int size_y, int location_x, int location_y) {
        super();
        this.id = id;
        this.grid_size_x = size_x;
        this.grid_size_y = size_y;
        this.grid_location_x = location_x;
        this.grid_location_y = location_y;
    }

    public List<String> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<String> areaList) {
        this.areaList = areaList;
    }

    public List<String> getOrginalAreaList() {
        return orginalAreaList;
    }

    public void setOrginalAreaList(List<String> orginalAreaList) {
        this.orginalAreaList = orginalAreaList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGrid_location_x() {
        return grid_location_x;
    }

    public void setGrid_location_x(int grid_location_x) {
        this.grid_location_x = grid_location_x;
    }

    public int getGrid_location_y() {
        return grid_location_y;
    }

    public void setGrid_location_y(int grid_location_y) {
        this.grid_location_y = grid_location_y;
    }

    public int getGrid_size_x() {
        return grid_size_x;
    }

    public void setGrid_size_x(int grid_size_x) {
        this.grid_size_x = grid_size_x;
    }

    public int getGrid_size_y() {
        return grid_size_y;
    }

    public void setGrid_size_y(int grid_size_y) {
        this.grid_size_y = grid_size_y;
    }

    public boolean getClickableStatus() {
        return ClickableStatus;
    }

    public void setClickableStatus(boolean clickableStatus) {
        ClickableStatus = clickableStatus;
    }
}
