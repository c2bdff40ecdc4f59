/*
 * Base for tasks that call the unit over HTTP. Subclasses implement the four abstract connect
 * methods, normally by building a URL and handing it to one of the protected helpers here. Each
 * helper creates a fresh HttpConnectorUnit or HttpConnectorUnitRIA and stores it in a field so
 * that cancel() can reach it. The helper then runs one request and turns any status other than
 * 1000 or 200 into a ConnectException. For a 403, the error code is read from the first field of
 * the body through getResultCode.
 */
package jp.selvedex.mbg.avh.caravassist.UnitApi.Task;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnitRIA;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpCallbackListener;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;
import jp.selvedex.mbg.avh.caravassist.UnitApi.UnitResponseParser;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * UnitApiを実行するためのスーパークラスです.
 */
public abstract class UnitApiTask {

    /**
     * Log tag, used only by the two upload helpers to log the status and body of each response.
     */
    private static final String TAG = "UnitApiTask";
    /**
     * Replaced on every non-RIA helper call, so it always refers to the most recent plain
     * connector; cancel() depends on it.
     */
    protected HttpConnectorUnit mConnector;
    /**
     * Replaced on every RIA helper call; cancel() uses it to stop the most recent RIA request.
     */
    protected HttpConnectorUnitRIA mRIAConnector;
    /**
     * Set to true by cancel() and never cleared in this class, so subclasses can check it to see
     * that cancellation was requested.
     */
    protected boolean mIsCancel = false;

    /**
     * 通信を行います.
     * (完全なURLを入力してください)
     *
     * @param url      UNIT側IP + 通信URL.
     * @param listener 通信状況報告リスナ.
     * @return 通信情報
     * @throws ConnectException 通信エラー.
     */
    protected HttpConnectorUnit.HTTPResponse connect(String url, IHttpCallbackListener listener)
            throws ConnectException {
        // The catch block only rethrows, so a ConnectException from the connector or from the
        // status check below reaches the caller unchanged.
        try {

            // UNITとのコネクションを生成
            mConnector = new HttpConnectorUnit(url, listener);

            // Status and body are both read from the returned response object before validation.
            HttpConnectorUnit.HTTPResponse response = mConnector.connectUnit();
            final int responseCode = response.getHttpStatusCode();
            final String responseBody = response.getResponseBody();

            // 1000 / 200 以外はエラー (403 の場合は応答から結果コードを取得)
            if (responseCode != 1000
                    && responseCode != 200) {

                // Only a 403 has its body parsed. For example, a 403 whose body's first field is
                // "12" gives errorCode 12, while a 500 gives -1 without the body being read.
                final int errorCode = (responseCode == 403)
                        ? getResultCode(responseBody)
                        : -1;

                // The exception carries the raw status and the derived error code, with a null
                // first argument.
                throw new ConnectException(null, responseCode, errorCode);
            }

            // Reached only when the status is 1000 or 200, so callers never have to re-check the
            // status.
            return response;

        } catch (ConnectException e) {
            throw e;
        }
    }

    /**
     * 通信を行います.
     * (完全なURLを入力してください)
     *
     * @param url      UNIT側IPまでのURL
     * @param filePath アップロードするファイルパス
     * @param listener 通信状況報告リスナ
     * @return 通信情報
     * @throws ConnectException 通信エラー.
     */
    protected HttpConnectorUnit.HTTPResponse connect(String url, String filePath,
                                                     IHttpCallbackListener listener)
            throws ConnectException {
        try {

            mConnector = new HttpConnectorUnit(url, listener);
            // Uses the same status check as connect(url, listener), but sends the file at filePath
            // through connectForUpload.
            HttpConnectorUnit.HTTPResponse response = mConnector.connectForUpload(filePath);

            final int responseCode = response.getHttpStatusCode();
            final String responseBody = response.getResponseBody();

            // Logging happens before the status check, so failed uploads are logged together with
            // their body.
            LogUtil.DLog(TAG,"connect responseCode, responseBody is :" + String.valueOf(responseCode) + "," + responseBody);

            // 1000 / 200 以外はエラー (403 の場合は応答から結果コードを取得)
            if (responseCode != 1000
                    && responseCode != 200) {
                final int errorCode = (responseCode == 403)
                        ? getResultCode(responseBody)
                        : -1;

                throw new ConnectException(null, responseCode, errorCode);
            }

            return response;

        } catch (ConnectException e) {
            throw e;
        }
    }

    /**
     * 通信を行います.
     * (完全なURLを入力してください)
     *
     * @param url      UNIT側IP + 通信URL.
     * @param listener 通信状況報告リスナ.
     * @return 通信情報
     * @throws ConnectException 通信エラー.
     */
    protected HttpConnectorUnit.HTTPResponse connectRIA(String url, IHttpCallbackListener listener)
            throws ConnectException {
        try {

            // UNITとのコネクションを生成
            mRIAConnector = new HttpConnectorUnitRIA(url, listener);

            // RIA variant of connect(url, listener). It uses the RIA connector but still returns
            // HttpConnectorUnit.HTTPResponse and applies the same 1000/200/403 rules.
            HttpConnectorUnit.HTTPResponse response = mRIAConnector.connectRIAUnit();
            final int responseCode = response.getHttpStatusCode();
            final String responseBody = response.getResponseBody();

            // 1000 / 200 以外はエラー (403 の場合は応答から結果コードを取得)
            if (responseCode != 1000
                    && responseCode != 200) {

                final int errorCode = (responseCode == 403)
                        ? getResultCode(responseBody)
                        : -1;

                throw new ConnectException(null, responseCode, errorCode);
            }

            return response;

        } catch (ConnectException e) {
            throw e;
        }
    }

    /**
     * 通信を行います.
     * (完全なURLを入力してください)
     *
     * @param url      UNIT側IPまでのURL
     * @param filePath アップロードするファイルパス
     * @param listener 通信状況報告リスナ
     * @return 通信情報
     * @throws ConnectException 通信エラー.
     */
    protected HttpConnectorUnit.HTTPResponse connectRIA(String url, String filePath,
                                                     IHttpCallbackListener listener)
            throws ConnectException {
        try {

            mRIAConnector = new HttpConnectorUnitRIA(url, listener);
            // RIA upload: connectRIAForUpload sends the file, and the result is logged and
            // validated in the same way as the non-RIA upload.
            HttpConnectorUnit.HTTPResponse response = mRIAConnector.connectRIAForUpload(filePath);

            final int responseCode = response.getHttpStatusCode();
            final String responseBody = response.getResponseBody();

            LogUtil.DLog(TAG,"connect responseCode, responseBody is :" + String.valueOf(responseCode) + "," + responseBody);

            // 1000 / 200 以外はエラー (403 の場合は応答から結果コードを取得)
            if (responseCode != 1000
                    && responseCode != 200) {
                final int errorCode = (responseCode == 403)
                        ? getResultCode(responseBody)
                        : -1;

                throw new ConnectException(null, responseCode, errorCode);
            }

            return response;

        } catch (ConnectException e) {
            throw e;
        }
    }

    /**
     * 通信を行います. (複数レスポンス情報を取得する為)
     * (完全なURLを入力してください)
     *
     * @param url      UNIT側IPまでのURL
     * @param listener 通信状況報告リスナ
     * @return 通信情報
     * @throws ConnectException 通信エラー.
     */
    protected HttpConnectorUnit.HTTPResponse connectForMutilResponse(String url,
                                                                     IHttpCallbackListener listener)
            throws ConnectException {
        try {

            mConnector = new HttpConnectorUnit(url, listener);
            // Uses the plain connector's multiple-response request. Callers usually split the body
            // with parseResponse.
            HttpConnectorUnit.HTTPResponse response = mConnector.connectUnitForMultipleResponse();

            final int responseCode = response.getHttpStatusCode();
            final String responseBody = response.getResponseBody();

            // 1000 / 200 以外はエラー (403 の場合は応答から結果コードを取得)
            if (responseCode != 1000
                    && responseCode != 200) {
                final int errorCode = (responseCode == 403)
                        ? getResultCode(responseBody)
                        : -1;

                throw new ConnectException(null, responseCode, errorCode);
            }

            return response;

        } catch (ConnectException e) {
            throw e;
        }
    }

    /**
     * Unitからのレスポンスを分析.
     * @param body Unitからのレスポンス文字列
     * @return レスポンス項目リスト.
     */
    protected List<String> parseResponse(String body) {
        // Splits a unit response body into its items by delegating to UnitResponseParser;
        // getResultCode reads the first of these items.
        return UnitResponseParser.parse(body);
    }

    /**
     * 通信を行います.(UNIT側からの複数レスポンスに対応)
     * (完全なURLを入力してください)
     *
     * @param url      UNIT側IP + 通信URL.
     * @param listener 通信状況報告リスナ.
     * @return 通信情報
     * @throws ConnectException 通信エラー.
     */
    protected HttpConnectorUnit.HTTPResponse connectForMultipleResponseRIA(String url, IHttpCallbackListener listener)
            throws ConnectException {
        try {

            // UNITとのコネクションを生成
            mRIAConnector = new HttpConnectorUnitRIA(url, listener);

            // RIA counterpart of connectForMutilResponse, with identical status validation.
            HttpConnectorUnit.HTTPResponse response = mRIAConnector.connectUnitForMultipleResponseRIA();
            final int responseCode = response.getHttpStatusCode();
            final String responseBody = response.getResponseBody();

            // 1000 / 200 以外はエラー (403 の場合は応答から結果コードを取得)
            if (responseCode != 1000
                    && responseCode != 200) {

                final int errorCode = (responseCode == 403)
                        ? getResultCode(responseBody)
                        : -1;

                throw new ConnectException(null, responseCode, errorCode);
            }

            return response;

        } catch (ConnectException e) {
            throw e;
        }
    }

    /**
     * 結果コードの取り出し.
     * @param body 応答内容.
     * @return 結果コード.
     */
    protected int getResultCode(String body) {
        // A null or empty body yields -1 without invoking the parser.
        if (body == null || body.isEmpty()) {
            return -1;
        }

        List<String> parsed = UnitResponseParser.parse(body);
        // A null result from the parser is treated the same as no result code, giving -1.
        if (parsed == null) {
            return -1;
        }

        int errorCode;

        try {
            // Only the first parsed field is used. Text that is not an integer, such as "abc",
            // causes a NumberFormatException and returns -1.
            errorCode = Integer.valueOf(parsed.get(0));
        } catch(NumberFormatException e) {
            return -1;
        }

        return errorCode;
    }

    /**
     * Marks the task as cancelled and forwards the cancel to whichever connectors exist. It is
     * safe to call before any connect, because null connectors are skipped.
     */
    public void cancel() {
        mIsCancel = true;

        // Only the latest connector of each kind is cancelled, because every helper call
        // overwrites these fields.
        if (mConnector != null) {
            mConnector.cancel();
        }

        if (mRIAConnector != null) {
            mRIAConnector.cancel();
        }
    }

    /**
     * Unitとの接続を行ってください.
     * 具象実装で実行URLを構築してください.
     * @param uri Unit側URI.
     * @param listener リスナ.
     * @return 応答内容.
     * @throws ConnectException 通信エラー.
     */
    public abstract HttpConnectorUnit.HTTPResponse connectUnit(String uri,
                                                               IHttpCallbackListener listener)
            throws ConnectException;

    /**
     * RIAとの接続を行ってください.
     * 具象実装で実行URLを構築してください.
     *
     * @param uri Unit側URI.
     * @param listener リスナ.
     * @return 応答内容.
     * @throws ConnectException 通信エラー.
     */
    public abstract HttpConnectorUnit.HTTPResponse connectRIAUnit(String uri,
                                                               IHttpCallbackListener listener)
            throws ConnectException;

    /**
     * Unitとの接続を行ってください.
     * 具象実装で実行URLを構築してください.
     * @param uri Unit側URI.
     * @param listener リスナ.
     * @return 応答内容.
     * @throws ConnectException 通信エラー.
     */
    public abstract HttpConnectorUnit.HTTPResponse connectForUpload(String uri,
                                                                    String filePath,
                                                                    IHttpCallbackListener listener)
            throws ConnectException;

    /**
     * Unitとの接続を行ってください.
     * 具象実装で実行URLを構築してください.
     * @param uri Unit側URI.
     * @param listener リスナ.
     * @return 応答内容.
     * @throws ConnectException 通信エラー.
     */
    public abstract HttpConnectorUnit.HTTPResponse connectRIAForUpload(String uri,
                                                                    String filePath,
                                                                    IHttpCallbackListener listener)
            throws ConnectException;
}
