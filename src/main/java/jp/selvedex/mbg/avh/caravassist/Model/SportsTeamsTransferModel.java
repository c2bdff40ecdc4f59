/*
 * Holds one favourite-team entry as three strings (team id, league id and sport name), set field
 * by field with no checks. toString prints each value in single quotes, so a null shows as 'null'
 * and an empty value as ''.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * A favourite team sent to the HU (data_sports_setting_reply)
 */
public class SportsTeamsTransferModel {

    private String team_id;
    private String league_id;
    private String sports_name;

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getLeague_id() {
        return league_id;
    }

    public void setLeague_id(String league_id) {
        this.league_id = league_id;
    }

    public String getSports_name() {
        return sports_name;
    }

    public void setSports_name(String sports_name) {
        this.sports_name = sports_name;
    }

    @Override
    public String toString() {
        return "SportsTeamsTransferModel{" +
                "team_id='" + team_id + '\'' +
                ", league_id='" + league_id + '\'' +
                ", sports_name='" + sports_name + '\'' +
                '}';
    }
}
