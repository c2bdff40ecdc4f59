/*
 * Defines the schema of compdatabase.db and hands out one shared open-helper instance.
 * SQLiteOpenHelper calls onCreate the first time the file is opened, which creates all ten tables
 * in one transaction. It calls onUpgrade when the stored version is below DB_VERSION, and here
 * only version 1 is migrated. getWritableDatabase wraps the superclass call, so an open failure is
 * logged and returned as null instead of thrown.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class CompDBHelper extends SQLiteOpenHelper {
    private final static String TAG = "CompDatabase";
    public final static String DB_NAME = "compdatabase.db";
    /**
     * Fresh installs get season_id, end_time and teams_count in leagues_info directly from
     * onCreate, and version 1 installs gain them in onUpgrade, so both paths end with the same
     * columns. Raising this number needs a matching branch in onUpgrade.
     */
    public static final int DB_VERSION = 2;
    private static CompDBHelper mInstance;

    public final static int FIREWARE_UPDATE_HIDDEN = 0;
    public final static int FIREWARE_UPDATE_SHOW = 1;

    /**
     * These names must match the table names in the create statements below, since CompDBDao
     * passes them straight to SQLite.
     */
    public final static String TABLE_NAME_SPORTS = "sports_info";
    public final static String TABLE_NAME_LEAGUES = "leagues_info";
    public final static String TABLE_NAME_TEAMS = "teams_info";
    public final static String TABLE_NAME_HUINFO = "hu_info";
    public final static String TABLE_NAME_SETTING = "setting_info";
    public final static String TABLE_NAME_BOOKMARK = "bookmark_info";
    public final static String TABLE_NAME_HOMEICON = "homeicon_info";
    public final static String TABLE_NAME_HOMEWIDGET = "homewidget_info";
    public final static String TABLE_NAME_DOWNLOADDATA_DETAIL = "downloaddata_detail_info";
    public final static String TABLE_NAME_FIRMWARE = "firmware_info";
    public final static String TABLE_NAME_ETAG = "etag_info";

    private static final String SETTING_TABLE = "create table setting_info (id integer primary key autoincrement,beep real, notification_sports real, notification_smartphone real)";
    private static final String LEAGUES_INFO_TABLE = "create table leagues_info (id integer primary key autoincrement,sports_id text, sports_name text, leagues_name text, leagues_type text, leagues_id text, season_id text, end_time text, teams_count integer)";
    private static final String TEAMS_INFO_TABLE = "create table teams_info (id integer primary key autoincrement,sports_version text, leagues_id text,teams_name text, isselected integer,iscollect integer,icon_url text,sports_event_participant_id text,teams_id text)";
    /**
     * The 'BGP1' defaults apply when an insert leaves bgp_home_param or bgp_av_param out.
     */
    private static final String HU_INFO_TABLE = "create table hu_info (display_order_id integer primary key autoincrement,hu_id text, destination text, model_number text,firmware_version text, pixel_x integer, pixel_y integer, aspect_ratio_x integer, aspect_ratio_y integer, bgp_home_x integer, bgp_home_y integer, bgp_av_x integer, bgp_av_y integer, bgp_home_param text default 'BGP1',bgp_av_param text default 'BGP1',bgp_home_name text,bgp_av_name text,bgp_home_path text, bgp_av_path text,firmware_updateshow integer,hu_inch REAL,display_model integer)";
    private static final String BOOKMARK_TABLE = "create table bookmark_info (id integer primary key autoincrement,title text, display_order integer,url text, icon text)";
    private static final String HOMEICON_INFO_TABLE = "create table homeicon_info (display_order_id integer primary key autoincrement,hu_id text, icon_area_position text, icon_ids text)";
    private static final String HOMEWIDGET_TABLE = "create table homewidget_info (id integer primary key autoincrement,display_order_id integer ,hu_id text,widget_id integer, grid_location_x integer, grid_location_y integer, grid_size_x integer, grid_size_y integer)";
    private static final String DOWNLOAD_DATA_DETAIL_TABLE = "create table downloaddata_detail_info (id integer primary key autoincrement,firmware_id integer,file_name text,split_number integer, split_name text, split_size integer, split_crc text, serial integer, download_status integer,transfer_status integer)";
    private static final String FIRMWARE_TABLE = "create table firmware_info (id integer primary key autoincrement,model_number text,version double,destination text,support_version_lower double,support_version_upper double,file_name text, file_size integer, file_crc text, split_config_url text,notice_url text,eula_url text,model_name text,service_status text ,release_date text)";
    private static final String ETAG_TABLE = "create table etag_info (id integer primary key autoincrement,url text,etag text)";


    /**
     * Holds the last database obtained, so the failure path in getWritableDatabase can close it.
     */
    SQLiteDatabase writableDb;
    public CompDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    /**
     * Only the context from the first call is used; contexts passed later are ignored once the
     * instance exists.
     */
    public static CompDBHelper getmInstance(Context context){
        if (mInstance==null){
            synchronized(CompDBHelper.class) {
                if (mInstance == null){
                    mInstance=new CompDBHelper(context);
                }
            }
        }
        return mInstance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.DLog(TAG, "onCreate");
        db.beginTransaction();
        try {
            db.execSQL(TEAMS_INFO_TABLE);
            db.execSQL(HU_INFO_TABLE);
            //表示ユニット基本情報
            db.execSQL(SETTING_TABLE);
            // アプリ基本設定情報
            db.execSQL(BOOKMARK_TABLE);
            //ブックマーク情報
            db.execSQL(HOMEICON_INFO_TABLE);
            //ホーム機能アイコンデータ
            db.execSQL(HOMEWIDGET_TABLE);
            //ホームウィジェットデータ
            db.execSQL(DOWNLOAD_DATA_DETAIL_TABLE);
            //ダウンロードデータパーティション情報
            db.execSQL(FIRMWARE_TABLE);
            //ファームウェア情報
            db.execSQL(ETAG_TABLE);
            //URLのETAG情報
            db.execSQL(LEAGUES_INFO_TABLE);
            //リーグ情報

            db.setTransactionSuccessful();
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.ILog(TAG, "TonUpgrade!");
        LogUtil.DLog(TAG, "onUpgrade: oldVersion = " + oldVersion + "   newVersion = " + newVersion);
        // Only a move from version 1 is handled; for example, 1 to 2 runs the three column
        // additions, and any other oldVersion leaves the schema as it is.
        if (oldVersion == 1) {
            db.beginTransaction();
            db.execSQL("ALTER TABLE leagues_info ADD season_id TEXT");
            db.execSQL("ALTER TABLE leagues_info ADD end_time TEXT");
            db.execSQL("ALTER TABLE leagues_info ADD teams_count INTEGER");
            // Rows of these two league types are removed, while rows of other types keep NULL in
            // the three new columns, because the added columns have no default.
            db.execSQL("DELETE FROM leagues_info WHERE leagues_type='NormalLeague'");
            db.execSQL("DELETE FROM leagues_info WHERE leagues_type='ConferenceLeague'");
            // Marking the transaction successful before ending it commits the migration; ending it
            // without this would roll it back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try{
            writableDb=super.getWritableDatabase();
            return writableDb;
        }catch(Exception e){
            LogUtil.DLog("CompDatabase", "getWritableDatabase: " + e.getMessage());
            // Closes the database from an earlier successful call if it is still open.
            if(writableDb!=null&&writableDb.isOpen()){
                writableDb.close();
            }
            return null;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

}
