/*
 * Stores and reads rows in the app's SQLite database through one lazily created instance, with
 * callers naming the table for each call. initTable must run first, because it stores the context
 * and the shared CompDBHelper that every other method opens databases from. If it has not run, the
 * null helper makes each later method throw inside its try block, where the error is logged and
 * returned as false or null. Each write opens the writable database, runs inside a transaction and
 * ends that transaction in finally. queryData keeps its result in readCursor until closeReadDB
 * closes it.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class CompDBDao {
    private static CompDBDao mInstance;
    /**
     * Static and shared by every instance; assigned only in initTable.
     */
    private static CompDBHelper mDBHelper;
    private Context context;

    private static final String TAG = "CompDBDao";
    /**
     * Projection lists used by queryData, one per table; their order fixes the column indexes on
     * the returned cursor, so callers reading by index depend on it.
     */
    private final String[] TEAMS_COLUMNS={"id","sports_id","sports_version","sports_name"
            ,"leagues_name","leagues_id","teams_name","isselected","iscollect","icon_url","sports_event_participant_id","teams_id"};
    private final String[] HUINFO_COLUMNS={"display_order_id","hu_id","destination","model_number","firmware_version",
            "pixel_x","pixel_y","aspect_ratio_x","aspect_ratio_y","bgp_home_x","bgp_home_y","bgp_av_x","bgp_av_y","bgp_home_param",
            "bgp_av_param","bgp_home_name","bgp_av_name","bgp_home_path","bgp_av_path","display_model","firmware_updateshow","hu_inch"};
    private final String[] SETTING_COLUMNS={"id","beep","notification_sports","notification_smartphone"};
    private final String[] BOOKMARK_COLUMNS={"id","display_order","title","url","icon"};
    private final String[] HOMEICON_COLUMNS = {"display_order_id","hu_id","icon_area_position","icon_ids"};
    private final String[] HOMEWIDGET_COLUMNS = {"id","display_order_id","hu_id","widget_id","grid_location_x","grid_location_y","grid_size_x","grid_size_y"};
    private final String[] DOWNLOADDATADETAIL_COLUMNS = {"id","firmware_id","split_number","split_name", "split_size", "split_crc", "serial", "download_status","transfer_status"};
    private final String[] FIRMWAREINFO_COLUMNS = {"id","model_number","version","destination","support_version_lower","support_version_upper","file_name", "file_size", "file_crc", "split_config_url","notice_url","eula_url","model_name","service_status","release_date"};

    private Cursor cursor=null;
    /**
     * Most recent cursor from queryData, kept so closeReadDB can close it; each new query
     * overwrites it.
     */
    private Cursor readCursor=null;
    private SQLiteDatabase db=null;
    private SQLiteDatabase readDB=null;


    private CompDBDao(){}
    /**
     * The second null check, made under the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static CompDBDao getInstance(){
        if (mInstance==null){
            synchronized(CompDBDao.class) {
                if (mInstance == null){
                    mInstance=new CompDBDao();
                }
            }
        }
        return mInstance;
    }
    /**
     * Opening the writable database is what makes SQLiteOpenHelper run onCreate or onUpgrade, so
     * the schema exists after this call; the transaction is committed empty.
     */
    public void initTable(Context context){
        synchronized (this) {
            this.context = context;
            mDBHelper = CompDBHelper.getmInstance(context);
        }
        synchronized (this) {
            // This local shadows the db field, which stays untouched here.
            SQLiteDatabase db = null;
            try {
                db = mDBHelper.getWritableDatabase();
                // Unlike db, this assigns the readDB field, which the finally block then closes.
                readDB = mDBHelper.getReadableDatabase();
                db.beginTransaction();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.ELog(TAG, "initTable error!",e);
            }
            finally {
                // The close sits inside the transaction check, so it only runs when a transaction
                // was begun.
                if(null!=db && db.inTransaction()) {
                    db.endTransaction();
                    db.close();
                }
                if(null!=readDB) {
                    readDB.close();
                }
            }
        }
        return;
    }
    /**
     * Returns true only when the row was inserted and committed.
     */
    public boolean insertData(String tableName,ContentValues values){
        synchronized(this) {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = mDBHelper.getWritableDatabase();
                    db.beginTransaction();
                    // insertOrThrow throws on a failed insert instead of returning -1, which is
                    // what routes constraint failures to the catch below.
                    db.insertOrThrow(tableName, null, values);
                    db.setTransactionSuccessful();
                } catch (SQLiteConstraintException e2) {
                    LogUtil.ELog(TAG,"primary key error",e2);
                    return false;
                } catch (Exception e) {
                    LogUtil.ELog(TAG,"insertDate error",e);
                    return false;
                } finally {
                    if (null != db && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
                return true;
            }
        }
    }
    /**
     * Returns true even when nothing matched, since the deleted-row count is ignored; for example,
     * selection "id = ?" with {"5"} and no row 5 still gives true.
     */
    public synchronized boolean deleteData(String tableName,String selection, String[] selectionArgs){
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            // A null selection deletes every row in the table.
            db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "",e);
            return false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
                db.close();
            }
        }
        return true;
    }

    /**
     * Unlike deleteData, this reports whether anything changed, using the count returned by
     * update.
     */
    public boolean updateData(String tableName, ContentValues contentValues, String selection, String[] selectionArgs) {
        synchronized (this) {
            SQLiteDatabase db = null;
            int res = 0;
            try {
                db = mDBHelper.getWritableDatabase();
                db.beginTransaction();
                res = db.update(tableName, contentValues, selection, selectionArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.ELog(TAG, "updateData errror!",e);
                return false;
            } finally {
                if (null != db && db.inTransaction()) {
                    db.endTransaction();
                    db.close();
                }
            }
            // res keeps its initial 0 when no row matched, so for example updating id 9 in a table
            // without it returns false.
            if (res > 0) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Upserts each model keyed by teams_id, all in one transaction. An exception on any row skips
     * setTransactionSuccessful, so none of the list is kept. An empty list commits nothing and
     * returns true.
     */
    public boolean updateDataList(String tableName, List<GNSPreferenceModel> dataList) {
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < dataList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("sports_id", dataList.get(i).getSportId());
                values.put("sports_name", dataList.get(i).getSportName());
                values.put("leagues_id", dataList.get(i).getLeagueId());
                values.put("leagues_name", dataList.get(i).getLeagueName());
                values.put("teams_name", dataList.get(i).getTeamName());
                // A Boolean placed in ContentValues is bound to SQLite as 1 or 0.
                values.put("isselected", dataList.get(i).isSelected());
                values.put("icon_url", dataList.get(i).getIconUrl());
                // 更新は teams_id で行い、該当行が無ければ挿入する
                int updated = db.update(tableName, values, "teams_id = ?", new String[]{dataList.get(i).getTeamId()});
                // teams_id is added only for the insert, since the update already matched on it;
                // for example, a team id absent from the table updates 0 rows and is inserted
                // once.
                if(updated <= 0){
                    values.put("teams_id", dataList.get(i).getTeamId());
                    db.insertOrThrow(tableName, null, values);
                }
            }
            // Reached only after every row succeeded, so a partial list is never committed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "updateData errror!",e);
            return false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
                db.close();;
            }
        }
        return true;
    }

    /**
     * Only the eight tables in the switch can be queried; names such as sports_info, leagues_info
     * or etag_info are logged and get the cursor field, which this class only ever sets to null.
     */
    public Cursor queryData(String tableName, String selection, String[] selectionArgs){
        synchronized(this) {
            String[] columns = null;
            switch (tableName) {
                case CompDBHelper.TABLE_NAME_TEAMS:
                    columns = TEAMS_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_HUINFO:
                    columns = HUINFO_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_SETTING:
                    columns = SETTING_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_BOOKMARK:
                    columns = BOOKMARK_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_HOMEICON:
                    columns = HOMEICON_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_HOMEWIDGET:
                    columns = HOMEWIDGET_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_DOWNLOADDATA_DETAIL:
                    columns = DOWNLOADDATADETAIL_COLUMNS;
                    break;
                case CompDBHelper.TABLE_NAME_FIRMWARE:
                    columns = FIRMWAREINFO_COLUMNS;
                    break;
                default:
                    LogUtil.ELog(TAG, "wrong tableName error!");
                    return cursor;
            }

            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = mDBHelper.getReadableDatabase();
                    db.beginTransaction();
                    if(readCursor!=null){
                        readCursor=null;
                    }
                    // No grouping or ordering is given, so rows come back in SQLite's default
                    // order. The cursor is returned before finally ends the transaction.
                    readCursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
                    return readCursor;
                } catch (Exception e) {
                    LogUtil.ELog(TAG, "queryData error:" + e.toString());
                    return null;
                } finally {
                    if (null != db && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        }
    }
    /**
     * Each resource is set to null after closing, so calling this twice does nothing the second
     * time.
     */
    public synchronized void closeReadDB(){
        if(readCursor!=null){
            readCursor.close();
            readCursor=null;
        }
        if(readDB!=null) {
            readDB.close();
            readDB=null;
        }
        if(db!=null) {
            db.close();
            db=null;
        }
    }

    /**
     * Releases only cursor and db; readCursor and readDB are left for closeReadDB.
     */
    public synchronized void close(){
        if(cursor!=null){
            cursor.close();
            cursor=null;
        }
        if(db!=null) {
            db.close();
            db=null;
        }
    }

}
