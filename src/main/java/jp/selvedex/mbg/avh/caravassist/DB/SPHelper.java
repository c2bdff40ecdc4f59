/*
 * Stores the app's small persistent settings as key-value pairs in one SharedPreferences file
 * named after the package. These cover connection status for three video display orders, first-run
 * and dialog-suppression flags, EULA and privacy policy versions, firmware check timestamps, home
 * page and search engine choices, and a set of blocked firmware notifications. Every method
 * fetches that file again through the application context, so the singleton holds no state of its
 * own. Setters write with apply(), which updates memory at once and queues the disk write in the
 * background. Getters supply a default whenever the key is absent.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.HashSet;
import java.util.Set;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * SharedPreferenceを使う共通ヘルパー
 */
public class SPHelper {
    private static final String TAG = "SPHelper";
    private static SPHelper mInstance = null;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both passed the first check from each building one.
     */
    public static SPHelper getInstance(){
        if (mInstance == null){
            synchronized (SPHelper.class) {
                if (mInstance == null) {
                    mInstance = new SPHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 各HUにより映像表示順序の接続状態を設定する
     */
    public void huConnectStatus(int videoDisplayOrder, int connStatus) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        // All three slots are reset to 0 first, so at most one display order keeps a non-zero
        // status, and an order outside 1 to 3 leaves all three at 0. Each put uses its own editor
        // and apply, so the writes are queued one after another rather than as one batch.
        mPreference.edit().putInt("displayOrder1_connectStatus", 0).apply();
        mPreference.edit().putInt("displayOrder2_connectStatus", 0).apply();
        mPreference.edit().putInt("displayOrder3_connectStatus", 0).apply();

        if (videoDisplayOrder == 1) {
            mPreference.edit().putInt("displayOrder1_connectStatus", connStatus).apply();
        } else if (videoDisplayOrder == 2) {
            mPreference.edit().putInt("displayOrder2_connectStatus", connStatus).apply();
        } else if (videoDisplayOrder == 3) {
            mPreference.edit().putInt("displayOrder3_connectStatus", connStatus).apply();
        }
    }

    /**
     * 各HUにより映像表示順序の接続状態を取得する
     */
    public int getHuConnectStatus(int videoDisplayOrder) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        // Only orders 1 to 3 map to a stored key; any other order, like a key never written,
        // yields 0.
        if (videoDisplayOrder == 1) {
            return mPreference.getInt("displayOrder1_connectStatus", 0);
        } else if (videoDisplayOrder == 2) {
            return mPreference.getInt("displayOrder2_connectStatus", 0);
        } else if (videoDisplayOrder == 3) {
            return mPreference.getInt("displayOrder3_connectStatus", 0);
        }else{
            return 0;
        }
    }

    /**
     * 初回実行フラグの設定
     */
    public void firstOpen(boolean flag){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        mPreference.getBoolean("firstOpen", true);
        mPreference.edit().putBoolean("firstOpen", flag).apply();
    }

    /**
     * 初回実行フラグの取得
     */
    public boolean isFirstOpen(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        // Defaults to true, so a fresh install counts as a first open until firstOpen(false) has
        // been stored.
        return mPreference.getBoolean("firstOpen", true);
    }

    /**
     * 本番環境テスト用判断のフラグ
     */
    public void setTestServer(boolean isTestVer) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        // MODE_MULTI_PROCESS is added so the file is reread when fetched, letting another process
        // of the app see the current flag; it is still the same file the other methods use.
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        mPreference.edit().putBoolean("testServer", isTestVer).apply();
    }

    /**
     * 本番環境テスト用判断のフラグ
     */
    public boolean getTestServer() {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        // Reads false until setTestServer has stored a value.
        return mPreference.getBoolean("testServer", false);
    }

    /**
     * APPテザリング設定ダイアログ表示フラグの設定
     */
    public void notShowAppTetheringSettingDialog(boolean flag){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.edit().putBoolean("notShowAppTetheringSettingDialog", flag).apply();
    }

    /**
     * APPテザリング設定ダイアログ表示フラグの取得
     */
    public boolean isNotShowAppTetheringSettingDialog(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        return mPreference.getBoolean("notShowAppTetheringSettingDialog", false);
    }

    /**
     * アプリ起動時のスタートガイドダイアログ表示フラグの設定
     */
    public void notShowStartGuide(boolean flag){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.edit().putBoolean("notShowStartGuide", flag).apply();
    }

    /**
     * アプリ起動時のスタートガイドダイアログ表示フラグの取得
     */
    public boolean isNotShowStartGuide(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        return mPreference.getBoolean("notShowStartGuide", false);
    }

    /**
     * EULA版数の設定
     */
    public void setEulaVersion(String version) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.edit().putString("eulaVersion", version).apply();
    }

    /**
     * プライバシーポリシー版数の設定
     */
    public void setPPVersion(String version) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.edit().putString("ppVersion", version).apply();
    }
    /**
     * Returns the string EULA version first and the privacy policy version second, each "0.0" when
     * its key was never written.
     */
    public Pair<String, String> getEulaPPVersion() {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        return new Pair<>(mPreference.getString("eulaVersion", "0.0"), mPreference.getString("ppVersion", "0.0"));
    }


    /**
     * ホームカスタム初回起動フラグの設定
     */
    public void firstOpenHomeCustom(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        // Only ever stores false; nothing in this class sets the flag back to true, so after one
        // call the home custom screen is no longer treated as opened for the first time.
        mPreference.edit().putBoolean("isHCFirst", false).apply();
    }

    /**
     * ホームカスタム初回起動フラグの取得
     */
    public boolean isHomeCustomFirstOpen(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        // True until firstOpenHomeCustom has been called once.
        return mPreference.getBoolean("isHCFirst", true);
    }

    /**
     * 現在日時の設定
     */
    public void setFirmwareCheckDate(){
        // Wall-clock milliseconds since the epoch, compared later by isFirmwareCheckOver12H
        // against the then current time.
        long time = System.currentTimeMillis();
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.edit().putLong("checkTime", time).apply();
    }

    /**
     * 前回最新版ファームウェアチェックの現在日時より、12時間超過の場合に処理必要
     */
    public boolean isFirmwareCheckOver12H() {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        long oldTime = mPreference.getLong("checkTime", 0);

        // 0 is the default for a missing key, meaning no check was ever recorded, so a check is
        // reported as due.
        if(oldTime == 0){
            return true;
        }
        long newTime = System.currentTimeMillis();
        long diff = newTime - oldTime;
        // 43200000 ms is 12 h (12 × 60 × 60 × 1000). For example, stored 1000 and now 43201000
        // give a diff of exactly 43200000, which counts as due; if the clock was set back so the
        // diff is negative, the result is false.
        if (diff >= 43200000L) {
            return true;
        }

        return false;
    }

    /**
     * 現在日時の設定
     */
    public void setFirmwareCheckDate24(){
        // Stored under its own key, so the 24-hour timer runs apart from the 12-hour one and
        // setting one never resets the other.
        long time = System.currentTimeMillis();
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.edit().putLong("checkTime24", time).apply();
    }

    /**
     * 前回最新版ファームウェアチェックの現在日時より、24時間超過の場合に処理必要
     */
    public boolean isFirmwareCheckOver24H() {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        long oldTime = mPreference.getLong("checkTime24", 0);

        if(oldTime == 0){
            return true;
        }
        long newTime = System.currentTimeMillis();
        long diff = newTime - oldTime;
        // 86400000 ms is 24 h (24 × 60 × 60 × 1000); the boundary is inclusive, as in the 12-hour
        // check.
        if (diff >= 86400000L) {
            return true;
        }

        return false;
    }


    /**
     * Home Pageインデックスの設定
     */
    public void setHomePageIndex(int pageIndex){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.getInt("homePageIndex", 1);
        mPreference.edit().putInt("homePageIndex", pageIndex).apply();
    }

    /**
     * Home Pageインデックスの取得
     */
    public int getHomePageIndex(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        // Page index 1 is returned when none was saved.
        return mPreference.getInt("homePageIndex", 1);
    }

    /**
     * HOME検索　検索エンジンの設定
     */
    public void setSearchEngine(int engine){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        mPreference.getInt("searchEngine", 0);
        mPreference.edit().putInt("searchEngine", engine).apply();
    }

    /**
     * HOME検索　検索エンジンの取得
     */
    public int getSearchEngine(){
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        // Engine 0 is returned until setSearchEngine stores another value.
        return mPreference.getInt("searchEngine", 0);
    }

    /**
     * HU FW公開通知　通知ブロックリスト　追加
     */
    public void updateHuFirmwareNotifyBlockList(String model, String version) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        // Only MODE_MULTI_PROCESS is passed; since MODE_PRIVATE is 0 this opens the same private
        // file, while asking for it to be reread so other processes' changes are seen.
        SharedPreferences sp = context.getSharedPreferences(mPackageName, Context.MODE_MULTI_PROCESS);
        // The set from getStringSet is copied because SharedPreferences does not allow changing
        // the instance it returns, and storing a fresh set lets the editor see the value as
        // changed.
        Set<String> set = new HashSet<>(sp.getStringSet("notifyBlock", new HashSet<>()));
        // Entries are model and version joined with no separator, so model "AB" with version "1"
        // and model "A" with version "B1" both give the entry "AB1".
        if (!set.contains(model+version)) {
            set.add(model + version);//addが必要な場合、add
        }
        sp.edit().putStringSet("notifyBlock", set).apply();//add場合もnonadd場合も、apply
        LogUtil.DLog(TAG, "++update sp.putStringSet:" + set);
    }

    /**
     * HU FW公開通知　通知ブロックリスト　存在確認
     */
    public boolean isHuFirmwareNotifyBlockList(String model, String version) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences sp = context.getSharedPreferences(mPackageName, Context.MODE_MULTI_PROCESS);
        // Built the same way as in updateHuFirmwareNotifyBlockList, so a lookup matches only the
        // exact model-plus-version string.
        String strABC = model+version;
        Set<String> set = new HashSet<>(sp.getStringSet("notifyBlock", new HashSet<>()));
        LogUtil.DLog(TAG, "++ischeck sp.getStringSet:" + set);
        return set.contains(strABC);
    }

    /**
     * HU FW公開通知　通知ブロックリストから指定モデルを含む最初の項目を削除する
     */
    public void delHuFirmwareNotifyBlockList(String model) {
        Context context = BaseApplication.getContext();
        String mPackageName = BaseApplication.getContext().getPackageName();
        SharedPreferences sp = context.getSharedPreferences(mPackageName, Context.MODE_MULTI_PROCESS);

        Set<String> set = new HashSet<>(sp.getStringSet("notifyBlock", new HashSet<>()));
        // The match is by substring, so model "AB" also hits an entry such as "XAB2"; because
        // HashSet order is not fixed, which of several matching entries is removed cannot be
        // predicted.
        for (String StrItm : set) {
            if(StrItm.contains(model)){
                // Breaking right after the remove ends the for-each loop before its iterator
                // advances again, which would otherwise throw ConcurrentModificationException; one
                // entry at most is removed per call, and nothing is written when none matches.
                set.remove(StrItm);
                sp.edit().putStringSet("notifyBlock", set).apply();
                LogUtil.DLog(TAG, "++del sp.putStringSet:" + set);
                break;
            }
        }
    }

    /**
     * プライバシーポリシー版数取得
     */
    public float getPrivacyPolicyVersion() {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

		// Read as a float under its own key, 0.0 when unset.
		return mPreference.getFloat("privacyPolicyVersion" ,0.0f);
    }

    /**
     * プライバシーポリシー版数設定
     */
    public void setPrivacyPolicyVersion(float Version) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        mPreference.edit().putFloat("privacyPolicyVersion", Version).apply();
    }

    /**
     * EULA同意版数取得
     */
    public float getEulaVersion() {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

		return mPreference.getFloat("eulaVersion" ,0.0f);
    }

    /**
     * EULA同意版数設定
     */
    public void setEulaVersion(float Version) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        mPreference.edit().putFloat("eulaVersion", Version).apply();
    }

    /**
     * 前回プライバシーポリシー版数取得
     */
    public float getLastPrivacyPolicyVersion() {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

		// Uses a key separate from privacyPolicyVersion, so writing one never changes the other.
		return mPreference.getFloat("lastPrivacyPolicyVersion" ,0.0f);
    }

    /**
     * 前回プライバシーポリシー版数設定
     */
    public void setLastPrivacyPolicyVersion(float Version) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        mPreference.edit().putFloat("lastPrivacyPolicyVersion", Version).apply();
    }

    /**
     * 前回EULA同意版数取得
     */
    public float getLastEulaVersion() {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

		// Uses a key separate from eulaVersion and reads 0.0 until setLastEulaVersion has stored a
		// value.
		return mPreference.getFloat("lastEulaVersion" ,0.0f);
    }

    /**
     * 前回EULA同意版数設定
     */
    public void setLastEulaVersion(float Version) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        mPreference.edit().putFloat("lastEulaVersion", Version).apply();
    }

    /**
     * テザリング設定状態取得
     */
    public boolean getTetheringSettingStatus() {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

		// False until setTetheringSettingStatus has stored a value.
		return mPreference.getBoolean("TetheringSettingStatus" ,false);
    }

    /**
     * テザリング設定状態設定
     */
    public void setTetheringSettingStatus(boolean isEnable) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences mPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        mPreference.edit().putBoolean("TetheringSettingStatus", isEnable).apply();
    }

    /**
     * OTA表示状態設定（キーは引数で指定）
     */
    public void setOTAHintStatus(boolean isFinalOTA, String msg) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences sp = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // The caller-supplied msg is used as the key in the same file as every fixed key in this
        // class, so it must differ from them or it overwrites another setting.
        sp.edit().putBoolean(msg, isFinalOTA).apply();

    }

    /**
     * OTA表示状態取得（キーは引数で指定）
     */
    public boolean getOTAHintStatus(String msg) {
        Context context = BaseApplication.getContext();
        String packageName = BaseApplication.getContext().getPackageName();
        SharedPreferences sp = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

        // A key never passed to setOTAHintStatus reads as false.
        return sp.getBoolean(msg, false);
    }


}
