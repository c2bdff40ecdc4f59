/*
 * Process-wide lazily created singleton holding one flag that records whether sports data is being
 * fetched; callers set it through setGettingSportsDataState and read it with isGettingSportsData.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

public class SportsDataReceiveHelper {
    private static final String TAG = "SportsDataReceiveHelper";
    private static SportsDataReceiveHelper mInstance = null;
    private boolean isGettingSportsData = false;

    public static SportsDataReceiveHelper getmInstance() {

        if (mInstance == null) {
            synchronized (SportsDataReceiveHelper.class) {
                if (mInstance == null) {
                    mInstance = new SportsDataReceiveHelper();
                }
            }
        }
        return mInstance;
    }

    public boolean isGettingSportsData() {
        return isGettingSportsData;
    }

    public void setGettingSportsDataState(boolean isGetting) {
        this.isGettingSportsData = isGetting;
    }
}
