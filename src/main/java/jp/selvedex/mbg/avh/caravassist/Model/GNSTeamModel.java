/*
 * A bean tree for a season's team list: gns, then sportsOrganizations, then a list of
 * organizations. Each organization holds an id and a names object whose name list carries string
 * values. All levels are plain getter and setter pairs, and every reference stays null until set.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

/**
 * GNS teams (sports organizations) of a season response
 */
public class GNSTeamModel {

    private GnsBean gns;

    public GnsBean getGns() {
        return gns;
    }

    public void setGns(GnsBean gns) {
        this.gns = gns;
    }

    public static class GnsBean {

        private SportsOrganizationsBean sportsOrganizations;

        public SportsOrganizationsBean getSportsOrganizations() {
            return sportsOrganizations;
        }

        public void setSportsOrganizations(SportsOrganizationsBean sportsOrganizations) {
            this.sportsOrganizations = sportsOrganizations;
        }

        public static class SportsOrganizationsBean {

            /**
             * One SportsOrganizationBean per team of the season, in the order set.
             */
            private List<SportsOrganizationBean> sportsOrganization;

            public List<SportsOrganizationBean> getSportsOrganization() {
                return sportsOrganization;
            }

            public void setSportsOrganization(List<SportsOrganizationBean> sportsOrganization) {
                this.sportsOrganization = sportsOrganization;
            }

            public static class SportsOrganizationBean {

                /**
                 * This id is the same kind of key that GNSTeamParticipantIdModel carries in
                 * participantId, so the two responses can be joined on it.
                 */
                private String id;      // team id
                private NamesBean names;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public NamesBean getNames() {
                    return names;
                }

                public void setNames(NamesBean names) {
                    this.names = names;
                }

                public static class NamesBean {

                    /**
                     * A list, so a team can carry several name entries; the code here picks none
                     * of them, and choosing one is left to the reader.
                     */
                    private List<NameBean> name;

                    public List<NameBean> getName() {
                        return name;
                    }

                    public void setName(List<NameBean> name) {
                        this.name = name;
                    }

                    public static class NameBean {

                        private String value;   // team name

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }
                    }
                }
            }
        }
    }
}
