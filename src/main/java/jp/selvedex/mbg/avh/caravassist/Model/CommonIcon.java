package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * One icon of the HU home screen icon bar (the icon counterpart of CommonWidget).
 */
public class CommonIcon {
    /**
     * This is the only state an icon holds. It stays 0 until set.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
