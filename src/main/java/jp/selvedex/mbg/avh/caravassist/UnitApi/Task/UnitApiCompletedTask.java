/*
 * Handles the unit's update-completion request. After a plain or RIA connection, a 200 response
 * body is parsed and its first field is read as a result code. Only 0 is accepted and stored on
 * the response; any other code is thrown as a ConnectException carrying that code. Responses other
 * than 200 are returned without parsing, and both upload variants return null.
 */
package jp.selvedex.mbg.avh.caravassist.UnitApi.Task;

import java.net.HttpURLConnection;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit.HTTPResponse;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpCallbackListener;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException.ConnectErrorType;

/**
 *
 * @brief 車両アップデート完了
 * @detail 車両アップデート完了
 */
public class UnitApiCompletedTask extends UnitApiTask {
    @Override
    public HttpConnectorUnit.HTTPResponse connectUnit(String url, IHttpCallbackListener listener) throws ConnectException {
        HTTPResponse httpResponse = connect(url, listener);
        // Responses other than 200 skip parsing and are returned with no result code set.
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            // A null list is reported with the ILLEGAL_RESPONSE_CODE_FORMAT value in place of a
            // result code.
            if (units == null) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }

            // A non-numeric first field makes Integer.valueOf throw NumberFormatException, and an
            // empty list throws IndexOutOfBoundsException; neither is a ConnectException.
            int res = Integer.valueOf(units.get(0));
            if (res != 0) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        res);
            }
             httpResponse.setResultCode(res);
        }
        return httpResponse;
    }

    @Override
    public HTTPResponse connectRIAUnit(String url, IHttpCallbackListener listener) throws ConnectException {
        // Same checks as connectUnit, but the request goes through connectRIA.
        HTTPResponse httpResponse = connectRIA(url, listener);
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            if (units == null) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }

            int res = Integer.valueOf(units.get(0));
            if (res != 0) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        res);
            }
            httpResponse.setResultCode(res);
        }
        return httpResponse;
    }

    @Override
    public HTTPResponse connectForUpload(String url, String appCommand, IHttpCallbackListener listener) throws ConnectException {
        // This task has no upload form; callers get null instead of a response.
        return null;
    }

    @Override
    public HTTPResponse connectRIAForUpload(String url, String appCommand, IHttpCallbackListener appCommandFile) throws ConnectException {
        return null;
    }
}
