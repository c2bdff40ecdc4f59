/*
 * Describes one sports preference entry: team, league, sport, participant and icon data, plus
 * selection and collection flags, a custom league id, a league type, an end time, a season id and
 * a team count. Ordering and equality use different fields. compareTo sorts by leagueName alone,
 * while equals and hashCode depend only on teamName and leagueId. So two entries can sort as equal
 * without being equal, and the reverse also holds.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

public class GNSPreferenceModel implements Comparable {

    private String teamId;                    // team id
    private String teamName;                  // team name;
    private String leagueId;                  // league id
    private String leagueName;                // league name
    private String sportId;                  // sport id
    private String sportsEventParticipantId;  // Participant id
    private String iconUrl;                   // favourite's Icon Url
    private boolean isSelected;
    private String sportName;

    private int customLeaguesId;
    private boolean isCollect;

    private String leagueType;
    private String endTime;
    private String seasonID;
    private int teamCount;

    /**
     * Sets only the sport id and name; every other reference field stays null, the ints stay 0 and
     * the booleans stay false.
     */
    public GNSPreferenceModel(String sportId, String sportName) {
        this.sportId = sportId;
        this.sportName = sportName;
    }
    public GNSPreferenceModel() {}

    /**
     * Comparable is used raw, so the argument is cast; passing anything other than a
     * GNSPreferenceModel throws ClassCastException. The order is String.compareTo on leagueName,
     * so "Bundesliga" sorts before "Premier". leagueName must be non-null on this object.
     */
    @Override
    public int compareTo(Object o) {
        GNSPreferenceModel another = (GNSPreferenceModel) o;
        return this.leagueName.compareTo(another.getLeagueName());
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public int getCustomLeaguesId() {
        return customLeaguesId;
    }

    public void setCustomLeaguesId(int customLeaguesId) {
        this.customLeaguesId = customLeaguesId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }


    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setTeamCount(int teamCount) {
        this.teamCount = teamCount;
    }

    public int getTeamCount() {
        return teamCount;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getSportsEventParticipantId() {
        return sportsEventParticipantId;
    }

    public void setSportsEventParticipantId(String sportsEventParticipantId) {
        this.sportsEventParticipantId = sportsEventParticipantId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setLeagueType(String leagueType) {
        this.leagueType = leagueType;
    }

    public String getLeagueType() {
        return leagueType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setSeasonID(String seasonID) {
        this.seasonID = seasonID;
    }

    public String getSeasonID() {
        return seasonID;
    }

    /**
     * The result is true only when teamName and leagueId on this object are both non-null and
     * equal to the other's. A null in either field on this side makes it false, whatever the other
     * object holds.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GNSPreferenceModel)) return false;
        GNSPreferenceModel temp = (GNSPreferenceModel) obj;
        return teamName != null && teamName.equals(temp.teamName) &&
                leagueId != null && leagueId.equals(temp.getLeagueId());
    }

    /**
     * This combines the same two fields as equals, counting a null as 0. For example, teamName "A"
     * (hash 65) with a null leagueId gives 31 * 65 + 0 = 2015.
     */
    @Override
    public int hashCode() {
        int result = teamName != null ? teamName.hashCode() : 0;
        return 31 * result + (leagueId != null ? leagueId.hashCode() : 0);
    }

    /**
     * Lists every field, including the flags, the custom league id and the team count, so the
     * output changes whenever a field is added here.
     */
    @Override
    public String toString() {
        return "GNSPreferenceModel{" +
                "teamId='" + teamId + '\'' +
                ", teamName='" + teamName + '\'' +
                ", leagueId='" + leagueId + '\'' +
                ", leagueName='" + leagueName + '\'' +
                ", sportId='" + sportId + '\'' +
                ", sportsEventParticipantId='" + sportsEventParticipantId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isSelected=" + isSelected +
                ", sportName='" + sportName + '\'' +
                ", customLeaguesId=" + customLeaguesId +
                ", isCollect=" + isCollect +
                ", leagueType='" + leagueType + '\'' +
                ", teamCount='" + teamCount + '\'' +
                ", endTime='" + endTime + '\'' +
                ", seasonID='" + seasonID + '\'' +
                '}';
    }
}
