/*
 * Holds shared constant values only, with no behaviour. These are key strings, request and result
 * codes, and nested groups of int codes for auto-login outcomes, data types, transfer and download
 * states, and pre-upload and detail-info results. Codes are distinct within a group, but groups
 * reuse numbers. DataUploadStatus and DataDownloadStatus both run 0 to 4, while DataStatus puts
 * transfer states at 0 to 4 and download states at 10 to 14. So 1 means downloading under
 * DataDownloadStatus but uploading under DataStatus, and a code must be read against the group
 * that produced it.
 */
package jp.selvedex.mbg.avh.caravassist.Common;

/**
 * DataType groups its codes by tens: 1 for all data, 10 and 11 for map sizes, 20 to 22 for search,
 * illustration and voice, 30 for OBIS, and 60 and 61 for the two ADAS sources. Both result groups
 * reserve 99 for errors inside the app.
 */
public class Constants {

    /**
     * Key strings are matched by exact text, so a value stored under one of these must be read
     * back with the same constant.
     */
    public static final String EXTRA_CLASS_NAME = "class_name";

    public static final String EXTRA_ERROR_DIALOG = "error_dialog";

    public static final String EXTRA_IS_IP_EXCHANGED_FLAG = "isIpExchanged";

    public static final String EXTRA_RE_UPLOAD_FLAG = "isReUpload";

    public static final String EXTRA_URL_PARAM = "urlParam";

    public static final String EXTRA_IS_ORBIS_FLAG = "isOrbisFlag";

    public static final String EXTRA_URL_LIST_ID = "urlListId";

    public static final String EXTRA_DOWNLOAD_LIST_ID = "downloadListId";

    public static final String EXTRA_DEVICE_NO = "deviceNo";

    public static final String EXTRA_AUTO_LOGIN_RESULT = "autoLoginResult";

    public static final String EXTRA_AUTO_LOGIN_RESULT_DIALOG_MESSAGE = "autoLoginResultDialogMessage";

    /**
     * Request codes 1 and 2 and result codes 101 to 103 occupy separate ranges, so a code's value
     * alone shows which of the two sets it belongs to.
     */
    public static final int REQUEST_IP_EXCHANGE = 1;

    public static final int REQUEST_IP_INPUT = 2;

    public static final int RESULT_GET_IP_ADDRESS_FAIL = 101;

    public static final int RESULT_DEVICE_NOT_RESPOND = 102;

    // WiFiAPがdisabledの状況になるとコンフィック処理不要
    public static final int RESULT_WIFI_AP_DISABLED = 103;

    /**
     * Auto-login outcomes are numbered 0 to 5. The S_ entries, 0 to 2, are non-failure outcomes,
     * and the E_ entries, 3 to 5, are failures, so the prefix and the numeric range agree.
     */
    public static class AutoLoginResult {
        // 自動接続なし
        public static final int S_AUTO_LOGIN_NONE = 0;

        // 自動接続成功
        public static final int S_AUTO_LOGIN_SUCCESS = 1;

        // 自動接続なし(登録機器が選択されていない。)
        public static final int S_AUTO_LOGIN_NO_SELECT_DEVICE = 2;

        // 自動接続失敗（対象メインのWiFiを未接続）
        public static final int E_AUTO_LOGIN_CONNECTION_FAILED = 3;

        // 自動接続失敗（選択中の機HUを未接続）
        public static final int E_AUTO_LOGIN_SELECT_DEVICE_CONNECTION_FAILED = 4;

        // 自動接続失敗（機HUの認証失敗）
        public static final int E_AUTO_LOGIN_AUTH_FAILED = 5;

    }

    /**
     * データタイプ(共通用)
     */
    public static class DataType {
        /* 入力（コンパネ）データ */

        // 地図＆音声認識データ  全て（コンパネデータ）
        public static final int DATA_TYPE_ALL_DATA_UPDATE = 1;

        /* 地図データ */

        // 大容量
        public static final int DATA_TYPE_MAP_UPDATE_LARGE = 10;
        // 小容量
        public static final int DATA_TYPE_MAP_UPDATE_SMALL = 11;

        // 検索用辞書データ
        public static final int DATA_TYPE_SEARCH_UPDATE = 20;

        // 人と施設のイラストアイコン
        public static final int DATA_TYPE_ILLUSTRATION_UPDATE = 21;

        // 音声認識ファイル
        public static final int DATA_TYPE_VOICE_UPDATE = 22;

        /* 出力（値集）データ */

        // OBISデータ
        public static final int DATA_TYPE_OBIS = 30;

        //ADASデータ（コンパネ）
        public static final int DATA_TYPE_NAVI = 60;

        // ADASデータ（値集）
        public static final int DATA_TYPE_ADAS = 61;
    }

    /**
     * データ転送状態
     */
    public static class DataStatus {
        /**
         * 未実施
         */
        public static final int DATA_TRANSFER_STATUS_NOT_YET = 0;

        /**
         * 処理中
         */
        public static final int DATA_TRANSFER_STATUS_UPLOADING = 1;

        /**
         * 中断
         */
        public static final int DATA_TRANSFER_STATUS_SUSPENDED = 2;

        /**
         * 完了
         */
        public static final int DATA_TRANSFER_STATUS_COMPLETED = 3;

        /**
         * エラー
         */
        public static final int DATA_TRANSFER_STATUS_ERROR = 4;

        /**
         * 未実施（ﾀﾞｳﾝﾛｰﾄﾞ）
         */
        public static final int DATA_DOWNLOAD_STATUS_NOT_YET = 10;

        /**
         * 処理中（ﾀﾞｳﾝﾛｰﾄﾞ）
         */
        public static final int DATA_DOWNLOAD_STATUS_DOWNLOADING = 11;

        /**
         * 中断（ﾀﾞｳﾝﾛｰﾄﾞ）
         */
        public static final int DATA_DOWNLOAD_STATUS_SUSPENDED = 12;

        /**
         * 完了（ﾀﾞｳﾝﾛｰﾄﾞ）
         */
        public static final int DATA_DOWNLOAD_STATUS_COMPLETED = 13;

        /**
         * エラー（ﾀﾞｳﾝﾛｰﾄﾞ）
         */
        public static final int DATA_DOWNLOAD_STATUS_ERROR = 14;
    }

    /**
     * データ送信前フラグ
     */
    public static class DataUploadConfirmBeforeUploadResult {
        /**
         * 必要
         */
        public static final int BEFORE_UPLOAD_RESULT_NEED = 0;

        /**
         * 不要
         */
        public static final int BEFORE_UPLOAD_RESULT_NOT_NEED = 1;

        /**
         * 整合性エラー
         */
        public static final int BEFORE_UPLOAD_RESULT_MISMATCH_ERROR = 2;

        /**
         * Device Version Error
         */
        public static final int BEFORE_UPLOAD_RESULT_DEV_VERSION_ERROR = 3;

        /**
         * SP Version Error
         */
        public static final int BEFORE_UPLOAD_RESULT_SP_VERSION_ERROR = 4;

        /**
         * APP内エラー 、「その他」サーバーエラー
         */
        public static final int BEFORE_UPLOAD_RESULT_OTHER_ERROR = 99;
    }

    /**
     * データ詳細情報フラグ
     */
    public static class DataUploadDetailInfoResult {
        /**
         * 必要
         */
        public static final int DETAIL_INFO_RESULT_NEED = 0;

        /**
         * 不要
         */
        public static final int DETAIL_INFO_RESULT_NOT_NEED = 1;

        /**
         * ユーザーによる一時停止
         */
        public static final int DETAIL_INFO_RESULT_USER_SUSPENDED = 2;

        /**
         * 他アプリによる中断
         */
        public static final int DETAIL_INFO_RESULT_OTHER_SUSPENDED = 3;

        /**
         * APP内エラー
         */
        public static final int DETAIL_INFO_RESULT_OTHER_ERROR = 99;
    }

    /**
     * データアップロード用のステータス
     */
    public static class DataUploadStatus {
        /**
         * 未実施
         */
        public static final int DATA_UPLOAD_STATUS_NOT_YET = 0;

        /**
         * 処理中
         */
        public static final int DATA_UPLOAD_STATUS_UPLOADING = 1;

        /**
         * 中断
         */
        public static final int DATA_UPLOAD_STATUS_SUSPENDED = 2;

        /**
         * 完了
         */
        public static final int DATA_UPLOAD_STATUS_COMPLETED = 3;

        /**
         * エラー
         */
        public static final int DATA_UPLOAD_STATUS_ERROR = 4;
    }

    /**
     * データダウンロード用のステータス
     */
    public static class DataDownloadStatus {
        /**
         * 未実施
         */
        public static final int DATA_DOWNLOAD_STATUS_NOT_YET = 0;

        /**
         * 処理中
         */
        public static final int DATA_DOWNLOAD_STATUS_DOWNLOADING = 1;

        /**
         * 中断
         */
        public static final int DATA_DOWNLOAD_STATUS_SUSPENDED = 2;

        /**
         * 完了
         */
        public static final int DATA_DOWNLOAD_STATUS_COMPLETED = 3;

        /**
         * エラー
         */
        public static final int DATA_DOWNLOAD_STATUS_ERROR = 4;
    }

}
