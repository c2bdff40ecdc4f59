/*
 * Reads the primary and secondary status from the unit, over a plain or a RIA connection. For a
 * 200 response, the first parsed field is taken as the result code. Codes up to 1 are stored on
 * the response, while higher codes are thrown as a ConnectException carrying the code. A null
 * parse result becomes ILLEGAL_RESPONSE_CODE_FORMAT. Upload is not supported, and those overrides
 * return null.
 */
package jp.selvedex.mbg.avh.caravassist.UnitApi.Task;

import java.net.HttpURLConnection;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit.HTTPResponse;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpCallbackListener;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException.ConnectErrorType;

/**
 *
 * @brief primary,secondaryのステータスを獲得するためのclass
 * @detail primary,secondaryのステータスを獲得するためのclass
 */
public class UnitApiDetailInfoTask extends UnitApiTask {
    public UnitApiDetailInfoTask() {
    }

    @Override
    public HTTPResponse connectUnit(String command, IHttpCallbackListener listenter) throws ConnectException {
        HTTPResponse httpResponse = connect(command, listenter);
        // Responses other than 200 are returned without parsing or a result code.
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            if (units == null) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }

            // A non-numeric first field throws NumberFormatException, and an empty list throws
            // IndexOutOfBoundsException.
            int res = Integer.valueOf(units.get(0));
            // Both 0 and 1 pass and are stored; for example, 1 is kept for the caller, while 2
            // throws with code 2.
            if (res > 1) {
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
    public HTTPResponse connectRIAUnit(String command, IHttpCallbackListener listenter) throws ConnectException {
        // Same checks as connectUnit, using connectRIA.
        HTTPResponse httpResponse = connectRIA(command, listenter);
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            if (units == null) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }

            int res = Integer.valueOf(units.get(0));
            if (res > 1) {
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
    public HTTPResponse connectForUpload(String url, String filePath, IHttpCallbackListener mHttpCallback) {
        // Neither upload override declares ConnectException, and both return null.
        return null;
    }

    @Override
    public HTTPResponse connectRIAForUpload(String url, String filePath, IHttpCallbackListener mHttpCallback) {
        return null;
    }
}
