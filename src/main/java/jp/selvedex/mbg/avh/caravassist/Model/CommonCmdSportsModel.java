/*
 * Adds a list of SportsModel entries to the shared command fields; the list starts empty rather
 * than null.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.ArrayList;
import java.util.List;

public class CommonCmdSportsModel extends CommonCmdBaseModel {
    private List<SportsModel> sports = new ArrayList<>();

    public List<SportsModel> getSports() {
        return sports;
    }

    public void setSports(List<SportsModel> sports) {
        this.sports = sports;
    }
}
