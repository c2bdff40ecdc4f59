/*
 * Downloads a file by GET on a new background thread and saves it as fileName + ".png" in the
 * "Bookmark" image directory, creating that directory if needed. Only a 200 status writes the
 * file. Success and failure are reported through the listener, from the background thread.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

public class HttpImageDownload {

    private HttpURLConnection mConnection;

    //ログのPATH
    private static final String filePath = StorageUtil.getStoragePath(
            StorageUtil.Directory.LOG_FILE);

    private Thread mThread;
    private boolean mFinish;

    private InputStream in;

    private int mConnectTimeout = 1000 * 60 * 10; // 10 mins
    private int mSocketTimeout = 1000 * 60 * 10;  // 10 mins

    private HttpConnectionTask.HttpResponseListener mResponseListener;

    /**
     * 受信文字列のレスポンス
     */
    public static final int HTTP_SUCCESS_RESPONSE = 1000;

    /**
     * エラー時のレスポンス
     */
    public static final int HTTP_ERROR_RESONSE = 1001;

    /**
     * 未更新時のレスポンス
     */
    public static final int HTTP_NOT_MODIFY_RESPONSE = 1002;

    private int currentTime = 0;

    /**
     * Returns at once; the outcome arrives later through onSuccessResponse("", 0) or
     * onErrorResponse(HTTP_ERROR_RESONSE, message, 0).
     */
    public void dowaloadImage(final String url, final HttpConnectionTask.HttpResponseListener listener, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection conn = null;
                    conn = (HttpURLConnection) u.openConnection();
                    HttpURLConnection requestConn = (HttpURLConnection) u.openConnection();
                    requestConn.setConnectTimeout(mConnectTimeout);
                    requestConn.setReadTimeout(mSocketTimeout);
                    requestConn.setRequestMethod("GET");
                    // Redirects are not followed, so a 3xx answer takes the error branch with
                    // "request error".
                    requestConn.setInstanceFollowRedirects(false);
                    requestConn.setDoInput(true);

                   File dirFile = new File(SDStorageUtil.getImageDirPath("Bookmark"));
                   if(!dirFile.exists()){
                       dirFile.mkdirs();
                   }
                    // FileOutputStream replaces any existing file with the same name.
                    File file = new File(dirFile+"/"+fileName+".png");
                    requestConn.connect();
                    if (requestConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = requestConn.getInputStream();
                        InputStream bis = new BufferedInputStream(is);

                        OutputStream os = new FileOutputStream(file);

                        // The body is copied in 128-byte chunks, with a flush after each write.
                        byte[] buffer = new byte[128];
                        int length;
                        while ((length = bis.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                            os.flush();
                        }
                        os.flush();
                        os.close();
                        bis.close();
                        listener.onSuccessResponse("", 0);
                    } else {
                        //failure
                        InputStream is = requestConn.getErrorStream();

                        listener.onErrorResponse(HTTP_ERROR_RESONSE,"request error",0);

                    }
                    requestConn.disconnect();
                }catch (IOException e){
                    // Any IOException from connecting, reading or writing is reported with its
                    // message, as long as a listener was given.
                    if (listener != null) {
                        listener.onErrorResponse(HTTP_ERROR_RESONSE,e.getMessage(),0);
                    }
                }

            }
        }).start();
    }

}
