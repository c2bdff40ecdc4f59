/*
 * Fetches version information from the unit. Both the plain and the RIA connect use the
 * multiple-response helpers, so the body can carry several fields. The two upload methods return
 * null without contacting the unit.
 */
package jp.selvedex.mbg.avh.caravassist.UnitApi.Task;

import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpCallbackListener;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;

/**
 * UNITのバージョン情報取得を実行するクラスです.
 */
public class UnitApiVersionInfoTask extends UnitApiTask{

    @Override
    public HttpConnectorUnit.HTTPResponse connectUnit(String uri, IHttpCallbackListener listener)
            throws ConnectException {
        // 接続.
        HttpConnectorUnit.HTTPResponse response = connectForMutilResponse(uri, listener);
        // The status value is discarded here; the helper has already thrown for anything other
        // than 1000 or 200.
        response.getHttpStatusCode();

        return response;
    }

    @Override
    public HttpConnectorUnit.HTTPResponse connectRIAUnit(String uri, IHttpCallbackListener listener)
            throws ConnectException {
        // 接続.
        HttpConnectorUnit.HTTPResponse response = connectForMultipleResponseRIA(uri, listener);
        // As in connectUnit, the status read is unused, because validation already happened inside
        // connectForMultipleResponseRIA.
        response.getHttpStatusCode();

        return response;
    }

    @Override
    public HttpConnectorUnit.HTTPResponse connectForUpload(String uri, String filePath, IHttpCallbackListener listener) {
        // This task performs no upload, so callers get null instead of a response.
        return null;
    }

    @Override
    public HttpConnectorUnit.HTTPResponse connectRIAForUpload(String uri, String filePath, IHttpCallbackListener listener) {
        // Same as connectForUpload: null, and no RIA request is made.
        return null;
    }

}
