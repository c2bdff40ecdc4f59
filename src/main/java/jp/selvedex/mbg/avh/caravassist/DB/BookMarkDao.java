/*
 * Wraps a SQLite database opened through one shared helper and offers generic insert, delete,
 * update and query calls, each run inside a transaction, that report failure by their return value
 * instead of throwing. Callers get the single instance through getInstance, which must run before
 * any other method because every method reads the static helper it creates. Queries accept only
 * the bookmark_info table with a fixed column list. The last returned cursor is kept in a field so
 * close() can release it together with the stored database.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * DB行為
 */
public class BookMarkDao {
    private static final String TAG = "SportsDao";
    private static SQLiteDatabase readDB;
    /**
     * Projection used for every bookmark_info query; callers read columns by these names through
     * getColumnIndex, so a rename here changes what the helper's reads find.
     */
    private final String[] BOOKMARK_COLUMNS = {
            "id",
            "display_order",
            "title",
            "url",
            "icon",
    };
    private static BookMarkDao mInstance;
    private static CompDBHelper mDBHelper;
    private static SQLiteDatabase db;
    private static Context context;
    /**
     * Holds the most recent query result, shared by both queryData overloads; close() releases
     * only this last cursor.
     */
    private Cursor cursor = null;

    private BookMarkDao() { }

    /**
     * On the first call this creates the helper and opens the writable database into the static db
     * field; later calls ignore the passed context and return the same instance.
     */
    public static BookMarkDao getInstance(Context con) {
        if(mInstance == null) {
            synchronized (CompDBDao.class) {
                if(mInstance == null) {
                    mDBHelper = new CompDBHelper(con);
                    db = mDBHelper.getWritableDatabase();
                }
            }
            mInstance = new BookMarkDao();
        }

        return mInstance;
    }

    /**
     * 插入單個數據
     */
    public boolean insertData(String tableName, ContentValues values) {

        boolean br;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // insertOrThrow raises on failure instead of returning -1, so a constraint violation
            // reaches the first catch and the method returns false without committing.
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
            br = true;
        } catch (SQLiteConstraintException e1){
            br = false;
            LogUtil.ELog(TAG, "primary key error", e1);
        } catch (Exception e) {
            br = false;
            LogUtil.ELog(TAG, "insertDate error", e);
        } finally {
            // Ending a transaction that was never marked successful rolls the insert back.
            if(db != null && db.inTransaction()){
                db.endTransaction();
            }
        }
        return br;
    }

    public boolean deleteData(String tableName, String whereClause, String[] whereArgs){
        boolean br = false;
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            // The deleted row count is ignored, so a delete that matches no rows still returns
            // true.
            db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();
            br = true;
        } catch (Exception e) {
            LogUtil.ELog(TAG, "", e);
        } finally {
            if(db != null && db.inTransaction()){
                db.endTransaction();
                // The database is closed only in this branch, together with ending an open
                // transaction.
                db.close();
            }
        }
        return br;
    }

    public  boolean updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        boolean br;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Gives true only when at least one row changed; zero matched rows still commit the
            // empty transaction but return false, which saveBookMarkInfo treats as "insert
            // instead".
            int ret = db.update(tableName, values, whereClause, whereArgs);
            if (ret > 0) {
                br = true;
            } else {
                br = false;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "updateData errror!", e);
            br = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return br;
    }

    /**
     * 查詢單個數據 (方法重載)
     */
    public Cursor queryData(String tableName, String selection, String[] selectionArgs) {

        String[] columns = null;

        String tName = tableName;
        switch(tName){
            case "bookmark_info":
                columns = BOOKMARK_COLUMNS;
                break;
            default:
                LogUtil.ELog(TAG, "wrong tableName error!");
                // For any table other than bookmark_info, this returns the cursor field as the
                // previous query left it, or null if no query has run yet.
                return cursor;
        }
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getReadableDatabase();
            // The transaction is ended without being marked successful; nothing is written, so
            // that only ends it.
            db.beginTransaction();
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "queryData error!");
            return null;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return cursor;
    }

    /**
     * 查詢單個數據 (方法重載)
     */
    public Cursor queryData(String tableName, String selection, String[] selectionArgs, String groupBy, String sortOrder) {

        String[] columns = null;

        String tName = tableName;
        switch(tName){
            case "bookmark_info":
                columns = BOOKMARK_COLUMNS;
                break;
            default:
                LogUtil.ELog(TAG, "wrong tableName error!");
                return cursor;
        }
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getReadableDatabase();
            db.beginTransaction();

            // Adds grouping and ordering to the same fixed projection; the having argument is
            // always null.
            cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, null, sortOrder);

        } catch (Exception e) {
            LogUtil.ELog(TAG, "queryData error!");
            return null;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return cursor;
    }

    /**
     * close db & cursor
     */
    public void close() {
        // Releases the last query cursor and the database opened in getInstance; nulling db makes
        // a later close call skip it.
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
