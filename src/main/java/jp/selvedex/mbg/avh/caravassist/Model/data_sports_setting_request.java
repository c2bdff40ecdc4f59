/*
 * Holds the team list for step 2-6 and names data_sports_setting_reply as its command.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
/**
 *HU请求的子命令，对应步骤2-6
 */
public class data_sports_setting_request extends CommonCmdBaseModel {


    /**
     * Starts empty, so an unset team list still yields an empty list.
     */
    private List<SportsTeamsTransferModel> teams=new ArrayList<>();

    public data_sports_setting_request(){
        setCommand("data_sports_setting_reply");
        setShouldAppearStep("2-6");
    }

    public List<SportsTeamsTransferModel> getTeams() {
        return teams;
    }

    public void setTeams(List<SportsTeamsTransferModel> teams) {
        this.teams = teams;
    }

}
