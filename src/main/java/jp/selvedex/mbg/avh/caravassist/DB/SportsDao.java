/*
 * Wraps one SQLite database opened through CompDBHelper with insert, delete, update and query
 * helpers for the teams_info, etag_info and leagues_info tables. getInstance must be called first,
 * because every other method uses the static helper it creates. The writable handle lives in a
 * static field, and after close() clears it the next write reopens it. Each write runs in its own
 * transaction that is marked successful only when no exception escapes, and the finally block
 * always ends it, so a failure rolls back and returns false.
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

public class SportsDao {

    private static final String TAG = "SportsDao";
    private static SportsDao mInstance = null;
    /**
     * Writable handle shared by the insert and update methods and closed by close().
     */
    private static SQLiteDatabase db = null;
    /**
     * Readable handle used only by the query methods; close() clears it without closing it.
     */
    private static SQLiteDatabase readDB = null;
    private static CompDBHelper mDBHelper;
    /**
     * Projection for teams_info queries; the returned cursor's columns come in this order.
     */
    private final String[] TEAMS_COLUMNS = {"id", "sports_version", "teams_name", "leagues_id", "isselected", "icon_url", "sports_event_participant_id", "teams_id", "iscollect"};
    private final String[] ETAG_COLUMNS = {"id", "url", "etag"};
    private final String[] LEAGUES_COLUMNS = {"id", "sports_id", "sports_name", "leagues_name", "leagues_type", "leagues_id", "season_id", "end_time", "teams_count"};
    /**
     * Holds the most recent cursor from queryData so that close() can release it; a later query
     * overwrites it, so only the newest one is closed there.
     */
    private Cursor cursor = null;

    private SportsDao() {
    }

    /**
     * The first call builds the helper and opens the writable database; later calls return the
     * same instance and ignore ctx.
     */
    public static SportsDao getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (CompDBDao.class) {
                if (mInstance == null) {
                    mDBHelper = new CompDBHelper(ctx);
                    db = mDBHelper.getWritableDatabase();
                }
            }
            mInstance = new SportsDao();
        }
        return mInstance;
    }

    /**
     * Returns true only when the row is inserted and committed; insertOrThrow turns a constraint
     * violation, such as a duplicate primary key, into SQLiteConstraintException, which is logged
     * and gives false.
     */
    public boolean insertData(String tableName, ContentValues values) {

        if (db == null)
            db = mDBHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            LogUtil.ELog(TAG, "primary key error", e);
            return false;
        } catch (Exception e) {
            LogUtil.ELog(TAG, "insertDate error", e);
            return false;
        } finally {
            // Ending a transaction that was never marked successful rolls it back, so a thrown
            // insert leaves nothing behind.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Takes a fresh writable handle from the helper on each call; returns true even when no row
     * matched, because the delete count is not checked.
     */
    public boolean deleteData(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "", e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Returns true only when at least one row changed, so a where clause that matches nothing
     * gives false even though no error occurred.
     */
    public boolean updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (db == null)
            db = mDBHelper.getWritableDatabase();

        int ret = -1;
        try {
            db.beginTransaction();
            ret = db.update(tableName, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "updateData error!", e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return (ret > 0);
    }

    /**
     * Upserts each model keyed by teams_id and leagues_id inside one transaction, so a single
     * failing insert rolls back the whole list and returns false.
     */
    public boolean updateDataList(String tableName, List<GNSPreferenceModel> list) {
        if (db == null)
            db = mDBHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            for (int i = 0; i < list.size(); i++) {
                ContentValues value = new ContentValues();
                // A null team name or icon URL is left out, so an update keeps the stored value
                // for that column.
                if (list.get(i).getTeamName() != null)
                    value.put("teams_name", list.get(i).getTeamName());
                if (list.get(i).getIconUrl() != null)
                    value.put("icon_url", list.get(i).getIconUrl());
                // Booleans are stored as 1 or 0.
                value.put("isselected", (list.get(i).isSelected()) ? 1 : 0);
                value.put("iscollect", (list.get(i).isCollect()) ? 1 : 0);

                int ret = db.update(tableName, value, "teams_id = ? and leagues_id = ?",
                        new String[]{list.get(i).getTeamId(), String.valueOf(list.get(i).getLeagueId())});
                // No existing row for this team and league, so insert a new one
                if (ret <= 0) {
                    // The key columns are added only for the insert, because the update's where
                    // clause already fixes them on existing rows.
                    value.put("teams_id", list.get(i).getTeamId());
                    value.put("leagues_id", list.get(i).getLeagueId());
                    db.insertOrThrow(tableName, null, value);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "updateData error!", e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Inserts only leagues whose leagues_id is not stored yet; existing rows are left untouched,
     * so the values built for them are discarded.
     */
    public boolean updateLeaguesDataList(String tableName, List<GNSPreferenceModel> list) {
        if (db == null)
            db = mDBHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            for (GNSPreferenceModel model : list) {
                ContentValues values = new ContentValues();
                if (model.getSportId() != null) {
                    values.put("sports_id", model.getSportId());
                    // The five known sport ids get a display name; any other id stores sports_id
                    // with no sports_name.
                    switch (model.getSportId()) {
                        case "GNFB17MNF4TH4KM":
                            values.put("sports_name", "Soccer");
                            break;
                        case "GN2QKXNCTVXP8EV":
                            values.put("sports_name", "BasketBall");
                            break;
                        case "GN3FAZE2HJTVDJ9":
                            values.put("sports_name", "BaseBall");
                            break;
                        case "GN38CMNHHJM1Z26":
                            values.put("sports_name", "AmericanFootball");
                            break;
                        case "GN7XZG4918F8AT5":
                            values.put("sports_name", "Hockey");
                            break;
                    }
                }
                if (model.getLeagueName() != null) {
                    values.put("leagues_name", model.getLeagueName());
                }
                if (model.getLeagueType() != null) {
                    values.put("leagues_type", model.getLeagueType());
                }
                if (model.getLeagueId() != null) {
                    values.put("leagues_id", model.getLeagueId());
                }
                if (model.getSeasonID() != null) {
                    values.put("season_id", model.getSeasonID());
                }
                if (model.getEndTime() != null) {
                    values.put("end_time", model.getEndTime());
                }
                // Only leagues not stored yet are inserted
                Cursor cursor = db.rawQuery("select * from " + tableName + " where leagues_id=?", new String[]{model.getLeagueId()});
                if (cursor != null) {
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        // Plain insert returns -1 instead of throwing on failure, so one bad row
                        // does not abort the transaction or the result.
                        db.insert(tableName, null, values);
                    } else {
                        cursor.close();
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "updateData error!", e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * tableName chooses the projection. An unknown name logs an error and returns whatever cursor
     * the field holds from an earlier query, which is null if there was none.
     */
    public Cursor queryData(String tableName, String selection, String[] selectionArgs) {

        String[] tmp;

        switch (tableName) {
            case "teams_info":
                tmp = TEAMS_COLUMNS;
                break;
            case "etag_info":
                tmp = ETAG_COLUMNS;
                break;
            case "leagues_info":
                tmp = LEAGUES_COLUMNS;
                break;
            default:
                LogUtil.ELog(TAG, "wrong tableName error!");
                return cursor;
        }

        try {
            // The readable handle is opened lazily on the first query and then reused.
            if (readDB == null)
                readDB = mDBHelper.getReadableDatabase();
            readDB.beginTransaction();
            cursor = readDB.query(tableName, tmp, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "queryData error:" + e.toString());
            return null;
        } finally {
            if (readDB != null && readDB.inTransaction()) {
                readDB.endTransaction();
            }
        }
        return cursor;
    }

    /**
     * Same as the three-argument query but adds grouping and ordering; having is always null.
     */
    public Cursor queryData(String tableName, String selection, String[] selectionArgs, String groupBy, String orderBy) {

        String[] tmp;

        switch (tableName) {
            case "teams_info":
                tmp = TEAMS_COLUMNS;
                break;
            case "etag_info":
                tmp = ETAG_COLUMNS;
                break;
            case "leagues_info":
                tmp = LEAGUES_COLUMNS;
                break;
            default:
                LogUtil.ELog(TAG, "wrong tableName error!");
                return cursor;
        }

        try {
            if (readDB == null)
                readDB = mDBHelper.getReadableDatabase();
            readDB.beginTransaction();
            cursor = readDB.query(tableName, tmp, selection, selectionArgs, groupBy, null, orderBy);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "queryData error!");
            return null;
        } finally {
            if (readDB != null && readDB.inTransaction()) {
                readDB.endTransaction();
            }
        }

        return cursor;
    }

    /**
     * Closes the last cursor and the writable database, nulling both so the next write reopens
     * through the helper; readDB is only dropped.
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
        readDB = null;
    }
}
