/*
 * Checks the unit's status before an upload, over a plain or a RIA connection. For a 200 response,
 * the body's first parsed field is the result code. Codes up to 1 are kept on the response, so
 * both 0 and 1 count as success, while any code above 1 is thrown as a ConnectException with that
 * code. A missing parse result becomes ILLEGAL_RESPONSE_CODE_FORMAT. The two upload overrides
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
 * @brief 車両ステータスの確認
 * @detail 車両ステータスの確認
 */
public class UnitApiConfirmBeforeUploadTask extends UnitApiTask {
    public UnitApiConfirmBeforeUploadTask() {
    }

    /**
     * connectUnitメソッドをオーバーライドします。
     * @param command
     * @param listenter
     * @return
     * @throws ConnectException
     */
    @Override
    public HTTPResponse connectUnit(String command, IHttpCallbackListener listenter) throws ConnectException {
        HTTPResponse httpResponse = super.connect(command, listenter);
        // Responses other than 200 are returned as they are, with no result code set.
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            if (units == null) {
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }
            // A non-numeric first field throws NumberFormatException here rather than a
            // ConnectException.
            int res = Integer.valueOf(units.get(0));
            // Unlike tasks that accept only 0, this check lets 1 through: a code of 1 is stored
            // for the caller to read, while 2 throws with code 2.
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

    /**
     * connectRIAUnitメソッドをオーバーライドします。
     * @param command
     * @param listenter
     * @return
     * @throws ConnectException
     */
    @Override
    public HTTPResponse connectRIAUnit(String command, IHttpCallbackListener listenter) throws ConnectException {
        // Same rules as connectUnit, sent through connectRIA.
        HTTPResponse httpResponse = super.connectRIA(command, listenter);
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

    /**
     * connectForUploadメソッドをオーバーライドします。
     * @param path
     * @param appCommand
     * @param appCommandFile
     * @return
     * @throws ConnectException
     */
    @Override
    public HTTPResponse connectForUpload(String path, String appCommand, IHttpCallbackListener appCommandFile) throws ConnectException {
        // The confirm step has no upload form, so null is returned.
        return null;
    }

    /**
     * connectRIAForUploadメソッドをオーバーライドします。
     * @param path
     * @param appCommand
     * @param appCommandFile
     * @return
     * @throws ConnectException
     */
    @Override
    public HTTPResponse connectRIAForUpload(String path, String appCommand, IHttpCallbackListener appCommandFile) throws ConnectException {
        return null;
    }
}
