/*
 * Holds the league list read from the bundled league JSON: a top-level list of entries, each with
 * an organization id, a display name, a type code and a sport code. It has plain getters and
 * setters only and validates nothing, so a missing key leaves a string null and an int code at 0.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

/**
 * Fixed league list (SimulateLeagueAPI)
 */
public class MockLeagueModel {

    /**
     * Named after the JSON key "league_ingor" so the parser can fill it; it stays null until set.
     */
    private List<LeagueIngorBean> league_ingor;

    public List<LeagueIngorBean> getLeague_ingor() {
        return league_ingor;
    }

    public void setLeague_ingor(List<LeagueIngorBean> league_ingor) {
        this.league_ingor = league_ingor;
    }

    public static class LeagueIngorBean {

        private String sports_organization_id;
        private String name;
        private int type;           // 0: league, 1: conference
        private int sport_type;     // 1: BasketBall, 2: AmericanFootball, 3: BaseBall, 4: Hockey, 5: Soccer

        public String getSports_organization_id() {
            return sports_organization_id;
        }

        public void setSports_organization_id(String sports_organization_id) {
            this.sports_organization_id = sports_organization_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSport_type() {
            return sport_type;
        }

        public void setSport_type(int sport_type) {
            this.sport_type = sport_type;
        }
    }
}
