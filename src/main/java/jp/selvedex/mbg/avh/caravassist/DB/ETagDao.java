/*
 * Wraps one SQLite database, opened through CompDBHelper, for inserting, deleting, updating and
 * querying rows in tables named by the caller. All methods share one static database handle:
 * insert and update reopen it when it is null, delete closes and clears it, and queries replace it
 * with a readable handle. Each write runs in its own transaction and reports the outcome as a
 * boolean, logging any exception rather than throwing it. Queries use a fixed column list for each
 * of three known tables, and the last cursor returned is kept so that close() can release it
 * together with the database.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class ETagDao {
    private static final String TAG = "ETagDao";
    /**
     * Column list that queryData uses for "teams_info"; the ETAG and LEAGUES arrays below serve
     * "etag_info" and "leagues_info" in the same way.
     */
    private final String[] TEAMS_COLUMNS = {
            "id",
            "sports_version",
            "teams_name",
            "leagues_id",
            "isselected",
            "icon_url",
            "sports_event_participant_id",
            "teams_id"
    };
    private final String[] ETAG_COLUMNS = {
            "id",
            "url",
            "etag"
    };
    private final String[] LEAGUES_COLUMNS = {
            "id",
            "sports_id",
            "sports_name",
            "leagues_name",
            "leagues_type",
            "leagues_id"
    };
    private static CompDBHelper mDBHelper;
    /**
     * Shared by every method and set to null by deleteData and close(), so every user of it checks
     * for null or reopens it first.
     */
    private static SQLiteDatabase db;
    private static Context context;
    /**
     * Holds the last cursor returned by queryData so close() can release it; for an unknown table
     * name queryData returns this value as it stands, which may be a cursor from an earlier call
     * or null.
     */
    private Cursor cursor = null;

    private static ETagDao mInstance;

    private ETagDao() {}

    /**
     * Only the first call uses the given context to build the helper and open a writable database;
     * later calls return the same instance whatever context they pass.
     */
    public static ETagDao getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CompDBDao.class) {
                if (mInstance == null) {
                    mDBHelper = new CompDBHelper(context);
                    db = mDBHelper.getWritableDatabase();
                }
            }
            mInstance = new ETagDao();
        }
        return mInstance;
    }

    /**
     * 插入数据
     */
    public boolean insertData(String table, ContentValues values) {
        // Reopens the handle when deleteData or close() has cleared it.
        if (db == null) {
            db = mDBHelper.getWritableDatabase();
        }

        try {
            db.beginTransaction();

            // insertOrThrow raises SQLiteConstraintException on a duplicate key, which is logged
            // below and makes the method return false.
            db.insertOrThrow(table, null, values);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLiteConstraintException e) {
            LogUtil.ELog(TAG, "primary key error", e);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "insertDate error", e);
        } finally {
            // Ending a transaction that was never marked successful rolls it back, so a failed
            // insert leaves no row behind.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * Returns true even when no row matched, because the count from delete is ignored; false comes
     * only from an exception.
     */
    public boolean deleteData(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = null;
        try {
            database = mDBHelper.getWritableDatabase();
            database.beginTransaction();
            database.delete(table, whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "", e);
            return false;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
                // Closes this handle and clears the shared field, so the next insert or update
                // opens a fresh one.
                database.close();
                db = null;
            }
        }
        return true;
    }

    public boolean updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (db == null) {
            db = mDBHelper.getWritableDatabase();
        }

        try {
            db.beginTransaction();

            // A WHERE clause that matches nothing gives a count of 0, so the method returns false
            // even though the transaction still commits.
            boolean success =  db.update(table, values, whereClause, whereArgs) > 0;
            db.setTransactionSuccessful();

            return success;
        } catch (Exception e) {
            LogUtil.ELog(TAG, "updateData errror!", e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * The table must be "etag_info", "teams_info" or "leagues_info"; any other name is logged and
     * no query runs.
     */
    public Cursor queryData(String table, String selection, String[] selectionArgs) {
        String[] columns = new String[]{};

        switch (table) {
            case "etag_info":
                columns = ETAG_COLUMNS;
                break;
            case "teams_info":
                columns = TEAMS_COLUMNS;
                break;
            case "leagues_info":
                columns = LEAGUES_COLUMNS;
                break;
            default:
                LogUtil.ELog(TAG, "wrong tableName error!");
                return cursor;
        }

        try {
            db = mDBHelper.getReadableDatabase();
            db.beginTransaction();
            return cursor = db.query(table, columns, selection, selectionArgs,
                                null, null, null);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "queryData error!");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return null;
    }

    /**
     * Works like the overload above but passes groupBy; for example, "leagues_id" on
     * "leagues_info" returns one row for each distinct leagues_id.
     */
    public Cursor queryData(String table, String selection, String[] selectionArgs, String groupBy) {
        String[] columns = new String[]{};

        switch (table) {
            case "etag_info":
                columns = ETAG_COLUMNS;
                break;
            case "teams_info":
                columns = TEAMS_COLUMNS;
                break;
            case "leagues_info":
                columns = LEAGUES_COLUMNS;
                break;
            default:
                LogUtil.ELog(TAG, "wrong tableName error!");
                return cursor;
        }

        try {
            db = mDBHelper.getReadableDatabase();
            db.beginTransaction();
            return cursor = db.query(table, columns, selection, selectionArgs,
                                groupBy, null, null);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "queryData error!");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return null;
    }

    /**
     * Releases the stored cursor and the shared database; because db is set to null, the next
     * insert or update reopens it.
     */
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        if (db != null) {
            db.close();
            db = null;
        }
    }
}
