/*
 * Pairs a text with a selection flag: the text is fixed at construction, while the flag can be
 * changed afterward through setBoolean, for example when a row is toggled.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * A list entry and whether it is selected.
 */
public class StringBooleanPairs {
    private String string;
    private boolean aBoolean;

    public StringBooleanPairs(String string, boolean aBoolean) {
        this.string = string;
        this.aBoolean = aBoolean;
    }

    public String getString() {
        return string;
    }

    public boolean getBoolean() {
        return aBoolean;
    }

    public void setBoolean(boolean aBoolean) {
        this.aBoolean = aBoolean;
    }
}
