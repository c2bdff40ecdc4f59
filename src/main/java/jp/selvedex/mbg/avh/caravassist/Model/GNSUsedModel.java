/*
 * A bean tree for the sports event response: gns, then sportsEvents, then a list of events. Each
 * event holds its id, type, description, sportId and endTime, all as strings. The levels are plain
 * getter and setter pairs, and every reference stays null until set.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

/**
 * GNS sports events (current league / conference season) response
 */
public class GNSUsedModel {

    private GnsBean gns;

    public GnsBean getGns() {
        return gns;
    }

    public void setGns(GnsBean gns) {
        this.gns = gns;
    }

    public static class GnsBean {

        private SportsEventsBean sportsEvents;

        public SportsEventsBean getSportsEvents() {
            return sportsEvents;
        }

        public void setSportsEvents(SportsEventsBean sportsEvents) {
            this.sportsEvents = sportsEvents;
        }

        public static class SportsEventsBean {

            /**
             * A list that may hold several seasons; the code here does not choose among them.
             */
            private List<SportsEventBean> sportsEvent;

            public List<SportsEventBean> getSportsEvent() {
                return sportsEvent;
            }

            public void setSportsEvent(List<SportsEventBean> sportsEvent) {
                this.sportsEvent = sportsEvent;
            }

            /**
             * One season entry, where id is the season key that season-scoped team and participant
             * data refer to.
             */
            public static class SportsEventBean {

                private String id;          // season id
                private String type;        // LEAGUE_SEASON / CONFERENCE_SEASON
                private String description; // league name
                private String sportId;
                /**
                 * endTime is kept as raw text, with no date parsing here; comparing it to another
                 * time needs parsing first.
                 */
                private String endTime;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public String getSportId() {
                    return sportId;
                }

                public void setSportId(String sportId) {
                    this.sportId = sportId;
                }

                public String getEndTime() {
                    return endTime;
                }

                public void setEndTime(String endTime) {
                    this.endTime = endTime;
                }
            }
        }
    }
}
