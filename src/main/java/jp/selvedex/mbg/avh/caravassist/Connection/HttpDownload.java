/*
 * Checks a firmware server for an update that fits the connected head unit, and downloads that
 * update as a set of split files. The check thread fetches a JSON summary and picks the entry
 * whose model number, destination, supported version range and release date (today or earlier) all
 * fit. It then fetches that entry's split config and replies to the client through a Messenger.
 * The download thread runs the same check, saves the firmware and the split list to the database,
 * and fetches each split that is not yet marked complete into filePath, adding the bytes to a
 * shared counter. A main-looper timer broadcasts progress each second, and the result goes out as
 * a broadcast followed by the listener's onEnd.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.Result;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Exception.HttpException;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareCheckResponseModel;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitConfResponseModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitFirmwareModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class HttpDownload {

    private static final String TAG = "HttpDownload";
    /**
     * User-Agent for the summary request and the split-config request; split file requests send
     * USER_AGENT instead.
     */
    public static final String OTA_USER_AGENT = "CarAVAssist/Android";
    public static final String TEST_FIRMWARE_VERSION_URL = "http://10.12.33.58:8080/firmware";
    private static final String TEST_SPLIT_URL = "http://10.12.33.48:8080/splitConf";
    /**
     * Production summary location, used when the test-server preference is off and the model
     * number is neither of the two special-cased ones.
     */
    public static final String FIRMWARE_VERSION_URL = "https://firmware.vendor.example/version/SummaryInfo.json";
    /**
     * Used instead of FIRMWARE_VERSION_URL when SPHelper reports that the test server is on.
     */
    public static final String FIRMWARE_VERSION_TEST_URL = "https://firmware.vendor.example/version/SummaryInfoTest.json";

    /**
     * These two replace the URLs above when the head unit's model number is one of the two values
     * tested in getFirmwareVersionFromServer.
     */
    public static final String FIRMWARE_VERSION_URL_MID_DA_23 = "https://firmware.vendor.example/23midda/version/SummaryInfo.json";
    public static final String FIRMWARE_VERSION_TEST_URL_MID_DA_23 = "https://firmware.vendor.example/23midda/version/SummaryInfoTest.json";

    /**
     * Directory that split files are written to and read back from. It must be set to a non-null
     * path before a download starts, because downloadFiles and startDownload build File objects
     * from it.
     */
    public static String filePath;
    /**
     * Shared by all three request methods; each request overwrites it, so it only ever refers to
     * the most recent connection.
     */
    private HttpURLConnection mConnection = null;
    private Result mResult = null;
    InputStream mIs = null;
    PrintStream mPs = null;
    /**
     * Status code of the most recent split file request; stays -1 until the first one.
     */
    public int mHttpStatusCode = -1;
    private static boolean mIsCancel = false;
    /**
     * Expected total, copied from the chosen summary entry in initDownloadList; it is the
     * denominator of the progress percentage.
     */
    private long mTotalFileSize = 0;
    /**
     * Bytes received so far plus the stored sizes of splits that were already complete. Only
     * startHttpDownloadThread resets it to zero.
     */
    private long mCurrentFileSize = 0;
    /**
     * Per-split results returned by downloadFiles and stored in the database; startDownload skips
     * any split whose stored status equals DOWNLOAD_COMPLETED.
     */
    public static final int DOWNLOAD_COMPLETED = 3;
    public static final int DOWNLOAD_SUSPENDED = 2;
    public static final int DOWNLOAD_DOWNLOADING = 1;
    public static final int DOWNLOAD_ERROR = 4;
    public static final int DOWNLOAD_CRC_CHECK_ERROR = 5;
    public static final int DOWNLOAD_STOP_ERROR = 0;
    public static final int DOWNLOAD_STOP_ERROR_NET_CHANGE = 1;
    public static final int DOWNLOAD_STOP_ERROR_INIT_DOWNLOAD_LIST_EMPTY = 2;
    public static final int DOWNLOAD_STOP_ERROR_CRC_CHECK_ERROR = 3;

    /**
     * Built once when the class loads, so it carries the app version name as it was at that
     * moment.
     */
    private static final String USER_AGENT = "20AVHAPP/" + BaseApplication.getVersionName();

    /***分包下载相关变量***/
    private static final String XML_URL = "http://mapcdn.mapvendor.example/mpdlcdnpio/MapData/sb17g/16avhn/program/1.550000/NAVIPRG_01550000.tar.gz.CNF.xml";
    private static final String root_path = "http://mapcdn.mapvendor.example/mpdlcdnpio/MapData/sb17g/16avhn/program/1.550000/";
    private static final String spiltFileName = "NAVIPRG_01550000.tar.gz.000";
    private static final String url_base = root_path + spiltFileName;
    /**
     * Static and read by the copy loop on each chunk; setting it to DOWNLOAD_STATUS_DOWNLOAD_FAIL
     * from another thread makes the loop throw CancelException.
     */
    public static int mDownloadStatus;
    /**
     * Values for mDownloadStatus; NOT_START is 0, which matches the field's default before any
     * set.
     */
    public static final int DOWNLOAD_STATUS_NOT_START = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOAD_FAIL = 3;
    public static final int DOWNLOAD_STATUS_DOWNLOAD_FAIL_CRC_ERROR = 4;
    /**
     * Cleared at the start of each firmware check and reported to the client as "isNewest" when no
     * update is found.
     */
    public static boolean misHuNewestVersion = false;
    /**
     * Holds the latest result of getFirmwareVersionFromServer (null when nothing matched).
     * initDownloadList later replaces it with the same model after its file fields have been
     * filled from the split config.
     */
    public static FirmwareModel toDownloadFirmware = null;


    /**
     * Created on the main looper for each split that is downloaded; with a duration of
     * Long.MAX_VALUE it ticks every second until it is cancelled.
     */
    private CountDownTimer mCountDownTimer;
    private int mNowProgress;
    private static HttpDownload mInstance;
    /**
     * Both are 60 seconds; SOCKET_TIMEOUT is used as the connect timeout and CONNECTION_TIMEOUT as
     * the read timeout.
     */
    public static final int SOCKET_TIMEOUT = 60 * 1000;
    public static final int CONNECTION_TIMEOUT = 60 * 1000;
    /**
     * Interrupted by stopHttpDownloadThread(int) and by either server request when it returns a
     * status other than 200.
     */
    private HttpDownloadThread mHttpDownloadThread = null;
    private FirmwareCheckThread mFirmwareCheckThread = null;
    private IHttpDownloadCallbackListener mIHttpDownloadCallbackListener;
    public boolean isCounterRunning = false;
    /**
     * Becomes true on the timer's first tick. Every cancel call in this class checks this flag
     * first.
     */
    private boolean mCountDownTimerOnTick = false;

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static HttpDownload getInstance() {
        if (mInstance == null) {
            synchronized (HttpDownload.class) {
                if (mInstance == null) {
                    mInstance = new HttpDownload();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private HttpDownload() {
    }

    /**
     * Each call creates a new thread and replaces the stored reference. The reply is delivered by
     * filling msgSend and sending it through msgFromClient.
     */
    public void startFirmwareCheckThread(Messenger msgFromClient, Message msgSend) {
        mFirmwareCheckThread = new FirmwareCheckThread(msgFromClient, msgSend);
        mFirmwareCheckThread.start();
    }

    /**
     * Must follow startFirmwareCheckThread, because the thread field is null until then.
     */
    public void stopFirmwareCheckThread() {
        mFirmwareCheckThread.interrupt();
    }

    /**
     * Runs one firmware check off the caller's thread and posts the outcome back to the client
     * that asked for it.
     */
    private class FirmwareCheckThread extends Thread {
        Messenger msgFromClient;
        Message msgToClient;

        public FirmwareCheckThread(Messenger msg, Message msgSend) {
            msgFromClient = msg;
            msgToClient = msgSend;
        }

        @Override
        public void run() {
            LogUtil.DLog(TAG, "run start firmware version check: ");

            try {
                // When the head unit has no id, no check runs and no reply is sent to the client.
                String hu_id = BaseApplication.getHu().getHu_id();
                if (hu_id != null) {
                    sendFirmwareVersion();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the reply Bundle. "hasUpdates" is false when there is no matching model or it
         * lacks a split config URL, and "isNewest" is added in that case. Otherwise "hasUpdates"
         * is true and "firmware" carries the model after its file name, CRC and size have been
         * filled in.
         */
        private void sendFirmwareVersion() throws RemoteException {
            Bundle data = new Bundle();
            // Reset before the request, so a value left over from an earlier check is never
            // reported.
            misHuNewestVersion = false;
            FirmwareModel fmwareModel = getFirmwareVersionFromServer(BaseApplication.getHu());
            if (fmwareModel == null || fmwareModel.getSplitConfigUrl() == null) {
                LogUtil.DLog(TAG, "init download list null ");
                if (misHuNewestVersion) {
                    data.putBoolean("isNewest", true);
                } else {
                    data.putBoolean("isNewest", false);
                }
                data.putBoolean("hasUpdates", false);
            } else {
                // The pair's second element is the same FirmwareModel instance passed in, now
                // updated from the split config; the split list itself is not used here.
                FirmwareModel model = (FirmwareModel) getSplitFirmwareModelsByJSON(fmwareModel).second;
                data.putBoolean("hasUpdates", true);
                data.putSerializable("firmware", model);
            }
            msgToClient.setData(data);
            // The client's own Message is reused as the reply; a RemoteException from send is
            // caught and printed in run.
            msgFromClient.send(msgToClient);
        }

    }

    /**
     * The listener must be non-null, because startDownload calls onError or onEnd on it.
     * mCurrentFileSize is reset so that progress starts from zero for this run.
     */
    public void startHttpDownloadThread(IHttpDownloadCallbackListener listener) {
        mIHttpDownloadCallbackListener = listener;
        try {
            mHttpDownloadThread = new HttpDownloadThread();
            mCurrentFileSize = 0;
            mHttpDownloadThread.start();
        } catch (Exception e) {
            LogUtil.ELog(TAG, "startHttpDownloadThread error!");
            LogUtil.ELog(TAG, "startHttpDownloadThread: ", e);
        }
    }

    /**
     * Runs startDownload once on its own thread.
     */
    private class HttpDownloadThread extends Thread {
        @Override
        public void run() {
            startDownload();
        }
    }

    /**
     * Does not interrupt the thread. It only sets the status to FAIL, which the copy loop sees on
     * its next chunk; the loop then throws CancelException, and startDownload turns that into a
     * failure broadcast.
     */
    public void stopHttpDownloadThread() {
        LogUtil.ELog(TAG, "stopHttpDownloadThread: ");
        if (mCountDownTimerOnTick) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
        setDownloadStatus(DOWNLOAD_STATUS_DOWNLOAD_FAIL);
    }

    /**
     * Also interrupts the download thread, which must therefore exist, and at once broadcasts
     * downloadExtraType 2 with status false.
     */
    public void stopHttpDownloadThread(int type) {
        mHttpDownloadThread.interrupt();
        if (mCountDownTimerOnTick) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
        setDownloadStatus(DOWNLOAD_STATUS_DOWNLOAD_FAIL);
        Intent intent = new Intent("jp.selvedex.mbg.avh.caravassist.download");
        intent.putExtra("downloadExtraType", 2);
        intent.putExtra("downloadExtraStatus", false);
        BaseApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Final step of a download run: it records the outcome in mDownloadStatus, stops the progress
     * timer and broadcasts the result. startDownload passes (true, 2) after every split has
     * finished and (false, 3) on the first failure.
     */
    private void sendDownloadResultBroadcast(boolean result, int downloadButton) {
        if (!result) {
            setDownloadStatus(DOWNLOAD_STATUS_DOWNLOAD_FAIL);
        } else {
            setDownloadStatus(DOWNLOAD_STATUS_DOWNLOAD_SUCCESS);
        }
        // Cancelling here stops progress broadcasts from arriving after the result broadcast.
        if (mCountDownTimerOnTick) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
        Intent intent = new Intent("jp.selvedex.mbg.avh.caravassist.download");
        intent.putExtra("downloadExtraType", downloadButton);
        intent.putExtra("downloadExtraStatus", result);
        BaseApplication.getContext().sendBroadcast(intent);
        // Called for both success and failure, so the listener set in startHttpDownloadThread must
        // still be present.
        mIHttpDownloadCallbackListener.onEnd();
    }

    public int getNowProgress() {
        return mNowProgress;
    }

    public void setNowProgress(int nowProgress) {
        mNowProgress = nowProgress;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * Setting DOWNLOAD_STATUS_DOWNLOAD_FAIL here while downloadFiles is copying aborts the copy on
     * the next chunk.
     */
    public void setDownloadStatus(int status) {
        mDownloadStatus = status;
    }

    /**
     * Has three outcomes: null when the database save fails (startDownload broadcasts failure),
     * the split list on success (empty if the split config could not be read), or an empty list
     * when no firmware was chosen (startDownload calls onError).
     */
    private List<SplitFirmwareModel> initDownloadList() {
        List<SplitFirmwareModel> downloadList = new ArrayList<SplitFirmwareModel>();
        FirmwareModel fmModel = toDownloadFirmware;
        if (fmModel != null && fmModel.getSplitConfigUrl() != null) {
            // The total comes from the summary entry. The split config later sets the model's own
            // file size, but mTotalFileSize keeps this first value.
            mTotalFileSize = toDownloadFirmware.getFileSize();

            Pair<List<SplitFirmwareModel>, FirmwareModel> pair = getSplitFirmwareModelsByJSON(toDownloadFirmware);
            List<SplitFirmwareModel> downloadDBList = pair.first;
            toDownloadFirmware = pair.second;

            // The firmware record is saved before any split is fetched, so split status lookups
            // during the download can match on its file name.
            if (!FirmwareDBHelper.getInstance().saveFirmwareToDb(toDownloadFirmware)) {
                LogUtil.DLog(TAG, "saveFirmwareToDb false ");
                return null;
            }

            return downloadDBList;
        } else {
            LogUtil.DLog(TAG, "init download list error ");
        }

        return downloadList;
    }

    /**
     * Synchronized so that calls from the check thread and the download thread run one after the
     * other. The method picks a URL, reads the whole summary body, parses it, and keeps a new
     * model for each entry that passes the filters; if several entries pass, the last one wins. It
     * returns null when nothing matches, on a non-200 status or on any caught exception.
     */
    public synchronized FirmwareModel getFirmwareVersionFromServer(HuInfoModel hu) {
        LogUtil.DLog(TAG, "23MID-DA対応 1.15   getFirmwareVersionFromServer");
        if (hu == null) {
            return null;
        }
        URL url;
        // 1.0 is used when the head unit reports no firmware version. Otherwise a reported "1.15"
        // becomes 1.15 for the range check below.
        double version = 1.0;
        FirmwareModel model = null;
        try {
            // Chooses one of four URLs, first by the test-server preference and then by whether
            // the model number is one of the two special-cased values.
            if (SPHelper.getInstance().getTestServer()) {
                if (hu.getModelNumber() != null && (hu.getModelNumber().equals("KB045") || hu.getModelNumber().equals("KB045D"))) {
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15   FIRMWARE_VERSION_TEST_URL  KB045||KB045D");
                    url = new URL(FIRMWARE_VERSION_TEST_URL_MID_DA_23);
                } else {
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15   FIRMWARE_VERSION_TEST_URL  else");
                    url = new URL(FIRMWARE_VERSION_TEST_URL);
                }
                LogUtil.DLog(TAG, "TestServer ON");

            } else {
                LogUtil.DLog(TAG, "23MID-DA対応 1.15   FIRMWARE_VERSION_URL BaseApplication.getHu() : " + BaseApplication.getHu());
                if (hu.getModelNumber() != null && (hu.getModelNumber().equals("KB045") || hu.getModelNumber().equals("KB045D"))) {
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15   FIRMWARE_VERSION_URL  KB045||KB045D");
                    url = new URL(FIRMWARE_VERSION_URL_MID_DA_23);
                } else {
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15   FIRMWARE_VERSION_URL  else");
                    url = new URL(FIRMWARE_VERSION_URL);
                }
                LogUtil.DLog(TAG, "TestServer Off");
            }

            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setRequestMethod("GET");
            // Only a connect timeout is set for this request; no read timeout is set.
            mConnection.setConnectTimeout(SOCKET_TIMEOUT);
            mConnection.setRequestProperty("User-Agent", OTA_USER_AGENT);
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("charset", "utf-8");
            // getResponseCode sends the request and blocks until the status line arrives.
            int status = mConnection.getResponseCode();
            LogUtil.DLog(TAG, "getFirmwareVersion response code: " + status);
            if (status == HttpURLConnection.HTTP_OK) {
                LogUtil.DLog(TAG, "Hu modelNumber = " + hu.getModelNumber() + " dest =" + hu.getDestination() + " version = " + hu.getFirmwareVersion());
                InputStream is = mConnection.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The body is read in 128-byte chunks until read returns -1, and the whole body is
                // kept in memory before decoding as UTF-8.
                byte[] buffer = new byte[128];
                int len = 0;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                if (hu.getFirmwareVersion() == null) {
                    LogUtil.DLog(TAG, "Hu version null");
                } else {
                    // A version string that is not numeric throws NumberFormatException; the
                    // generic catch logs it, and the method then returns null.
                    version = Double.parseDouble(hu.getFirmwareVersion());
                }
                String modelNumber = hu.getModelNumber();
                String destination = hu.getDestination();
                String json = new String(outStream.toByteArray(), "UTF-8");
                LogUtil.DLog(TAG, "getFirmwareVersion json: " + json);

                FirmwareCheckResponseModel info = JSON.parseObject(json, FirmwareCheckResponseModel.class);
                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so +1 gives the calendar month number; March gives
                // 2 + 1 = 3.
                int currentMonth = c.get(Calendar.MONTH) + 1;
                int currentDay = c.get(Calendar.DAY_OF_MONTH);

                for (FirmwareCheckResponseModel.ModelInfoBean modeInfo : info.getModel_info()) {
                    // Every "&" is removed from the server's target name before comparing; for
                    // example "A&B" becomes "AB".
                    if (modeInfo.getTarget_name().contains("&")) {
                        modeInfo.setTarget_name(modeInfo.getTarget_name().replace("&", ""));
                    }
                    LogUtil.DLog(TAG, "Server modelNumber = " + modeInfo.getTarget_name() + " dest =" + modeInfo.getShipment_name() + " version = " + modeInfo.getVersion());

                    String Release_date = modeInfo.getRelease_date();
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15      modelNumber    :" + modelNumber);
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15      modeInfo.getTarget_name() = " + modeInfo.getTarget_name());

                    LogUtil.DLog(TAG, "23MID-DA対応 1.15      destination    :" + destination);
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15      modeInfo.getShipment_name() = " + modeInfo.getShipment_name());

                    LogUtil.DLog(TAG, "23MID-DA対応 1.15      currentTime  = " + currentYear + "-" + currentMonth + "-" + currentDay);
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15      Release_date = " + Release_date);

                    // Release dates are expected in year-month-day form; an entry whose date
                    // splits into fewer than three parts is skipped by the else branch below.
                    String releaseDateArr[] = Release_date.split("-");
                    // An entry matches only if model number and destination are equal and the head
                    // unit version lies within the inclusive bounds. With bounds 1.0 and 1.2,
                    // version 1.15 matches, while 1.25 and 0.9 do not.
                    if (modelNumber.equals(modeInfo.getTarget_name())
                            && destination.equals(modeInfo.getShipment_name())
                            && (Double.compare(version, modeInfo.getSupport_version_lower()) >= 0 && (Double.compare(version, modeInfo.getSupport_version_upper()) <= 0))) {
                        // only accept firmware whose release date is today or earlier
                        if (releaseDateArr != null && releaseDateArr.length > 2) {
                            // Accepts an earlier year, or an earlier month of the current year, or
                            // the current month when today's day is on or after the release day. A
                            // release on day 10 of this month is accepted from day 10 onward, and
                            // any later date skips the entry.
                            if (currentYear > Integer.parseInt(releaseDateArr[0])) {
                                model = new FirmwareModel();
                            } else if ((currentYear == Integer.parseInt(releaseDateArr[0])) && (currentMonth > Integer.parseInt(releaseDateArr[1]))) {
                                model = new FirmwareModel();
                            } else if ((currentYear == Integer.parseInt(releaseDateArr[0])) && (currentMonth == Integer.parseInt(releaseDateArr[1])) && (currentDay >= Integer.parseInt(releaseDateArr[2]))) {
                                model = new FirmwareModel();
                            } else {
                                continue;
                            }

                        } else {
                            continue;
                        }

                        // The fields are copied from the accepted entry. The notice URL is chosen
                        // by device locale, but the EULA is always the English variant.
                        model.setServiceStatus(modeInfo.getService_status());
                        model.setModelNumber(modelNumber);
                        model.setVersion(modeInfo.getVersion());
                        model.setDestination(destination);

                        model.setSupportVersionLower(modeInfo.getSupport_version_lower());
                        model.setSupportVersionUpper(modeInfo.getSupport_version_upper());
                        model.setFileSize(modeInfo.getFile_size());

                        model.setSplitConfigUrl(modeInfo.getSplit_conf_url());
                        model.setNoticeUrl(getNoticeUrlFromLanguage(modeInfo));
                        model.setEulaUrl(modeInfo.getEula_url().getEulaEnglish());
                        model.setModelName(modeInfo.getModel_name());
                        model.setReleaseDate(modeInfo.getRelease_date());
                        LogUtil.DLog(TAG, "getFirmwareVersion: " + modeInfo.getVersion());
                        LogUtil.DLog(TAG, "23MID-DA対応 1.15 down success : 1");
                    }
                }
            } else {
                // Logged as a timeout for any status other than 200. A download thread is
                // interrupted if one exists, and model stays null.
                LogUtil.DLog(TAG, "getFirmwareVersion TIME_OUT: ");
                if (mHttpDownloadThread != null) {
                    mHttpDownloadThread.interrupt();
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.ELog(TAG, "MalformedURLException: " + e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.ELog(TAG, "IOException: " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "connection exception " + e.getMessage(), e);
        }
        // Assigned on every path, so a failed or empty check also clears the previous choice.
        toDownloadFirmware = model;
        return model;
    }

    /**
     * Maps the default locale's language, and for en, es, pt, fr and zh also its country, to a
     * notice URL field. For example, pt_BR gives the BR field, and pt with any other country gives
     * PT. If the chosen field is null, two fallback chains try other fields in a fixed order. It
     * returns null only when every field it tries is null.
     */
    private String getNoticeUrlFromLanguage(FirmwareCheckResponseModel.ModelInfoBean modeInfo) {
        String noticeUrl = null;
        String languageCode = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        LogUtil.DLog(TAG, "languageCode = " + languageCode + " country = " + country);
        // For en, US and GB get their own fields; any other English country tries US first, then
        // JP.
        if (languageCode.equals("en")) {
            if (Locale.getDefault().getCountry().equals("US")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUS();
            } else if (Locale.getDefault().getCountry().equals("GB")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUK();
            } else {
                if (modeInfo.getNotice_url().getNoticeUS() != null) {
                    noticeUrl = modeInfo.getNotice_url().getNoticeUS();
                } else if (modeInfo.getNotice_url().getNoticeJP() != null) {
                    noticeUrl = modeInfo.getNotice_url().getNoticeJP();
                }
            }

        } else if (languageCode.equals("ru")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeRU();

        } else if (languageCode.equals("es")) {
            if (Locale.getDefault().getCountry().equals("ES")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeES();
            } else if (Locale.getDefault().getCountry().equals("MX")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeMX();
            } else {
                noticeUrl = modeInfo.getNotice_url().getNoticeES();
            }

        } else if (languageCode.equals("pt")) {
            if (Locale.getDefault().getCountry().equals("PT")) {
                noticeUrl = modeInfo.getNotice_url().getNoticePT();
            } else if (Locale.getDefault().getCountry().equals("BR")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeBR();
            } else {
                noticeUrl = modeInfo.getNotice_url().getNoticePT();
            }

        } else if (languageCode.equals("fr")) {
            if (Locale.getDefault().getCountry().equals("FR")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeFR();
            } else if (Locale.getDefault().getCountry().equals("CA")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeCA();
            } else {
                noticeUrl = modeInfo.getNotice_url().getNoticeFR();
            }

        } else if (languageCode.equals("de")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeDE();

        } else if (languageCode.equals("it")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeIT();

        } else if (languageCode.equals("nl")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeNL();

        } else if (languageCode.equals("tr")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeTR();

        } else if (languageCode.equals("zh")) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeCN();
            } else if (Locale.getDefault().getCountry().equals("TW")) {
                noticeUrl = modeInfo.getNotice_url().getNoticeTW();
            } else {
                noticeUrl = modeInfo.getNotice_url().getNoticeCN();
            }

        } else if (languageCode.equals("th")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeTH();

        } else if (languageCode.equals("id")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeID();

        } else if (languageCode.equals("ar")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeAE();

        } else if (languageCode.equals("fa")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeIR();

        } else if (languageCode.equals("he") || languageCode.equals("iw")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeIL();

        } else if (languageCode.equals("ja")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeJP();

        } else if (languageCode.equals("sv")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeSE();

        } else if (languageCode.equals("da")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeDK();

        } else if (languageCode.equals("nb")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeNO();

        } else if (languageCode.equals("pl")) {
            noticeUrl = modeInfo.getNotice_url().getNoticePL();

        } else if (languageCode.equals("el")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeGR();

        } else if (languageCode.equals("fi")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeFI();

        } else if (languageCode.equals("cs")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeCZ();

        } else if (languageCode.equals("hu")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeHU();

        } else if (languageCode.equals("ro")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeRO();

        } else if (languageCode.equals("in")) {
            noticeUrl = modeInfo.getNotice_url().getNoticeID();

        } else {
            if (modeInfo.getNotice_url().getNoticeUS() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUS();
            } else if (modeInfo.getNotice_url().getNoticeUK() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUK();
            } else if (modeInfo.getNotice_url().getNoticeJP() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeJP();
            } else {
                noticeUrl = modeInfo.getNotice_url().getNoticeUS();
            }
        }

        // First fallback, used when the language-specific field was empty: US, then UK, then JP.
        if (noticeUrl == null) {
            if (modeInfo.getNotice_url().getNoticeUS() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUS();
            } else if (modeInfo.getNotice_url().getNoticeUK() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUK();
            } else if (modeInfo.getNotice_url().getNoticeJP() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeJP();
            } else {
                noticeUrl = modeInfo.getNotice_url().getNoticeUS();
            }
        }


        // Last fallback, which walks nearly every field in a fixed order starting with US. Only
        // when all of them are null does it log and leave the result null.
        if (noticeUrl == null) {
            if (modeInfo.getNotice_url().getNoticeUS() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUS();
            } else if (modeInfo.getNotice_url().getNoticeUK() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeUK();
            } else if (modeInfo.getNotice_url().getNoticeRU() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeRU();
            } else if (modeInfo.getNotice_url().getNoticeES() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeES();
            } else if (modeInfo.getNotice_url().getNoticeMX() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeMX();
            } else if (modeInfo.getNotice_url().getNoticePT() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticePT();
            } else if (modeInfo.getNotice_url().getNoticeBR() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeBR();
            } else if (modeInfo.getNotice_url().getNoticeFR() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeFR();
            } else if (modeInfo.getNotice_url().getNoticeCA() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeCA();
            } else if (modeInfo.getNotice_url().getNoticeDE() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeDE();
            } else if (modeInfo.getNotice_url().getNoticeIT() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeIT();
            } else if (modeInfo.getNotice_url().getNoticeNL() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeNL();
            } else if (modeInfo.getNotice_url().getNoticeTR() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeTR();
            } else if (modeInfo.getNotice_url().getNoticeSE() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeSE();

            } else if (modeInfo.getNotice_url().getNoticeDK() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeDK();

            } else if (modeInfo.getNotice_url().getNoticeNO() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeNO();

            } else if (modeInfo.getNotice_url().getNoticePL() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticePL();

            } else if (modeInfo.getNotice_url().getNoticeGR() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeGR();

            } else if (modeInfo.getNotice_url().getNoticeFI() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeFI();

            }  else if (modeInfo.getNotice_url().getNoticeCZ() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeCZ();

            }  else if (modeInfo.getNotice_url().getNoticeHU() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeHU();

            }  else if (modeInfo.getNotice_url().getNoticeRO() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeRO();

            }  else if (modeInfo.getNotice_url().getNoticeCN() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeCN();

            }  else if (modeInfo.getNotice_url().getNoticeTW() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeTW();

            }  else if (modeInfo.getNotice_url().getNoticeTH() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeTH();

            } else if (modeInfo.getNotice_url().getNoticeID() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeID();

            } else if (modeInfo.getNotice_url().getNoticeJP() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeJP();

            } else if (modeInfo.getNotice_url().getNoticeAE() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeAE();

            } else if (modeInfo.getNotice_url().getNoticeIR() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeIR();

            }  else if (modeInfo.getNotice_url().getNoticeIL() != null) {
                noticeUrl = modeInfo.getNotice_url().getNoticeIL();

            } else {
                LogUtil.DLog(TAG, "getNoticeUrlFromLanguage NOTICE_URL: NULL");
            }
        }
        return noticeUrl;
    }

    /**
     * Fetches the split config named by the firmware's split config URL. It fills the firmware's
     * file name, CRC and size, and builds one SplitFirmwareModel per split entry. It returns the
     * list together with the same FirmwareModel instance. On a caught error, the list holds only
     * the entries added before the failure.
     */
    private Pair<List<SplitFirmwareModel>, FirmwareModel> getSplitFirmwareModelsByJSON(FirmwareModel firmwareModel) {
        InputStream is;
        List<SplitFirmwareModel> models = new ArrayList<SplitFirmwareModel>();
        try {
            URL xmlUrl = new URL(firmwareModel.getSplitConfigUrl());
            mConnection = (HttpURLConnection) xmlUrl.openConnection();
            mConnection.setRequestMethod("GET");
            mConnection.setConnectTimeout(SOCKET_TIMEOUT);
            mConnection.setReadTimeout(CONNECTION_TIMEOUT);
            mConnection.setRequestProperty("User-Agent", OTA_USER_AGENT);


            int responseCode = mConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = mConnection.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[128];
                int len = 0;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                String json = new String(outStream.toByteArray(), "UTF-8");
                SplitConfResponseModel config = JSON.parseObject(json, SplitConfResponseModel.class);

                // This local shadows the static root_path constant; each download URL is the
                // config's root path joined to the split name, so root "R/" and name "S" give
                // "R/S".
                String root_path = config.getDOCUMENT().getHEADER().getROOT_PATH();
                firmwareModel.setFileName(config.getDOCUMENT().getFILE().getFILE_NAME());
                firmwareModel.setFileCrc(config.getDOCUMENT().getFILE().getCRC());
                // FILE_SIZE arrives as a string; a non-numeric value throws NumberFormatException,
                // which the last catch logs.
                firmwareModel.setFileSize(Long.parseLong(config.getDOCUMENT().getFILE().getFILE_SIZE()));
                for (SplitConfResponseModel.DOCUMENTBean.FILEBean.SplitFileBean encryptStreamData : config.getDOCUMENT().getFILE().getSplitFile()) {
                    SplitFirmwareModel model = new SplitFirmwareModel();
                    model.setSplitName(encryptStreamData.getSplit_file_name());
                    model.setSerial(encryptStreamData.getSerial());
                    // The total number of splits from the config is copied onto every entry.
                    model.setSplitNumber(Integer.valueOf(config.getDOCUMENT().getFILE().getSPLIT_FILE_NUM()));
                    model.setDownloadUrl(root_path + encryptStreamData.getSplit_file_name());
                    model.setSplitSize(encryptStreamData.getSplit_file_size());
                    model.setSplitCrc(encryptStreamData.getSplit_file_crc());
                    // The firmware file name, together with the serial, is the key startDownload
                    // uses to look up a split's stored status.
                    model.setFirmwareName(firmwareModel.getFileName());
                    models.add(model);
                }
                is.close();
                outStream.close();
            } else {
                LogUtil.DLog(TAG, "getSplitFirmwareModelsByJSON TIME_OUT: ");
                if (mHttpDownloadThread != null) {
                    mHttpDownloadThread.interrupt();
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.ELog(TAG, "MalformedURLException: " + e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.ELog(TAG, "IOException: " + e.getMessage(), e);
        } catch (NullPointerException | NumberFormatException e) {
            LogUtil.ELog(TAG, "Split config parse error: " + e.getMessage(), e);
        }

        // Runs after both success and the caught failures, so the connection is released either
        // way.
        mConnection.disconnect();
        LogUtil.DLog(TAG, "getSplitFirmwareModelsByJSON: " + models.size());
        return new Pair<List<SplitFirmwareModel>, FirmwareModel>(models, firmwareModel);
    }


    /**
     * Runs a full download. It refreshes the firmware check, builds the split list, then handles
     * splits in list order. Splits the database marks complete are skipped, but their size is
     * still counted. The others are downloaded one at a time while a progress timer runs. The
     * first failure broadcasts (false, 3) and ends the run; otherwise (true, 2) is sent after the
     * last split.
     */
    private void startDownload() {
        LogUtil.DLog(TAG, "startDownload: ");
        List<SplitFirmwareModel> downloadList;

        LogUtil.DLog(TAG, "23MID-DA対応 1.15   getFirmwareVersionFromServer  startDownload");
        getFirmwareVersionFromServer(BaseApplication.getHu());

        downloadList = initDownloadList();
        if (downloadList == null) {
            LogUtil.DLog(TAG, "downloadList is null");
            sendDownloadResultBroadcast(false, 3);
            return;
        }
        try {
            // An empty list leads only to onError, with no result broadcast and no onEnd.
            if (downloadList.size() == 0) {
                mIHttpDownloadCallbackListener.onError();
            } else {
                setDownloadStatus(DOWNLOAD_STATUS_DOWNLOADING);
                int downloadStatus = 0;
                for (final SplitFirmwareModel model : downloadList) {
                    // Looking up each split's stored status lets a restarted download skip splits
                    // that were already completed in an earlier run.
                    int currentStatus = FirmwareDBHelper.getInstance().getSplitFirmwareDownloadStatus(model.getSerial(), model.getFirmwareName());
                    if (currentStatus != DOWNLOAD_COMPLETED) {
                        // CountDownTimer needs a thread with a Looper, so it is created on the
                        // main looper. The post returns at once, and the timer may start after
                        // downloadFiles has already begun.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        makeDownloadProgressBroadcast();
                                        mCountDownTimerOnTick = true;
                                    }

                                    @Override
                                    public void onFinish() {
                                        mCountDownTimerOnTick = false;
                                    }
                                };
                                mCountDownTimer.start();
                            }
                        });
                        downloadStatus = downloadFiles(model);

                        LogUtil.DLog(TAG, "download status = " + downloadStatus);
                        if (downloadStatus == DOWNLOAD_COMPLETED) {
                            // The stored size is replaced with the real file length, so a later
                            // run that skips this split adds the true byte count to the progress.
                            model.setSplitSize((int) new File(filePath, model.getSplitName()).length());
                            model.setDownloadStuts(downloadStatus);
                            FirmwareDBHelper.getInstance().saveSplitInfoToDb(model);
                            // Each split's timer is cancelled when that split finishes; the next
                            // split posts a new one.
                            if (mCountDownTimerOnTick) {
                                if (mCountDownTimer != null) {
                                    mCountDownTimer.cancel();
                                }
                            }
                        } else {
                            LogUtil.DLog(TAG, "splitDownloadStatus error = " + downloadStatus);
                            sendDownloadResultBroadcast(false, 3);
                            model.setDownloadStuts(DOWNLOAD_ERROR);
                            return;
                        }
                    } else {
                        // Completed splits count toward progress without any transfer. With a
                        // total of 300 MB and two complete 100 MB splits, progress starts at 66%.
                        mCurrentFileSize += model.getSplitSize();

                        makeDownloadProgressBroadcast();
                    }
                }
                sendDownloadResultBroadcast(true, 2);
            }
        } catch (MalformedURLException e) {
            LogUtil.ELog(TAG, "MalformedURLException error! ", e);
            sendDownloadResultBroadcast(false, 3);
        } catch (IOException e) {
            LogUtil.ELog(TAG, "IOException : " + e.getMessage(), e);
            sendDownloadResultBroadcast(false, 3);
        } catch (CancelException e) {
            LogUtil.ELog(TAG, "CancelException error!");
            sendDownloadResultBroadcast(false, 3);
        } catch (HttpException e) {
            LogUtil.ELog(TAG, "HttpException error!");
            sendDownloadResultBroadcast(false, 3);
        }
    }


    /**
     * Another way to send progress: a plain thread that broadcasts once a second until
     * stopCounterNotifyUIThread clears the flag or the sleep is interrupted.
     */
    private void startCounterNotifyUIThread() {
        Runnable counterThread = new Runnable() {
            @Override
            public void run() {
                isCounterRunning = true;
                while (isCounterRunning) {
                    try {
                        Thread.sleep(1000);
                        makeDownloadProgressBroadcast();
                    } catch (InterruptedException ignored) {
                        LogUtil.DLog(TAG, "thread counter error " + ignored.toString());
                        isCounterRunning = false;
                    }
                }
            }
        };
        new Thread(counterThread).start();
    }

    private void stopCounterNotifyUIThread() {
        isCounterRunning = false;
    }

    /**
     * Sizes are shown in decimal megabytes (1,000,000 bytes) with two decimals, and the percentage
     * is truncated. For 45,600,000 of 120,000,000 bytes, this gives "45.60" and "120.00" and 38%.
     * With a total of 0, the float division gives NaN when nothing has been received, which casts
     * to 0, or Infinity otherwise, which casts to Integer.MAX_VALUE.
     */
    private void makeDownloadProgressBroadcast() {
        float total_size = (float) mTotalFileSize / (1000 * 1000);
        float f_curr_size = (float) mCurrentFileSize / (1000 * 1000);

        DecimalFormat decimalFormat = new DecimalFormat("##0.00");

        String tot_file_size = decimalFormat.format(total_size);
        String cur_file_size = decimalFormat.format(f_curr_size);
        Intent intent = new Intent("jp.selvedex.mbg.avh.caravassist.download");
        mNowProgress = (int) (((float) mCurrentFileSize / (float) mTotalFileSize) * 100);
        LogUtil.DLog(TAG, "progress : "  + mNowProgress);
        intent.putExtra("downloadProgress", mNowProgress);
        intent.putExtra("downloadExtraType", 1);
        // The R.string.mb format is applied to each size, and the two results are joined as
        // "current/total".
        intent.putExtra("downloadProgressMsg", String.format(BaseApplication.getContext().getResources().getString(R.string.mb), cur_file_size) + "/" + String.format(BaseApplication.getContext().getResources().getString(R.string.mb), tot_file_size));
        BaseApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Downloads one split. On status 200 it streams the body into filePath under the split's name
     * in 128-byte chunks, adding each chunk's length to mCurrentFileSize, and returns
     * DOWNLOAD_COMPLETED. It returns DOWNLOAD_ERROR if the directory or file cannot be created. It
     * throws CancelException when the status becomes FAIL, IOException on a read or write failure,
     * and HttpException for any other status.
     */
    private int downloadFiles(SplitFirmwareModel model) throws IOException, CancelException, HttpException {

        URL fileUrl = new URL(model.getDownloadUrl());
        mConnection = (HttpURLConnection) fileUrl.openConnection();

        mConnection.setRequestMethod("GET");
        mConnection.setConnectTimeout(SOCKET_TIMEOUT);
        mConnection.setReadTimeout(CONNECTION_TIMEOUT);
        mConnection.setDoInput(true);
        mConnection.setRequestProperty("User-Agent", USER_AGENT);
        mConnection.connect();
        OutputStream output;
        mHttpStatusCode = mConnection.getResponseCode();
        if (mHttpStatusCode == HttpURLConnection.HTTP_OK) {
            mIs = mConnection.getInputStream();
            InputStream bis = new BufferedInputStream(mIs);

            File path = new File(filePath);
            // mkdirs also creates any missing parent directories; false means the directory still
            // does not exist.
            if (!path.exists()) {
                boolean createResult = path.mkdirs();
                if (!createResult) {
                    LogUtil.DLog(TAG, "path.mkdirs() error");
                    return DOWNLOAD_ERROR;
                }
            }
            File dst;
            try {
                dst = new File(path + File.separator + model.getSplitName());
            } catch (Exception e) {
                LogUtil.DLog(TAG, "~~~~new dst error:" + e.toString());
                return DOWNLOAD_ERROR;
            }
            try {
                // FileOutputStream truncates an existing file, so a split that was partly written
                // before is fetched again from its first byte.
                output = new FileOutputStream(dst);
            } catch (FileNotFoundException e) {
                LogUtil.DLog(TAG, "~~~~new FileOutputStream error:" + e.toString());
                return DOWNLOAD_ERROR;
            }

            int len = -1;
            byte[] b = new byte[128];
            try {
                while ((len = bis.read(b)) != -1) {
                    // Checked once per chunk, so a stop takes effect after at most one more
                    // 128-byte read. The streams and connection are closed before throwing.
                    if (mDownloadStatus == DOWNLOAD_STATUS_DOWNLOAD_FAIL) {
                        output.close();
                        bis.close();
                        mConnection.disconnect();
                        throw new CancelException("download stopped");
                    }
                    // Counted before the write, and read by the timer's main-thread tick to report
                    // progress.
                    mCurrentFileSize += len;
                    try {
                        output.write(b, 0, len);
                        output.flush();
                    } catch (IOException e) {
                        LogUtil.DLog(TAG, "~~~~output.write error" + e.toString());
                        throw e;
                    }
                }
            } catch (IOException e) {
                LogUtil.ELog(TAG, "===write file failed because IOException occurred  " + e.getMessage(), e);
                output.close();
                bis.close();
                throw e;
            }
            // A failure while closing is only logged; the split is still reported as completed.
            try {
                output.flush();
                output.close();
                bis.close();
            } catch (IOException e) {
                LogUtil.DLog(TAG, "~~~~output.close error" + e.toString());
            }
            mConnection.disconnect();
            return DOWNLOAD_COMPLETED;
        }


        // For a non-200 status, the error body, if any, is read only for the log, and then an
        // HttpException carrying the status code is thrown.
        mIs = mConnection.getErrorStream();
        if (mIs != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mIs));
            StringBuffer buffer = new StringBuffer();
            String str = "";
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            String mResponse = buffer.toString();
            LogUtil.ELog(TAG, "downloadFiles error mResponse:" + mResponse);
        }
        throw new HttpException(new Exception(), mHttpStatusCode);
    }

    /**
     * Thrown by the copy loop when a stop is requested; startDownload catches it and broadcasts
     * failure.
     */
    private class CancelException extends Exception {
        public CancelException() {
        }

        public CancelException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns false only when the path does not exist and mkdirs fails to create it; a path that
     * already exists returns true whatever kind of entry it is.
     */
    private boolean checkPathVisible(String path) {
        boolean ret = true;
        File file = new File(path);
        if (!file.exists()) {
            boolean createResult = file.mkdirs();
            if (!createResult) {
                LogUtil.DLog(TAG, "path.mkdirs() error");
                ret = false;
            }
        }
        return ret;
    }

}
