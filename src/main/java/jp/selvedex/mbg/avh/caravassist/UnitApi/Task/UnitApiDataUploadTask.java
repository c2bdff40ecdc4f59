/*
 * Uploads a local file to the unit, over a plain or a RIA connection, using the connect overloads
 * that take a file path. For a 200 response, the body is logged, parsed and checked. A null parse
 * result becomes ILLEGAL_RESPONSE_CODE_FORMAT, and the first field must equal 0; any other value
 * is thrown as a ConnectException carrying it. On success 0 is stored as the result code.
 * Responses other than 200 come back unchecked. The plain connectUnit and connectRIAUnit overrides
 * return null, so this task is usable only through the upload methods.
 */
package jp.selvedex.mbg.avh.caravassist.UnitApi.Task;

import java.net.HttpURLConnection;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit.HTTPResponse;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpCallbackListener;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException.ConnectErrorType;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 *
 * @brief 車両側にデータのアップロードを行う
 * @detail 車両側にデータのアップロードを行う
 */
public class UnitApiDataUploadTask extends UnitApiTask {

    private static final String TAG = "UnitApiDataUploadTask";

    public UnitApiDataUploadTask() {
    }

    /**
     * connectUnit method.
     * @param appCommand
     * @param appCommandFile
     * @return
     * @throws ConnectException
     */
    @Override
    public HTTPResponse connectUnit(String appCommand, IHttpCallbackListener appCommandFile) throws ConnectException {
        // This task only uploads; the plain request form returns null.
        return null;
    }

    @Override
    public HTTPResponse connectRIAUnit(String appCommand, IHttpCallbackListener appCommandFile) throws ConnectException {
        return null;
    }

    @Override
    public HTTPResponse connectForUpload(String command, String localFilePath, IHttpCallbackListener appCommandFile) throws ConnectException {
        // The second argument is passed on as the local file path to upload, not as a command
        // string.
        HTTPResponse httpResponse = super.connect(command, localFilePath, appCommandFile);
        // Responses other than 200 skip parsing and logging and are returned with no result code.
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            LogUtil.DLog(TAG, "connectForUpload getResponseBody is :" + httpResponse.getResponseBody());
            LogUtil.DLog(TAG, "connectForUpload list is :" + units);
            // The log line above prints "null" in this case, just before the exception is thrown.
            if (units == null) {
                LogUtil.DLog(TAG, "connectForUpload error ,list is null");
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }

            // The first parsed field is the result code; a non-numeric value throws
            // NumberFormatException instead of a ConnectException.
            int res = Integer.valueOf(units.get(0));
            LogUtil.DLog(TAG, "connectForUpload result is :" + String.valueOf(res));
            // Only 0 counts as success; for example, a code of 3 is thrown as a ConnectException
            // with code 3.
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

    /**
     * connectRIAForUpload method.
     * @param command
     * @param localFilePath
     * @param appCommandFile
     * @return
     * @throws ConnectException
     */
    @Override
    public HTTPResponse connectRIAForUpload(String command, String localFilePath, IHttpCallbackListener appCommandFile) throws ConnectException {
        // Same checks as connectForUpload over connectRIA; the log text still says
        // connectForUpload.
        HTTPResponse httpResponse = super.connectRIA(command, localFilePath, appCommandFile);
        if (httpResponse.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            List<String> units = parseResponse(httpResponse.getResponseBody());
            LogUtil.DLog(TAG, "connectForUpload getResponseBody is :" + httpResponse.getResponseBody());
            LogUtil.DLog(TAG, "connectForUpload list is :" + units);
            if (units == null) {
                LogUtil.DLog(TAG, "connectForUpload error ,list is null");
                throw new ConnectException(
                        null,
                        httpResponse.getHttpStatusCode(),
                        ConnectErrorType.ILLEGAL_RESPONSE_CODE_FORMAT.getValue());
            }

            // As in connectForUpload, a non-numeric first field throws NumberFormatException.
            int res = Integer.valueOf(units.get(0));
            LogUtil.DLog(TAG, "connectForUpload result is :" + String.valueOf(res));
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
}
