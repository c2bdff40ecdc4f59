/*
 * Holds one versions object whose eula and pp strings stay null until set. The nested class is
 * static, so it can be built without an outer instance.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

public class EulaPPVersionModel {

    private ModelVersions versions;

    public void setVersions(ModelVersions versModelVersions) {
        this.versions = versModelVersions;
    }

    public ModelVersions getVersions() {
        return versions;
    }

    public static class ModelVersions {

        private String eula;
        private String pp;

        public String getEula() {
            return eula;
        }

        public void setEula(String eula) {
            this.eula = eula;
        }

        public void setPp(String pp) {
            this.pp = pp;
        }

        public String getPp() {
            return pp;
        }

    }
}
