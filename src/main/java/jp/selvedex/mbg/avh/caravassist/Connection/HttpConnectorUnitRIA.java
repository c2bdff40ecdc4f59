/*
 * Sends HTTP POST requests over the first Wi-Fi network found and hands back the status code and
 * response text. Each public connect method creates a fresh HTTPResponse and starts a worker
 * thread. That thread opens the connection through getWifiNetwork, sets headers and timeouts, and
 * waits for the status code through ResponseWait, which calls getResponseCode on a third thread
 * and polls it every 10 ms. The calling thread blocks in its own 10 ms loop until the worker sets
 * mFinish or a cancel is seen. Failures are stored in mError and the static mException by the
 * worker and rethrown on the calling thread. mCancel and mFinish are only ever set to true, so
 * each instance carries the state of one request.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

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

public class HttpConnectorUnitRIA {

    /**
     * RES_OK and RES_ERROR are the flag passed as the first argument of onResonseBody in
     * connectUnitForMultipleResponseRIA; RES_OK is used only for status 200.
     */
    public static final int RES_OK = 1;
    public static final int RES_ERROR = 0;

    private static final String TAG = HttpConnectorUnitRIA.class.getSimpleName();
    private static final boolean IS_TIME_MEASURE = false;

    /**
     * Static, so it is shared by every instance. Worker threads store their failure here, and the
     * calling thread throws it when mError is set.
     */
    private static ConnectException mException;

    // 会話スレッド
    private Thread mThread = null;
    // ↓非同期処理
    ResponseWait mResultWaitingTask;
    // キャンセルフラグ（TRUE：キャンセル要求あり、FALSE：キャンセル要求なし）
    private boolean mCancel = false;
    // エラー発生フラグ（TRUE：エラー発生、FALSE：エラー未発生）
    private boolean mError = false;
    /**
     * Set to true in each worker's finally block and polled by the calling thread; nothing sets it
     * back to false.
     */
    private boolean mFinish = false;
    // ↓リクエスト情報
    private String mMethod = "POST";

    /**
     * Both timeouts are 1000 * 60 * 10 = 600000 ms and are applied to every connection this class
     * opens.
     */
    private int mConnectTimeout = 1000 * 60 * 10; // 10 mins
    private int mSocketTimeout = 1000 * 60 * 10;  // 10 mins

    // 各レスポンス結果の通知先
    private IHttpCallbackListener mListener = null;

    /**
     * Replaced at the start of each connect method; the worker writes the status and body into it,
     * and the caller returns it.
     */
    private HTTPResponse mHttpResponse;

    // ユーザーエージェント
    private static String USER_AGENT = "20AVHAPP/" + BaseApplication.getVersionName();

    private String mUrl = "";

    private long mStartTime = 0;
    private long mEndTime = 0;

    public HttpConnectorUnitRIA(String url, IHttpCallbackListener listener)
            throws ConnectException {
        if (url.startsWith("http://")
            || url.startsWith("https://")) {
            mUrl = url;
        } else {
            throw new ConnectException(new MalformedURLException("Invalid protocol:" + url),
                    0,0);
        }

        mListener = listener;
    }

    /**
     * The flag is read by the caller's poll loop and the upload loop. If a ResponseWait already
     * exists, it is also cancelled, so a pending responseWaiting throws a CANNEL_REQUEST
     * ConnectException within about one 10 ms tick.
     */
    public void cancel() {
        mCancel = true;
        LogUtil.DLog(TAG, "set mCancel true1");
        if (mResultWaitingTask != null) {
            mResultWaitingTask.cancel();
        }
    }

    /**
     * Sends the file at filePath as the POST body and blocks until the upload ends, is cancelled,
     * or fails. It returns the response on success and throws the stored ConnectException when
     * mError is set.
     */
    public HTTPResponse connectRIAForUpload(final String filePath) throws ConnectException {

        mHttpResponse = new HTTPResponse();

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This return happens before the try block, so finally does not run and mFinish
                // stays false; the caller then leaves its loop through its own mCancel check.
                if (mCancel) {
                    return;
                }

                DataOutputStream os = null;
                HttpURLConnection conn = null;
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(filePath);
                    URL url = new URL(mUrl);
                    // 検証用：接続先URLの差し替え
                    URL requestUrl = HttpTestActivity.isDataTransferCheck
                            ? new URL(HttpTestActivity.inputUrlError3) : url;

                    // If no suitable Wi-Fi network exists, getWifiNetwork returns null and this
                    // call throws NullPointerException. The generic Exception branch turns it into
                    // a ConnectException with codes 0, 0.
                    conn = (HttpURLConnection) getWifiNetwork().openConnection(requestUrl);

                    // 通信接続設定
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod(mMethod);
                    // When the test flag is on, the next line replaces this value, because
                    // setRequestProperty overwrites an existing header of the same name.
                    conn.setRequestProperty("Content-Type", "application/zip");
                    if (HttpTestActivity.isDataTransferCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError3);
                    }
                    conn.setRequestProperty("User-Agent", USER_AGENT);
                    conn.setConnectTimeout(mConnectTimeout);
                    conn.setReadTimeout(mSocketTimeout);

                    // ファイルを最大10240バイトずつ送信する
                    os = new DataOutputStream(conn.getOutputStream());
                    // The size is taken from what the stream reports as available, capped at
                    // 10240. A 3000-byte file gives a 3000-byte buffer, and a 25000-byte file
                    // gives a 10240-byte buffer.
                    int bufferSize = Math.min(fis.available(), 10240);
                    byte[] buffer = new byte[bufferSize];
                    // bufferSize is recomputed after each chunk. For 25000 bytes the reads are
                    // 10240, 10240 and 4520. After that available is 0, a zero-length read returns
                    // 0, and the loop ends. An empty file writes no body at all.
                    for (int read = fis.read(buffer, 0, bufferSize); read > 0 && !mCancel;
                         read = fis.read(buffer, 0, bufferSize)) {
                        os.write(buffer, 0, read);
                        os.flush();
                        bufferSize = Math.min(fis.available(), 10240);
                    }

                    // A cancel that arrives during the upload closes both streams and throws a
                    // ConnectException with error type -1, which the ConnectException branch below
                    // handles.
                    if (mCancel) {
                        os.flush();
                        os.close();
                        fis.close();
                        throw new ConnectException(null, -1, 0);
                    }

                    // The field is assigned before waiting so that cancel() can reach this
                    // ResponseWait while the wait is blocked.
                    mResultWaitingTask = new ResponseWait();
                    int status = mResultWaitingTask.responseWaiting(conn);

                    mHttpResponse.setHttpStatusCode(status);
                    InputStream is;
                    // Only status 200 reads the normal input stream; every other status reads the
                    // error stream.
                    if (mHttpResponse.getHttpStatusCode() == 200) {
                        is = conn.getInputStream();
                    } else {
                        is = conn.getErrorStream();
                    }
                    // The response is decoded as UTF-8, and readLine drops the line breaks, so
                    // lines are joined with no separator.
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String oneData;
                    while ((oneData = br.readLine()) != null) {
                        stringBuilder.append(oneData);
                    }
                    String content = stringBuilder.toString();
                    LogUtil.DLog(TAG, "connectForUpload content ==== " + content);
                    mHttpResponse.setResponseBody(content);

                    os.flush();
                    os.close();
                    fis.close();
                } catch (ConnectException e) {
                    LogUtil.DLog(TAG, "cancel upload Task");
                    // The listener is notified only when the exception's type equals
                    // CANNEL_REQUEST; in every case the run is marked as failed and the streams
                    // are closed.
                    if (e.getErrorType() == ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue()) {
                        mListener.onCancel();
                        mCancel = true;
                    }
                    mError = true;
                    close(os, fis);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.DLog(TAG, e.getMessage());
                    if (conn != null) {
                        LogUtil.DLog(TAG, "timeout ===== " + conn.getConnectTimeout());
                    }
                    mError = true;
                    mException = new ConnectException(e, 0, 0);
                    close(os, fis);
                } catch (Exception e) {
                    mError = true;
                    mException = new ConnectException(e, 0, 0);
                    close(os, fis);
                } finally {
                    // Runs on every exit from the try block, so the caller's poll loop can end.
                    mFinish = true;
                }
            }
        });

        mThread.start();
        // Polls every 10 ms. An interrupt of the calling thread is treated the same as a call to
        // cancel().
        while (!mFinish) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LogUtil.DLog(TAG, "catch interrupt");
                mCancel = true;
            }
            // タスク停止フラグが立っている場合（キャンセル）
            if (mCancel) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                LogUtil.DLog(TAG, "cancel upload task");
                mError = true;
                mException = new ConnectException(null,
                        ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue(), 0);
                mHttpResponse.setHttpStatusCode(Constant.CONNECTION_CANCEL);
                break;
            }
        }
        if (mError) {
            throw mException;
        }

        // onEnd is reached only when no error was recorded.
        if (mListener != null) {
            mListener.onEnd();
        }
        return mHttpResponse;
    }

    /**
     * Same threading and cancel scheme as the upload method, but it sends no body. The response
     * text goes into the returned HTTPResponse, and the listener also receives onStart.
     */
    public HTTPResponse connectRIAUnit() throws ConnectException {

        mHttpResponse = new HTTPResponse();

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCancel) {
                    return;
                }

                InputStream is = null;

                try {
                    URL url = new URL(mUrl);

                    HttpURLConnection conn = (HttpURLConnection) getWifiNetwork().openConnection(url);

                    // 通信接続設定
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod(mMethod);
                    conn.setConnectTimeout(mConnectTimeout);
                    conn.setReadTimeout(mSocketTimeout);
                    // Each enabled test flag overwrites the Content-Type again, so when several
                    // flags are set, the last one checked wins.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//
                    if (HttpTestActivity.isDataVersionCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError1);//
                    }
                    if (HttpTestActivity.isDataVersionDetailCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError2);//
                    }
                    if (HttpTestActivity.isDataTransferEndCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError4);//
                    }
                    if (HttpTestActivity.isVersionCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError5);//
                    }
                    conn.setRequestProperty("User-Agent", USER_AGENT);

                    conn.connect();

                    // 接続コマンドの結果待ち
                    if (mCancel) {
                        return;
                    }

                    mResultWaitingTask = new ResponseWait();
                    int status = mResultWaitingTask.responseWaiting(conn);

                    mHttpResponse.setHttpStatusCode(status);
                    if (mHttpResponse.getHttpStatusCode() == 200) {
                        is = conn.getInputStream();
                    } else {
                        is = conn.getErrorStream();
                    }

                    // Decoded as UTF-8. Each line is logged, and the lines are joined without line
                    // breaks.
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String oneData = new String();

                    while ((oneData = br.readLine()) != null) {
                        LogUtil.DLog(TAG, "connectUnit content ==== " + oneData);
                        stringBuilder.append(oneData);
                    }
                    String content = stringBuilder.toString();
                    mHttpResponse.setResponseBody(content);

                } catch (IOException e) {
                    mError = true;
                    mException = new ConnectException(e,
                            0,
                            0);
                } catch (Exception e) {
                    mError = true;
                    mException = new ConnectException(e, 0,0);
                } finally {
                    // Setting mFinish before the stream is closed lets the caller continue while
                    // the close is still running.
                    mFinish = true;
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            //do nothing
                        }
                    }
                }
            }
        });

        // onStart is delivered on the calling thread, before the worker starts.
        if (mListener != null) {
            mListener.onStart();
        }
        mThread.start();
        while (!mFinish) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                mCancel = true;
            }
            // タスク停止フラグが立っている場合（キャンセル）
            if (mCancel) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                // Unlike the upload method, cancel here does not set mError. Unless the worker has
                // already failed, the caller goes on to onEnd and returns the response with status
                // 1000.
                mHttpResponse.setHttpStatusCode(Constant.CONNECTION_CANCEL);
                break;
            }
        }
        if (mError) {
            throw mException;
        }

        if (mListener != null) {
            mListener.onEnd();
        }
        return mHttpResponse;
    }

    /**
     * Like connectRIAUnit, but the body is delivered to the listener through onResonseBody on the
     * worker thread, with RES_OK or RES_ERROR, instead of being stored in the response.
     */
    public HTTPResponse connectUnitForMultipleResponseRIA() throws ConnectException {

        mHttpResponse = new HTTPResponse();

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCancel) {
                    return;
                }

                InputStream is = null;

                try {
                    URL url = new URL(mUrl);
                    HttpURLConnection conn = (HttpURLConnection) getWifiNetwork().openConnection(url);

                    // 通信接続設定
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod(mMethod);
                    conn.setConnectTimeout(mConnectTimeout);
                    conn.setReadTimeout(mSocketTimeout);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (HttpTestActivity.isDataVersionCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError1);//
                    }
                    if (HttpTestActivity.isDataVersionDetailCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError2);//
                    }
                    if (HttpTestActivity.isDataTransferEndCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError4);//
                    }
                    if (HttpTestActivity.isVersionCheck) {
                        conn.setRequestProperty("Content-Type",HttpTestActivity.inputContentError5);//
                    }
                    conn.setRequestProperty("User-Agent", USER_AGENT);

                    conn.connect();

                    // 接続コマンドの結果待ち
                    if (mCancel) {
                        return;
                    }

                    mResultWaitingTask = new ResponseWait();
                    int status = mResultWaitingTask.responseWaiting(conn);

                    mHttpResponse.setHttpStatusCode(status);

                    // The flag starts as RES_ERROR and becomes RES_OK only for status 200; for any
                    // other status, the error-stream text is passed with RES_ERROR.
                    int errFlg = RES_ERROR;
                    if (mHttpResponse.getHttpStatusCode() == 200) {
                        is = conn.getInputStream();
                        errFlg = RES_OK;
                    } else {
                        is = conn.getErrorStream();
                    }

                    int char_code;
                    // No charset is given, so the platform default is used. The body is read one
                    // char at a time, and each char code is logged.
                    InputStreamReader in = new InputStreamReader(is);

                    StringBuilder stringBuilder = new StringBuilder();
                    while( (char_code = in.read()) != -1) {
                        // 文字列連結、出力結果
                        stringBuilder.append((char) char_code);
                        LogUtil.DLog(TAG,"br char= "+char_code);
                    }

                    mListener.onResonseBody(errFlg,stringBuilder.toString());
                } catch (IOException e) {
                    mError = true;
                    mException = new ConnectException(e, 0,0);
                    // On failure, the listener receives RES_ERROR with the exception's toString()
                    // as the body text.
                    mListener.onResonseBody(RES_ERROR,e.toString());
                } catch (Exception e) {
                    mError = true;
                    mException = new ConnectException(e, 0,0);
                    mListener.onResonseBody(RES_ERROR,e.toString());
                } finally {
                    mFinish = true;
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            //don't anything
                        }
                    }
                }
            }
        });

        if (mListener != null) {
            mListener.onStart();
        }
        mThread.start();
        while (!mFinish) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                mCancel = true;
            }
            // タスク停止フラグが立っている場合（キャンセル）
            if (mCancel) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                // A cancel sends the listener both onCancel and a RES_ERROR body of "CANCEL".
                mListener.onResonseBody(RES_ERROR,"CANCEL");
                mHttpResponse.setHttpStatusCode(Constant.CONNECTION_CANCEL);
                break;
            }

        }
        if (mError) {
            throw mException;
        }

        if (mListener != null) {
            mListener.onEnd();
        }

        return mHttpResponse;
    }


    /**
     * A checked exception with an optional detail message.
     */
    public static class CancelException extends Exception {

        public CancelException() {
        }

        public CancelException(String detailMessage) {
            super(detailMessage);
        }

    }

    /**
     * HTTPレスポンスの結果をまとめたクラス.
     */
    public static class HTTPResponse extends HttpConnectorUnit.HTTPResponse {

        /**
         * Each constant carries the int given in its declaration, returned by getValue: 0 to 5,
         * and 99 for RESULT_CODE_TYPE_99.
         */
        public enum ResultCodeType {
            RESULT_CODE_TYPE_00(0x00),
            RESULT_CODE_TYPE_01(0x01),
            RESULT_CODE_TYPE_02(0x02),
            RESULT_CODE_TYPE_03(0x03),
            RESULT_CODE_TYPE_04(0x04),
            RESULT_CODE_TYPE_05(0x05),
            RESULT_CODE_TYPE_99(99);

            private int mValue;

            private ResultCodeType(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }
        }
        /**
         * HTTPステータスコード.基本的には.setHttpStatusCode(int code)またはgetHttpStatusCode()
         */
        private int mHttpStatusCode = 0;

        /**
         * レスポンスが文字列データの場合、文字列データをセットされている.
         */
        private String mResponseBody = "";

        /**
         * 実会話の際、車載器リターンコードをセットされている.
         */
        private int mResultCode = 0;

        /**
         * 車載器のバージョン
         */
        private double mFirmwareVersion;


        /**
         * バージョンをセットする
         * @param model バージョン
         */
        @Override
        public void setmFirmwareVersion(double model) {
            mFirmwareVersion = model;
        }


        /**
         * バージョンを取得する
         * @return バージョン
         */
        @Override
        public double getmFirmwareVersion() {
            return mFirmwareVersion;
        }

        @Override
        public void setResponseBody(String body) {
            mResponseBody = body;
        }

        @Override
        public String getResponseBody() {
            return mResponseBody;
        }

        @Override
        public void setHttpStatusCode(int httpstatuscode) {
            mHttpStatusCode = httpstatuscode;

        }

        @Override
        public int getHttpStatusCode() {
            return mHttpStatusCode;
        }

        @Override
        public void setResultCode(int resultCode) {
            mResultCode = resultCode;
        }

        @Override
        public int getResultCode() {
            return mResultCode;
        }
    }


    /**
     * 接続関連（キャンセル）のためのステータスをまとめたクラス.
     */
    public class Constant {
        /**
         * 接続状態：キャンセル
         */
        public static final int CONNECTION_CANCEL = 1000;

        /**
         * 接続状態：接続エラー(ネットワークエラー・タイムアウトエラーなど)
         */
        public static final int CONNECTION_ERROR = 1001;

        /**
         * SSLErrorを許可するか否かの設定
         */
        public static final boolean ALLOW_SSL_ERROR = false;

    }

    /**
     * Closes the output stream, then the file stream. Any IOException is only printed, not
     * rethrown.
     */
    private void close(DataOutputStream os, FileInputStream fis) {
        try {
            if (os != null) {
                os.close();
            }
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first network, in getAllNetworks order, that has Wi-Fi transport and lacks the
     * Wi-Fi P2P capability. Networks whose capabilities are null are skipped, and the result is
     * null when nothing matches.
     */
    public Network getWifiNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networkList = connMgr.getAllNetworks();
        Network wifi_nw = null;
        for (Network network : networkList) {
            NetworkCapabilities networkCapabilities =
                    connMgr.getNetworkCapabilities(network);
            if(networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
                    wifi_nw = network;
                    break;
                }
            }
        }
        return wifi_nw;
    }

    /**
     * Runs the blocking getResponseCode on a helper thread so the wait can be cancelled and capped
     * by its own timeout.
     */
    private static class ResponseWait {

        public static enum ResponseWaitState {
            /**
             * レスポンス未受信
             */
            NONE,
            /**
             * 正しくレスポンスを受信した
             */
            SUCCESS,
            /**
             * エラーを受信した
             */
            ERROR
        }

        /**
         * タイムアウト時間。これ以上Responseを待ち続けることはない
         */
        private final static int WAIT_TIMEOUT = 1000 * 20 * 6;
        /**
         * ステータスチェックの間隔
         */
        private final static int WAINTING_TICK = 10;

        /**
         * waitが呼び出されてからの経過時間
         */
        private int mCurrentTime = 0;
        /**
         * キャンセルされたか否かを保持
         */
        private boolean mIsCancel = false;

        public ResponseWait() {
        }

        /**
         * Responceの待ち受けをキャンセルする
         */
        public void cancel() {
            mIsCancel = true;
        }

        /** Responseの待ち受けを開始する */
        public int responseWaiting(HttpURLConnection conn) throws SocketTimeoutException,
                IOException, ConnectException {
            // Each tick checks, in this order: whether a response arrived, whether an error
            // arrived, cancel, then timeout. A cancel seen in the same tick as a success still
            // throws. mCurrentTime counts only nominal sleep time: WAIT_TIMEOUT is 120000 ms, so
            // the timeout fires after 12001 ticks, when mCurrentTime reaches 120010. If the sleep
            // is interrupted, the loop ends and the current response code is returned, which is 0
            // if none arrived.
            ResponseWaitingTask task = new ResponseWaitingTask(conn);
            task.start();
            boolean loop = false;
            while (!loop) {
                try {
                    Thread.sleep(WAINTING_TICK);
                    mCurrentTime += WAINTING_TICK;
                } catch (InterruptedException e) {
                    // if interrupted, stop waiting.
                    loop = true;
                }
                ResponseWaitState responseState = task.getResponseState();
                // check if response occur?
                if (responseState != ResponseWaitState.NONE) {
                    loop = true;
                }
                // check if error occur?
                if (responseState == ResponseWaitState.ERROR) {
                    // Throws the static IOException stored by the helper thread.
                    throw mException;
                }
                // wauting cancelled?
                if (mIsCancel) {
                    task.interrupt();
                    LogUtil.DLog(TAG, "cancel request");
                    throw new ConnectException(null,
                            ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue(),0);
                }
                // check timeout
                if (mCurrentTime > WAIT_TIMEOUT) {
                    task.interrupt();
                    throw new SocketTimeoutException();
                }
            }

            // return response
            return task.getResponseCode();
        }

        /**
         * Static, written by the helper thread when getResponseCode fails, and read by
         * responseWaiting.
         */
        private static IOException mException;

        /**
         * 実際にResponseを待ち受けるタスク. interruptで処理を停止できる
         */
        private static class ResponseWaitingTask extends Thread {
            private HttpURLConnection mmConnection;
            /**
             * Written by the helper thread and read by the waiting thread on each tick.
             */
            private ResponseWaitState mmState = ResponseWaitState.NONE;
            private int mmResponseCode = 0;

            public ResponseWaitingTask(HttpURLConnection conn) {
                mmConnection = conn;
            }

            @Override
            public void run() {
                try {
                    // Blocks until the server's status line is read or the connection's read
                    // timeout expires.
                    mmResponseCode = mmConnection.getResponseCode();
                    mmState = ResponseWaitState.SUCCESS;
                } catch (IOException e) {
                    mmState = ResponseWaitState.ERROR;
                    mException = e;
                }
            }

            public ResponseWaitState getResponseState() {
                return mmState;
            }

            public int getResponseCode() {
                return mmResponseCode;
            }
        }
    }




}
