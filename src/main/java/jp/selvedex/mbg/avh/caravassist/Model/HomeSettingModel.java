package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * A row of a settings list: its image or kind (resId), its title and a badge number.
 */
public class HomeSettingModel {
    private int resId;
    private String title;
    private int number;

    /**
     * Plain holder with no setters: the image or kind, the title and the badge number are fixed
     * when it is built.
     */
    public HomeSettingModel(int resId, String title, int number) {
        this.resId = resId;
        this.title = title;
        this.number = number;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }
}
