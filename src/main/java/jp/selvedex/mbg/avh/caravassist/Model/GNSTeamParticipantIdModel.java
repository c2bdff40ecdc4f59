/*
 * A bean tree for a season's participant list: gns, then sportsEventParticipants, then a list of
 * participants. Each participant pairs its own id with participantId, which refers to a team. All
 * levels are plain getter and setter pairs, with references null until set.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

/**
 * GNS sports event participants (team participant ids) of a season response
 */
public class GNSTeamParticipantIdModel {

    private GnsBean gns;

    public GnsBean getGns() {
        return gns;
    }

    public void setGns(GnsBean gns) {
        this.gns = gns;
    }

    public static class GnsBean {

        private SportsEventParticipantsBean sportsEventParticipants;

        public SportsEventParticipantsBean getSportsEventParticipants() {
            return sportsEventParticipants;
        }

        public void setSportsEventParticipants(SportsEventParticipantsBean sportsEventParticipants) {
            this.sportsEventParticipants = sportsEventParticipants;
        }

        public static class SportsEventParticipantsBean {

            /**
             * One entry per participant of the season, in the order set.
             */
            private List<SportsEventParticipantBean> sportsEventParticipant;

            public List<SportsEventParticipantBean> getSportsEventParticipant() {
                return sportsEventParticipant;
            }

            public void setSportsEventParticipant(List<SportsEventParticipantBean> sportsEventParticipant) {
                this.sportsEventParticipant = sportsEventParticipant;
            }

            /**
             * Two different ids: id names this participant record, and participantId is the team
             * key to look up in GNSTeamModel.
             */
            public static class SportsEventParticipantBean {

                private String id;              // participant id
                private String participantId;   // team id

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getParticipantId() {
                    return participantId;
                }

                public void setParticipantId(String participantId) {
                    this.participantId = participantId;
                }
            }
        }
    }
}
