/*
 * Reads and writes three notification settings (smartphone notification, sports notification and
 * beep) kept in row id 1 of the setting_info table through CompDBDao. getNotifySetting reads that
 * row and inserts defaults when it is missing, while updateSettings overwrites its three columns.
 * Both exchange the values as a boolean array ordered smartphone, sports, beep.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.database.Cursor;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;

public class SettingDBHelper {
    private static final String TAG = "SettingDBHelper";
    private static SettingDBHelper mInstance = null;

    public static SettingDBHelper getInstance(){
        if (mInstance == null){
            synchronized (SettingDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new SettingDBHelper();
                }
            }
        }
        return mInstance;
    }

    public boolean[] getNotifySetting(){

        CompDBDao comp = CompDBDao.getInstance();
        comp.initTable(BaseApplication.getContext());

        String selections[]={String.valueOf(1)};
        Cursor cursor = CompDBDao.getInstance().queryData(
            "setting_info", "id = ?", selections);

        boolean isNotifySmartPhone = false;
        boolean isNotifySports = false;
        boolean isBeep = true;
        // A null cursor or an empty result means row 1 does not exist yet.
        if (cursor != null && cursor.moveToFirst()) {
            //取得BUZZER
            final int columnIndex_beep = cursor.getColumnIndex("beep");
            int beep = cursor.getInt(columnIndex_beep);
            //取得 SPORTS
            final int columnIndex_sports = cursor.getColumnIndex("notification_sports");
            int sports = cursor.getInt(columnIndex_sports);
            //取得 SMART PHONE
            final int columnIndex_smartphone = cursor.getColumnIndex("notification_smartphone");
            int smartPhone = cursor.getInt(columnIndex_smartphone);

            // Booleans put into ContentValues are stored by SQLite as 1 or 0, so comparing with 1
            // turns the columns back into booleans; any other integer reads as false.
            isNotifySmartPhone = (smartPhone == 1);
            isNotifySports = (sports == 1);
            isBeep = (beep == 1);

        } else {
            //未登録の場合、初期値を登録
            final ContentValues values = new ContentValues();
            // The inserted defaults match the starting values of the locals, so a first call
            // returns {false, false, true} and later calls read the same values from the new row.
            values.put("id", 1);
            values.put("notification_smartphone", false);
            values.put("notification_sports",false);
            values.put("beep", true);
            CompDBDao.getInstance().insertData("setting_info", values);
        }
        // Reached on both branches, after either the read or the insert.
        CompDBDao.getInstance().closeReadDB();

        boolean status[] = { isNotifySmartPhone, isNotifySports, isBeep };
        return status;
    }

    /**
     * Update to Setting DB
     */
    public  boolean updateSettings(boolean[] settings) {
        final ContentValues values = new ContentValues();
        values.put("notification_smartphone", settings[0]);
        values.put("notification_sports", settings[1]);
        values.put("beep", settings[2]);
        String selections[]={String.valueOf(1)};
        boolean status = CompDBDao.getInstance().updateData("setting_info", values,
                "id = ?", selections);
        return status;
    }
}
