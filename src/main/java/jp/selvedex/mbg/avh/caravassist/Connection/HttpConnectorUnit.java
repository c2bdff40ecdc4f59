/*
 * Runs HTTP POST requests synchronously for the caller: each connect method starts a worker thread
 * to do the network work, while the calling thread polls every 10 ms until that worker finishes or
 * a cancel is seen. connectForUpload streams a file as the request body. connectUnit returns the
 * response body inside an HTTPResponse. connectUnitForMultipleResponse hands the body to the
 * listener instead. In all three, the status code is read through ResponseWait, which calls
 * getResponseCode on yet another thread so that the wait can be cancelled or time out. The threads
 * share the flags mCancel, mError and mFinish, the current mHttpResponse and the static
 * mException, and cancel() may be called from any thread to stop a call in progress.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.selvedex.mbg.avh.caravassist.Activity.HttpTestActivity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * HTTP connector
 *
 */
public class HttpConnectorUnit {
    /** Exception information */
    private static ConnectException mException;
    /** Processing error flag */
    public static final int RES_ERROR = 0;
    /** Processing normal flag */
    public static final int RES_OK = 1;

    /**
     * CONNECTION_CANCEL has the same value, 1000, as the status code the connect methods write
     * into the response when they take their cancel branch.
     */
    public class Constant {
        /** Interruption of communication */
        public static final int CONNECTION_CANCEL	= 1000;
        /** Communication error */
        public static final int CONNECTION_ERROR	= 1001;

        /** SSL error whether or not to allow */
        public static final boolean ALLOW_SSL_ERROR = false;
    }

    /**
     * Replaced by a new worker on every connect call, so it only refers to the latest request.
     */
    private Thread mThread = null;
    /**
     * Written by cancel(), by the upload worker and by the polling loop when it is interrupted; it
     * is never cleared, so once set, every later call on this instance ends in the cancel branch.
     */
    private boolean mCancel = false;
    /**
     * Set by the worker or by the upload cancel branch; the caller throws mException when it is
     * true, after the polling loop ends.
     */
    private boolean mError = false;
    /**
     * Set in each worker's finally block; the polling loop waits for it, which is what makes the
     * connect methods block.
     */
    private boolean mFinish = false;
    /**
     * Never reassigned in this class, so every request is sent as POST.
     */
    private String mMethod = "POST";
    /**
     * 10*60*1000 = 600000 ms, i.e. ten minutes, for both connect and read; the status wait in
     * ResponseWait gives up much earlier, after about 120 s of counted ticks.
     */
    private int mConnectTimeout = 10*60*1000;
    private int mSocketTimeout = 10*60*1000;
    private IHttpCallbackListener mListener = null;
    private String mUrl = "";
    private HTTPResponse mHttpResponse;
    private long mStartTime = 0;
    private long mEndTime = 0;

    private static final String TAG = "HttpConnectorUnit";
    private static final boolean IS_TIME_MEASURE = false;
    /**
     * Built once when the class loads, from the application's version name.
     */
    private static String USER_AGENT = "20AVHAPP/" + BaseApplication.getVersionName();


    /** Waiting response check */
    ResponseWait mResultWaitingTask;

    /**
     * Exception definition for cancel
     *
     */
    public static class CancelException extends Exception {
        public CancelException() {
            super();
        }

        public CancelException(String s) {
            super(s);
        }
    }

    public HttpConnectorUnit(String url, IHttpCallbackListener listener) throws ConnectException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ConnectException(new MalformedURLException("Invalid protocol:" + url), 0, 0);
        }

        this.mUrl = url;
        this.mListener = listener;
    }

    /**
     * The flag is read between upload chunks, after connect() and by the caller's polling loop;
     * the ResponseWait cancel aborts a status wait already in progress.
     */
    public void cancel() {
        mCancel = true;

        LogUtil.DLog(TAG, "set mCancel true1");

        //キャンセルリクエストを送信する。
        if(mResultWaitingTask != null){
            mResultWaitingTask.cancel();
        }
    }

    /**
     * Sends the file at sourceFileFullPath as an application/zip body and blocks until the
     * response is read, an error occurs or the call is cancelled. Unlike the other connect
     * methods, it does not call onStart.
     */
    public HTTPResponse connectForUpload(final String sourceFileFullPath) throws ConnectException {
        mHttpResponse = new HTTPResponse();

        mThread = new Thread( new Runnable() {
            public void run() {
                // Returning here skips the finally block, so mFinish stays false; the polling loop
                // then leaves through its cancel branch instead.
                if (mCancel) return;

                // ストリームを格納する変数
                InputStream is = null;
                HttpURLConnection con = null;
                DataOutputStream ds = null;
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(sourceFileFullPath);

                    // http接続
                    URL urlObj = new URL(mUrl);
                    // When HttpTestActivity.isDataTransferCheck is set, both the URL and the
                    // Content-Type come from HttpTestActivity instead; the other HttpTestActivity
                    // flags are not consulted here.
                    if(HttpTestActivity.isDataTransferCheck) {
                        urlObj = new URL(HttpTestActivity.inputUrlError3);
                    }
                    con = (HttpURLConnection)urlObj.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod(mMethod);
                    con.setRequestProperty("Content-Type", "application/zip");
                    if(HttpTestActivity.isDataTransferCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError3);
                    }
                    con.setRequestProperty("User-Agent", USER_AGENT);
                    con.setConnectTimeout(mConnectTimeout);
                    con.setReadTimeout(mSocketTimeout);

                    // getOutputStream starts the request, so every setter above must run before
                    // it.
                    ds = new DataOutputStream(con.getOutputStream());

                    // Chunks are sized from available(), capped at 10240 bytes; e.g. a 25000-byte
                    // file is sent as 10240, 10240 and 4520 bytes, and then available() is 0, so
                    // the read returns 0 and the loop ends. An empty file gives a zero-length
                    // buffer and no body bytes.
                    int availableLen = fis.available();
                    int byteSize = Math.min(availableLen, 10240);
                    byte[] buf = new byte[byteSize];

                    int readLen = fis.read(buf, 0, byteSize);
                    // Cancellation is checked only between chunks, so at most one more chunk is
                    // written after cancel().
                    while (readLen > 0 && !mCancel) {
                        ds.write(buf, 0, readLen);
                        ds.flush();

                        availableLen = fis.available();
                        byteSize = Math.min(availableLen, 10240);
                        readLen = fis.read(buf, 0, byteSize);
                    }
                    if (mCancel) {
                        ds.flush();
                        ds.close();
                        fis.close();
                        // Error type -1 is not the cancel type, so the ConnectException handler
                        // below only marks the error for this case.
                        throw new ConnectException(null, -1, 0);
                    }

                    // Stored in the field before waiting so that cancel() can reach it; a cancel
                    // or timeout there surfaces as a ConnectException or a SocketTimeoutException.
                    mResultWaitingTask = new ResponseWait();
                    int status = mResultWaitingTask.responseWaiting(con);

                    mHttpResponse.setHttpStatusCode(status);
                    // Only 200 reads the normal stream; every other status reads the error stream.
                    if(mHttpResponse.getHttpStatusCode() == 200) {
                        is = con.getInputStream();
                    } else {
                        is = con.getErrorStream();
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    // readLine strips line terminators, so a multi-line body is joined with no
                    // separators.
                    while((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String content = sb.toString();
                    LogUtil.DLog(TAG, "connectForUpload content ==== " + content);

                    mHttpResponse.setResponseBody(content);

                    // These closes run only on success; the failure paths use close() instead.
                    ds.flush();
                    ds.close();
                    fis.close();

                } catch(IOException e) {
                    e.printStackTrace();
                    LogUtil.DLog(TAG, e.getMessage());
                    if (con != null) {
                        LogUtil.DLog(TAG,"timeout ===== " + con.getConnectTimeout());
                    }
                    // Covers I/O failures and the SocketTimeoutException from the status wait; the
                    // caller rethrows it wrapped with codes 0 and 0.
                    mError = true;
                    mException = new ConnectException(e, 0, 0);

                    close(ds, fis);

                } catch (ConnectException e) {
                    LogUtil.DLog(TAG, "cancel upload Task");

                    // Only the cancel type raised by ResponseWait notifies the listener here;
                    // setting mCancel lets the polling loop also take its cancel branch if it sees
                    // the flag before mFinish.
                    if (e.getErrorType() == ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue()) {
                        mListener.onCancel();
                        mCancel = true;
                    }
                    mError = true;
                    close(ds, fis);

                }catch(Exception e){
                    mError = true;
                    mException = new ConnectException(e, 0, 0);

                    close(ds, fis);

                } finally {
                    // Reached on success and after every caught failure, so the polling loop
                    // always ends once the worker has started its try block.
                    mFinish = true;
                }
            }
        });
        mThread.start();

        // キャンセルチェック
        while (!mFinish) {
            // An interrupt of the calling thread is treated the same as cancel().
            try {
                Thread.sleep(10);
            }catch(InterruptedException e) {
                LogUtil.DLog(TAG, "catch interrupt");
                mCancel = true;
            }
            // Breaking out does not stop the worker; it keeps running until its own checks, while
            // the caller gets a cancel exception and the status code 1000.
            if (mCancel) {
                if(mListener != null) {
                    mListener.onCancel();
                }
                LogUtil.DLog(TAG, "cancel upload task");
                mError = true;
                mException = new ConnectException(null, ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue(), 0);

                mHttpResponse.setHttpStatusCode(1000);
                break;
            }
        }

        // onEnd is reached only when no error was recorded.
        if (mError) throw mException;

        if(mListener != null) {
            mListener.onEnd();
        }
        return mHttpResponse;
    }

    /**
     * Used on failure paths where either stream may still be null, because the failure came before
     * it was opened.
     */
    private void close(DataOutputStream ds, FileInputStream fis) {
        try{
            if(ds != null) ds.close();
            if(fis != null) fis.close();
        }catch(IOException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * HTTP connection processing
     * @return The result of the connection
     * @throws ConnectException
     */
    public HTTPResponse connectUnit() throws ConnectException {
        // Sends a request with no body written, then returns the status code and the UTF-8 body in
        // a fresh HTTPResponse.
        mHttpResponse = new HTTPResponse();

        mThread = new Thread(new Runnable() {
            public void run() {
                if( mCancel ) return;
                // ストリームを格納する変数
                InputStream is = null;

                try {
                    // Connect to the server and get the return value
                    HttpURLConnection con = (HttpURLConnection)new URL(mUrl).openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod(mMethod);
                    con.setConnectTimeout(mConnectTimeout);
                    con.setReadTimeout(mSocketTimeout);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // setRequestProperty replaces the earlier value, so if several
                    // HttpTestActivity flags are set, the last one in this order wins; e.g.
                    // isVersionCheck overrides the rest.
                    if(HttpTestActivity.isDataVersionCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError1);
                    }
                    if(HttpTestActivity.isDataVersionDetailCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError2);
                    }
                    if(HttpTestActivity.isDataTransferEndCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError4);
                    }
                    if(HttpTestActivity.isVersionCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError5);
                    }
                    con.setRequestProperty("User-Agent", USER_AGENT);
                    // The connection is opened explicitly; a cancel seen right after it ends the
                    // worker, with mFinish set in finally and no error recorded.
                    con.connect();
                    if(mCancel) {
                        return;
                    }
                    mResultWaitingTask = new ResponseWait();
                    int status = mResultWaitingTask.responseWaiting(con);

                    mHttpResponse.setHttpStatusCode(status);

                    if(mHttpResponse.getHttpStatusCode() == 200) {
                        // 通信結果を取得
                        is = con.getInputStream();
                    } else {
                        // ステータスコードがエラーだった時
                        is = con.getErrorStream();
                    }

                    // InputStreamで受け取った内容をBufferedReaderに変換
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    String string_result = new String();
                    while((line = br.readLine()) != null) {
                        // Each line is logged as it arrives, before the joined body is stored.
                        LogUtil.DLog(TAG, "connectUnit content ==== " + line);
                        sb.append(line);
                    }

                    string_result = sb.toString();
                    mHttpResponse.setResponseBody(string_result);
                } catch (IOException e) {
                    // An error occurred
                    mError = true;
                    mException = new ConnectException(e, 0, 0);
                } catch(Exception e){
                    mError = true;
                    mException = new ConnectException(e, 0, 0);
                } finally {
                    // mFinish is set before the stream is closed, so the caller may resume while
                    // this close is still pending.
                    mFinish = true;
                    if( is != null ) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

        // Listener gets onStart before the worker runs; the upload method has no such call.
        if(mListener != null) {
            mListener.onStart();
        }

        mThread.start();

        // Check cancel
        while (!mFinish) {
            try {
                Thread.sleep(10);
            }catch(InterruptedException e) {
                mCancel = true;
            }
            if (mCancel) {
                if(mListener != null) {
                	mListener.onCancel();
            }
                // Unlike the upload method, this cancel branch sets no error, so unless the worker
                // had already failed, the caller gets a response with status 1000 followed by
                // onEnd.
                mHttpResponse.setHttpStatusCode(1000);
                break;
            }
        }

        if (mError) throw mException;

        if(mListener != null) {
            mListener.onEnd();
        }

        return mHttpResponse;
    }

    /**
     * Multi-response support for HTTP connection processing
     * @return The result of the connection
     * @throws ConnectException
     */
    public HTTPResponse connectUnitForMultipleResponse() throws ConnectException {
        // Same request as connectUnit, but the body goes to the listener's onResonseBody with 1
        // for status 200 and 0 otherwise; the returned HTTPResponse carries only the status code.
        mHttpResponse = new HTTPResponse();

        mThread = new Thread(new Runnable() {
            public void run() {
                if( mCancel ) return;
                // ストリームを格納する変数
                InputStream is = null;
                InputStreamReader br = null;
                StringBuilder sb = null;

                try {
                    // Connect to the server and get the return value
                    HttpURLConnection con = (HttpURLConnection)new URL(mUrl).openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod(mMethod);
                    con.setConnectTimeout(mConnectTimeout);
                    con.setReadTimeout(mSocketTimeout);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if(HttpTestActivity.isDataVersionCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError1);
                    }
                    if(HttpTestActivity.isDataVersionDetailCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError2);
                    }
                    if(HttpTestActivity.isDataTransferEndCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError4);
                    }
                    if(HttpTestActivity.isVersionCheck) {
                        con.setRequestProperty("Content-Type", HttpTestActivity.inputContentError5);
                    }
                    con.setRequestProperty("User-Agent", USER_AGENT);
                    con.connect();
                    if( mCancel ) return;

                    boolean ok = false;
                    mResultWaitingTask = new ResponseWait();
                    int status = mResultWaitingTask.responseWaiting(con);
                    mHttpResponse.setHttpStatusCode(status);
                    if(mHttpResponse.getHttpStatusCode() == 200) {
                        // 通信結果を取得
                        is = con.getInputStream();
                        ok = true;
                    } else {
                        // ステータスコードがエラーだった時
                        is = con.getErrorStream();
                    }

                    // InputStreamで受け取った内容をInputStreamReaderに変換
                    br = new InputStreamReader(is);
                    int i = -1;
                    sb = new StringBuilder();
                    while((i = br.read()) != -1) {
                        sb.append((char)i);
                        LogUtil.DLog(TAG, "br char= " +i);
                    }

                    mListener.onResonseBody(ok?1:0, sb.toString());
                } catch (IOException e) {
                    // An error occurred
                    mError = true;
                    mException = new ConnectException(e, 0, 0);
                    // On failure the listener receives 0 with the exception text as the body, and
                    // the caller also throws afterwards.
                    mListener.onResonseBody(0, e.toString());
                } catch(Exception e){
                    mError = true;
                    mException = new ConnectException(e, 0, 0);
                    mListener.onResonseBody(0, e.toString());
                } finally {
                    mFinish = true;
                    if( is != null ) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

        if(mListener != null) {
            mListener.onStart();
        }

        mThread.start();

        // Check cancel
        while (!mFinish) {
            try {
                Thread.sleep(10);
            }catch(InterruptedException e) {
                mCancel = true;
            }
            if (mCancel) {
                if(mListener != null) {
                	mListener.onCancel();
                }
                // A cancel reaches the listener twice: first onCancel, then the body "CANCEL" with
                // result 0.
                mListener.onResonseBody(0, "CANCEL");
                mHttpResponse.setHttpStatusCode(1000);
                break;
            }
        }

        if (mError) throw mException;

        if(mListener != null) {
            mListener.onEnd();
        }

        return mHttpResponse;
    }

    /**
     *
     *  HTTP Response deliver data
     */
    public static class HTTPResponse {
        /** HTTP connect status code */
        private int mHttpStatusCode = 0;

        /** HTTP result response body */
        private String mResponseBody = "";

        /** processing result code */
        private int mResultCode = 0;

        private double mFirmwareVersion;

        public void setmFirmwareVersion(double mFirmwareVersion) {
            this.mFirmwareVersion = mFirmwareVersion;
        }

        public double getmFirmwareVersion() {
            return mFirmwareVersion;
        }

        public void setResponseBody(String responseBody) {
            mResponseBody = responseBody;
        }

        public String getResponseBody() {
            return mResponseBody;
        }

        public void setHttpStatusCode(int statusCode) {
            mHttpStatusCode = statusCode;
        }

        public int getHttpStatusCode() {
            return mHttpStatusCode;
        }

        public void setResultCode(int resultCode) {
            mResultCode = resultCode;
        }

        public int getResultCode() {
            return mResultCode;
        }

        /**
         * Each constant carries its numeric code; e.g. RESULT_CODE_TYPE_99.getValue() returns 99.
         */
        public enum ResultCodeType {
            /** response code 00 */
            RESULT_CODE_TYPE_00(0),

            /** response code 01 */
            RESULT_CODE_TYPE_01(1),

            /** response code 02 */
            RESULT_CODE_TYPE_02(2),

            /** response code 03 */
            RESULT_CODE_TYPE_03(3),

            /** response code 04 */
            RESULT_CODE_TYPE_04(4),

            /** response code 05 */
            RESULT_CODE_TYPE_05(5),

            /** response code 99 */
            RESULT_CODE_TYPE_99(99);

            private int mValue;
            private ResultCodeType(int value) {
                mValue = value;
            }
            public int getValue() {
                return this.mValue;
            }
        }
    }

    /**
     * Respond to Wait
     *
     */
    private static class ResponseWait {
        /**
         * With a 10 ms tick and a 120000 ms limit, the timeout fires on the tick where the count
         * first exceeds the limit, i.e. after 12001 ticks.
         */
        private final static int WAINTING_TICK = 10;
        private final static int WAIT_TIMEOUT = 120 * 1000;
        /**
         * Static, so it is shared by every wait: the task thread stores a failure here and the
         * waiting thread rethrows it when it sees ERROR.
         */
        private static IOException mException;

        private boolean mIsCancel = false;

        /**
         * Counts only the sleep ticks and is never reset, so each ResponseWait serves a single
         * wait; every connect call creates a new one.
         */
        private int mCurrentTime = 0;

        /**
         * Cancel waiting for the response
         */
        public void cancel() {
            mIsCancel = true;
        }

        /**
         * Wait for response
         * @param con HttpURLConnection object
         * @return	HTTP status code
         * @throws SocketTimeoutException
         * @throws IOException
         * @throws ConnectException
         */
        public int responseWaiting(HttpURLConnection con) throws SocketTimeoutException, IOException, ConnectException {
            // Starts the task thread, then polls every tick in this order: task state, error,
            // cancel, timeout. It returns the status code once the task leaves NONE.
            boolean isWaiting = false;
            ResponseWaitingTask task = new ResponseWaitingTask(con);
            task.start();

            // An interrupt also ends the loop after the checks below; the result is then the
            // task's code, which stays 0 if the task has not finished.
            while(!isWaiting) {
                try {
                    Thread.sleep(WAINTING_TICK);
                    // Count elapsed waiting time
                    mCurrentTime += WAINTING_TICK;
                } catch (InterruptedException e) {
                    // If interrupted, get out of the loop
                    isWaiting = true;
                }

                ResponseWaitState responseState = task.getResponseState();
                if(responseState != ResponseWaitState.NONE) {
                    isWaiting = true;
                }

                // A task error takes priority over a pending cancel or timeout on the same tick.
                if(responseState == ResponseWaitState.ERROR) {
                    throw mException;
                }

                if(mIsCancel) {
                    // In connectForUpload this exception reaches the handler for the cancel type;
                    // in the other connect methods, the generic Exception handler wraps it.
                    task.interrupt();
                    LogUtil.DLog(TAG, "cancel request");
                    throw new ConnectException(null, ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue(), 0);

                }

                /* Waited longer than the timeout */
                if(mCurrentTime > WAIT_TIMEOUT) {
                    // The task thread is interrupted before the timeout is reported, which the
                    // upload worker catches as an IOException.
                    task.interrupt();
                    throw new SocketTimeoutException();
                }
            }
            return task.getResponseCode();
        }

        /**
         * Class for response processing at the time of pending
         *
         */
        private static class ResponseWaitingTask extends Thread {
            private HttpURLConnection connection;
            /**
             * Written by the task thread and read by the polling thread; it moves from NONE to
             * SUCCESS or ERROR once.
             */
            private ResponseWaitState state = ResponseWaitState.NONE;
            private int responseCode = 0;

            /**
             * ResponseWaitingTask constructor
             * @param connection HttpURLConnectionオブジェクト
             */
            public ResponseWaitingTask(HttpURLConnection connection) {
                this.connection = connection;
            }

            /**
             * getResponseCode blocks until the status line arrives; its result or failure is
             * recorded in the fields that the polling thread reads.
             */
            @Override
            public void run() {
                try {
                    responseCode = connection.getResponseCode();
                    state = ResponseWaitState.SUCCESS;
                } catch (IOException e) {
                    state = ResponseWaitState.ERROR;
                    mException = e;
                }
            }

            public ResponseWaitState getResponseState() {
                return state;
            }

            public int getResponseCode() {
                return responseCode;
            }
        }

        /**
         * Response waiting state
         */
        public enum ResponseWaitState {
            /**Not completed */
            NONE,

            /**Success */
            SUCCESS,

            /**Error */
            ERROR};
    }
}
