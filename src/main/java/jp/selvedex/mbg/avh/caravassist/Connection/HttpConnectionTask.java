/*
 * Performs blocking HTTP GET requests against a sports data web API and reports each outcome to an
 * HttpResponseListener, either as the whole response body in onSuccessResponse or as one of this
 * class's own status codes in onErrorResponse. The three connectGetRequest-style methods read the
 * body as UTF-8 text, and two of them also store the response ETag in SportsDBHelper, keyed by the
 * request URL. dowaloadImage instead streams an icon image into a PNG file under the sports
 * storage directory. The GET methods share the mConnection and in fields and reset both to null in
 * their finally blocks, so each call on one instance should complete before the next one starts.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/**
 * HTTPリクエストクラス
 *
 */
public class HttpConnectionTask {
    private static final String TAG = "HttpConnectionTask";
    /**
     * Complete league query URL with every query and key parameter already in place, so unlike the
     * prefix and suffix constants below it needs nothing around it.
     */
    public static final String LeaguesURL = "https://api.sports.gracenote.com/gns-api/sportsevents/query?query=%7B%22type%22%3A+%22league_season%22%7D&includeParticipants=false&includeOrganizations=false&includePersons=false&include=sportId&fields=endTime%2CscheduledStartTimeUtc%2Cid%2C+description%2CsportId&api_key=YOUR_API_KEY&";
    public static final String NewLeaguesURL = "https://api.sports.gracenote.com/gns-api/sportsorganizations/";
    /**
     * TeamPreURL and TeamSuffURL are the two halves of one URL; the caller puts a path segment
     * under sportsevents between them to request that event's team organizations.
     */
    public static final String TeamPreURL = "https://api.sports.gracenote.com/gns-api/sportsevents/";
    public static final String TeamSuffURL = "/sportsorganizations?organizationType=TEAM&fields=names&api_key=YOUR_API_KEY";
    public static final String TeamPreURL1 = "https://api.sports.gracenote.com/gns-api/sportsorganizations/";
    public static final String TeamPreURL2 = "https://api.sports.gracenote.com/gns-api/entities/";
    public static final String TeamParticipantIdPreURL = "https://api.sports.gracenote.com/gns-api/sportsevents/";
    /**
     * Pairs with TeamParticipantIdPreURL in the same way, asking only for the id field of the
     * organization participants.
     */
    public static final String TeamParticipantIdSuffURL = "/sportseventparticipants?participantType=ORGANIZATION&fields=id&api_key=YOUR_API_KEY";
    public static final String TeamIconPreURL = "https://api.sports.gracenote.com/gns-api/sportseventparticipants/";
    public static final String TeamIconPreNewURL = "https://api.sports.gracenote.com/gns-api/entities/";
    public static final String TeamIconSuffURL = "/images?api_key=YOUR_API_KEY";

    /**
     * Listener-facing result codes; 1000 to 1002 lie outside the HTTP status range, so a listener
     * can't confuse them with raw status codes. Only HTTP_ERROR_RESONSE and
     * HTTP_NOT_MODIFY_RESPONSE are ever passed to onErrorResponse.
     */
    public final static int HTTP_SUCCESS_RESPONSE = 1000;
    public final static int HTTP_ERROR_RESONSE = 1001;
    public final static int HTTP_NOT_MODIFY_RESPONSE = 1002;
    /**
     * Holds the connection for the GET request in progress; each GET method's finally block
     * disconnects it and sets it back to null.
     */
    private HttpURLConnection mConnection;
    /**
     * Response or error stream of the current GET request; it is a field so that the finally block
     * can close it whatever branch opened it.
     */
    private InputStream in;
    private  Thread mThread;

    // region field

    /** 接続タイムアウト */
    private int mConnectTimeout = 600000; // 10min
    /** 受信タイムアウト */
    private int mSocketTimeout = 600000; // 10min

    /**
     * (HTTPリクエストの実行結果を受け取る)コールバックリスナ
     */
    private HttpResponseListener mResponseListener;
    /**
     * 受信処理完了フラグ
     */
    private boolean mFinish;

    private int currentTime = 0;

    /**
     * While false, the guarded debug logs in the three-argument GET methods and in dowaloadImage
     * are skipped; the two-argument connectGetRequest and the URL and status logs of
     * connectGetRequestWithNoTag always log.
     */
    private boolean logFlag = false;

    /**
     * Resolved once, when the class is first loaded, and shared by every download as the target
     * directory.
     */
    private static final String filePath = StorageUtil.getStoragePath(StorageUtil.Directory.SPORTS_FILE);

    /**
     * HTTP GET リクエスト発行
     */
    public void connectGetRequest(String ipAddr, final HttpResponseListener responseListener) {
        HttpConnectorUnit.HTTPResponse mHTTPResponse = new HttpConnectorUnit.HTTPResponse();
        if(ipAddr != null) {
                    try {
                        // trim() removes surrounding whitespace before parsing; a string with no
                        // recognised protocol throws MalformedURLException, which the first catch
                        // handles.
                        URL url = new URL(ipAddr.trim());
                        mConnection = (HttpURLConnection)url.openConnection();
                        mConnection.setRequestMethod("GET");
                        // The JSON requests use 15-second connect and read limits instead of the
                        // 10-minute mConnectTimeout and mSocketTimeout, which only the image
                        // download applies.
                        mConnection.setConnectTimeout(15000);
                        mConnection.setReadTimeout(15000);
                        mConnection.setRequestProperty("Accept", "application/json");

                        LogUtil.DLog(TAG, "connectGetRequest url:" + ipAddr);

                        mConnection.connect();
                        // getResponseCode() blocks until the status line arrives;
                        // HttpURLConnection caches it, so the later calls for logging and for the
                        // 304 test don't send the request again.
                        int responseCode = mConnection.getResponseCode();

                        LogUtil.DLog(TAG, "connectGetRequest ResponseCode:" + mConnection.getResponseCode());

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            //ごっそり読み込む場合、これで十分
                            in = mConnection.getInputStream();
                            mHTTPResponse.setHttpStatusCode(HTTP_SUCCESS_RESPONSE);

                            String line;
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                            StringBuilder sb = new StringBuilder();
                            line = new String();
                            // readLine() drops line terminators, so a body of several lines comes
                            // out joined into one string with no newlines, which is harmless for
                            // JSON.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            String receiveResponse = sb.toString();
                            LogUtil.DLog(TAG, "success");
                            if (responseListener != null) {
                                // This overload always reports from as 0, so a listener shared
                                // with the three-argument overloads can't tell which request this
                                // was.
                                responseListener.onSuccessResponse(receiveResponse, 0);
                            }
                        }
                        else if (mConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED){
                            mHTTPResponse.setHttpStatusCode(HTTP_NOT_MODIFY_RESPONSE);
                            if(responseListener!=null) {
                                LogUtil.DLog(TAG, "modify");
                                responseListener.onErrorResponse(HTTP_NOT_MODIFY_RESPONSE, "", 0);
                            }
                        }
                        else {
                            in = mConnection.getErrorStream();
                            // stream からの読み込み
                            String line;
                            // Any other status reads the error stream the same way and hands the
                            // server's error text to the listener with HTTP_ERROR_RESONSE.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                            StringBuilder sb = new StringBuilder();
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }

                            String receiveErrorResponse = sb.toString();
                            mHTTPResponse.setHttpStatusCode(HTTP_ERROR_RESONSE);
                            if (responseListener != null) {
                                LogUtil.DLog(TAG, receiveErrorResponse);
                                responseListener.onErrorResponse(HTTP_ERROR_RESONSE, receiveErrorResponse, 0);
                            }
                        }
                    } catch (MalformedURLException e) {
                        if (responseListener != null) {
                            LogUtil.DLog(TAG, "MalformedURLException");
                            LogUtil.DLog(TAG, e.getMessage());
                            responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), 0);
                        }
                    } catch (IOException e) {
                        if (responseListener != null) {
                            LogUtil.DLog(TAG, "IOException");
                            LogUtil.DLog(TAG, e.getMessage());
                            responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), 0);
                        }
                    } catch (Exception e) {
                        if (responseListener != null) {
                            LogUtil.DLog(TAG, "Exception");
                            LogUtil.DLog(TAG, e.getMessage());
                            responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), 0);
                        }
                    } finally {
                        // The finally block runs after the listener callbacks, so a listener runs
                        // while the connection is still open. mFinish is set on every path except
                        // the null-URL branch.
                        mFinish = true;
                        if (mConnection != null) {
                            mConnection.disconnect();
                            mConnection = null;
                        }
                        // The stream is closed after disconnect; a failure to close is only
                        // logged, and `in` is cleared either way so the next request starts from
                        // null.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                if (responseListener != null) {
                                    LogUtil.DLog(TAG, "Close");
                                    LogUtil.DLog(TAG, e.getMessage());
                                }
                            }
                            in = null;
                        }
                    }
        } else {
            // A null URL never touches the network or the shared fields; the listener gets
            // HTTP_ERROR_RESONSE with the text "url is null".
            if(responseListener!=null) {
                LogUtil.DLog(TAG, "url is null");
                responseListener.onErrorResponse(HTTP_ERROR_RESONSE, "url is null", 0);
            }
        }
    }

    /**
     * HTTP GET リクエスト発行
     */
    public void connectGetRequest(String ipAddr, final HttpResponseListener responseListener, int from) {
        // Same flow as the two-argument overload, but it passes the caller's from value through to
        // every callback, records the ETag on success and logs only when logFlag is set.
        if(ipAddr != null) {
            try {
                URL url = new URL(ipAddr.trim());
                mConnection = (HttpURLConnection)url.openConnection();
                mConnection.setRequestMethod("GET");
                mConnection.setConnectTimeout(15000);
                mConnection.setReadTimeout(15000);
                mConnection.setRequestProperty("Accept", "application/json");
                mConnection.connect();

                if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //ごっそり読み込む場合、これで十分
                    in = mConnection.getInputStream();
                    // The ETag is stored before the body is read, keyed by the untrimmed ipAddr. A
                    // response with no ETag header passes null, and a read that fails afterwards
                    // leaves the stored tag updated anyway.
                    SportsDBHelper.getmInstance().updateETag(ipAddr, mConnection.getHeaderField("ETag"));

                    // stream からの読み込み
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line = new String();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String receiveResponse = sb.toString();
                    if (logFlag) {
                        LogUtil.DLog(TAG, "success");
                    }
                    if (responseListener != null) {
                        responseListener.onSuccessResponse(receiveResponse, from);
                    }
                }
                else if (mConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED){
                    in = mConnection.getErrorStream();
                    // stream からの読み込み
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    line = new String();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String receiveErrorResponse = sb.toString();
                    if (responseListener != null) {
                        if (logFlag) {
                            LogUtil.DLog(TAG, receiveErrorResponse);
                        }
                        // The error body is forwarded as the response text so the listener can
                        // inspect the server's message.
                        responseListener.onErrorResponse(HTTP_ERROR_RESONSE, receiveErrorResponse, from);
                    }
                }
                else {
                    if(responseListener!=null) {
                        if (logFlag) {
                            LogUtil.DLog(TAG, "modify");
                        }
                        // As in the other overloads, "not modified" arrives through the error
                        // callback with an empty string.
                        responseListener.onErrorResponse(HTTP_NOT_MODIFY_RESPONSE, "", from);
                    }
                }
            } catch (MalformedURLException e) {
                if (responseListener != null) {
                    if (logFlag) {
                        LogUtil.DLog(TAG, "MalformedURLException");
                        LogUtil.DLog(TAG, e.getMessage());
                    }
                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), from);
                }
            } catch (IOException e) {
                if (responseListener != null) {
                    if (logFlag) {
                        LogUtil.DLog(TAG, "IOException");
                        LogUtil.DLog(TAG, e.getMessage());
                    }
                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), from);
                }
            } catch (Exception e) {
                if (responseListener != null) {
                    if (logFlag) {
                        LogUtil.DLog(TAG, "Exception");
                        LogUtil.DLog(TAG, e.getMessage());
                    }
                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), from);
                }
            } finally {
                // The cleanup matches the two-argument overload; the close failure is logged only
                // when a listener exists and logFlag is set.
                mFinish = true;
                if (mConnection != null) {
                    mConnection.disconnect();
                    mConnection = null;
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        if (responseListener != null && logFlag) {
                            LogUtil.DLog(TAG, "Close");
                            LogUtil.DLog(TAG, e.getMessage());
                        }
                    }
                    in = null;
                }

            }
        } else {
            if(responseListener!=null) {
                if (logFlag) {
                    LogUtil.DLog(TAG, "url is null");
                }
                responseListener.onErrorResponse(HTTP_ERROR_RESONSE, "url is null", from);
            }
        }
    }

    /**
     * Saves the model's icon as "<leagueId>-<teamName>.png" in filePath; for example, league 12
     * and team "Foo" produce filePath + "/12-Foo.png". It uses the 10-minute timeouts and a local
     * connection rather than mConnection, so it doesn't disturb the GET state. model must be
     * non-null, and only IOException is caught here.
     */
    public void dowaloadImage(GNSPreferenceModel model, final HttpResponseListener responseListener) {
        if(model.getIconUrl() != null) {
            try {
                URL url = new URL(model.getIconUrl());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // This second connection is the one that gets configured, connected and
                // disconnected.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(mConnectTimeout);
                conn.setReadTimeout(mSocketTimeout);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                File dir = new File(filePath);
                // mkdirs() also creates any missing parent directories, and its result isn't
                // checked; if the directory can't be made, opening the output file throws
                // IOException.
                if (!dir.exists()) dir.mkdirs();

                // Both parts are inserted as they are; a FileOutputStream on an existing name
                // replaces the earlier icon.
                File outputFile = new File(dir + "/" + model.getLeagueId() + "-" + model.getTeamName() + ".png");

                    conn.connect();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (logFlag) {
                            LogUtil.DLog(TAG, "success");
                        }
                        InputStream is = conn.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        OutputStream os = new FileOutputStream(outputFile);
                        // Copies in 128-byte chunks and flushes after each write, so partial data
                        // reaches the file as it arrives.
                        byte[] buf = new byte[128];
                        int size=0;
                        while( true ) {
                            size = bis.read(buf);
                            // read() returns -1 only at the end of the stream; any other value is
                            // the number of bytes to write from the start of buf.
                            if( size == -1 ) {
                                // 終端に達した
                                break;
                            }
                            os.write(buf,0,size);
                            os.flush();
                        }
                        os.flush();
                        // The streams are closed only on this path; success is reported with an
                        // empty string because the data now lives in the file, not in the
                        // callback.
                        os.close();
                        bis.close();

                        if (responseListener != null) {
                            responseListener.onSuccessResponse("",0);
                        }
                    } else {
                        // On a non-200 status, the error body is not read; the listener receives
                        // the fixed text "request error".
                        conn.getErrorStream();
                        if (logFlag) {
                            LogUtil.DLog(TAG, "error");
                        }
                        if (responseListener != null) {
                            responseListener.onErrorResponse(HTTP_ERROR_RESONSE, "request error", 0);
                        }
                    }
                    // The disconnect is reached only when no exception was thrown before it.
                    conn.disconnect();
            } catch(IOException e) {
                e.printStackTrace();
                if(responseListener!=null) {
                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), 0);
                }
            }
        } else {
            if(responseListener!=null) {
                if (logFlag) {
                    LogUtil.DLog(TAG, "url is null");
                }
                responseListener.onErrorResponse(HTTP_ERROR_RESONSE, "url is null", 0);
            }
        }
    }

    /**
     * Behaves like the three-argument connectGetRequest, including storing the ETag on success,
     * but always logs the URL and the response code whatever logFlag holds.
     */
    public void connectGetRequestWithNoTag(String ipAddr, final HttpResponseListener responseListener, int from) {
        if(ipAddr != null) {
            try {
                URL url = new URL(ipAddr.trim());
                mConnection = (HttpURLConnection)url.openConnection();
                mConnection.setRequestMethod("GET");
                mConnection.setConnectTimeout(15000);
                mConnection.setReadTimeout(15000);
                mConnection.setRequestProperty("Accept", "application/json");

                LogUtil.DLog(TAG, "get league connectGetRequestWithNoTag url:" + ipAddr);

                mConnection.connect();

                // This log line calls getResponseCode() before the branch test, so the request has
                // already completed by the time it is logged.
                LogUtil.DLog(TAG, "get league connectGetRequestWithNoTag ResponseCode:" + mConnection.getResponseCode());

                if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //ごっそり読み込む場合、これで十分
                    in = mConnection.getInputStream();
                    // The ETag is stored exactly as in connectGetRequest with from, keyed by the
                    // raw ipAddr string.
                    SportsDBHelper.getmInstance().updateETag(ipAddr, mConnection.getHeaderField("ETag"));

                    // stream からの読み込み
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    line = new String();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String receiveResponse = sb.toString();
                    if (responseListener != null) {
                        responseListener.onSuccessResponse(receiveResponse, from);
                    }
                }
                else if (mConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED){
                    in = mConnection.getErrorStream();
                    // stream からの読み込み
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    line = new String();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String receiveErrorResponse = sb.toString();
                    if (responseListener != null) {
                        if (logFlag) {
                            LogUtil.DLog(TAG, receiveErrorResponse);
                        }
                        responseListener.onErrorResponse(HTTP_ERROR_RESONSE, receiveErrorResponse, from);
                    }
                }
                else {
                    if(responseListener!=null) {
                        if (logFlag) {
                            LogUtil.DLog(TAG, "modify");
                        }
                        // Not-modified is again reported through the error callback, together with
                        // the caller's from value.
                        responseListener.onErrorResponse(HTTP_NOT_MODIFY_RESPONSE, "", from);
                    }
                }
            } catch (MalformedURLException e) {
                if (responseListener != null) {
                    if (logFlag) {
                        LogUtil.DLog(TAG, "MalformedURLException");
                        LogUtil.DLog(TAG, e.getMessage());
                    }

                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), from);
                }
            } catch (IOException e) {
                if (responseListener != null) {
                    if (logFlag) {
                        LogUtil.DLog(TAG, "IOException");
                        LogUtil.DLog(TAG, e.getMessage());
                    }

                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), from);
                }
            } catch (Exception e) {
                if (responseListener != null) {
                    if (logFlag) {
                        LogUtil.DLog(TAG, "Exception");
                        LogUtil.DLog(TAG, e.getMessage());
                    }

                    responseListener.onErrorResponse(HTTP_ERROR_RESONSE, e.getMessage(), from);
                }
            } finally {
                // The cleanup is identical to the other GET methods and leaves mConnection and in
                // null for the next call.
                mFinish = true;
                if (mConnection != null) {
                    mConnection.disconnect();
                    mConnection = null;
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        if (responseListener != null && logFlag) {
                            LogUtil.DLog(TAG, "Close");
                            LogUtil.DLog(TAG, e.getMessage());
                        }
                    }
                    in = null;
                }

            }
        } else {
            if(responseListener!=null) {
                if (logFlag) {
                    LogUtil.DLog(TAG, "url is null");
                }
                responseListener.onErrorResponse(HTTP_ERROR_RESONSE, "url is null", from);
            }
        }
    }

    /**
     * レスポンス受信リスナ
     */
    public interface HttpResponseListener {
        /**
         * responseData is the whole UTF-8 body joined without line breaks, or "" for an image
         * download; from echoes the caller's value, or 0 for the two-argument GET and the image
         * download.
         */
        public void onSuccessResponse(String responseData, int from);
        /**
         * responseCode is always one of this class's codes, never the raw HTTP status; response is
         * the error body, an exception message (which may be null), or a fixed text.
         */
        public void onErrorResponse(int responseCode, String response, int from);
    }
    // endregion
}
