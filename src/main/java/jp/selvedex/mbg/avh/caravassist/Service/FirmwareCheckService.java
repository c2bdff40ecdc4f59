/*
 * Runs firmware checks for the HU records held by HuDBHelper and reports the results to bound
 * clients and through notifications. A check can start in three ways: from onStartCommand, from a
 * main-thread Runnable that reposts itself every GAP, or from a bound client's MSG_FROM_CLIENT
 * message. Each check runs on a new FirmwareThread, so network calls stay off the main thread. The
 * thread counts HUs whose offered firmware is not on the notify block list and fills in the
 * split-config file details. It then replies to the client if there is one, and notifies when the
 * app is in background. The service fields toUpdate, hu_ID and mHuHasUpdate are shared by every
 * thread it starts.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.StrongService;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpDownload;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitConfResponseModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SystemInfoUtil;

public class FirmwareCheckService extends Service {

    private static final String TAG = FirmwareCheckService.class.getSimpleName();
    /**
     * Message codes for the Messenger exchange: clients send MSG_FROM_CLIENT, and the reply is the
     * same message with what changed to MSG_FROM_SERVICE.
     */
    public static final int MSG_FROM_CLIENT = 1;
    public static final int MSG_FROM_SERVICE = 2;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, used as the delay between
     * scheduled task runs.
     */
    private static final long GAP = 24*60*60*1000;
    /**
     * Number of HUs found by the latest check whose firmware is not blocked from notification; it
     * is reset to 0 at the start of each FirmwareThread run.
     */
    private int toUpdate = 0;
    /**
     * Last "huid" received from a client; it stays set for later periodic checks until another
     * message overwrites it.
     */
    private String hu_ID;
    /**
     * Last HU counted in toUpdate, read by the single-update notification and cleared after that
     * notification is posted.
     */
    private HuInfoModel mHuHasUpdate;

    /**
     * Binder interface for clients; every message overwrites hu_ID with its "huid" extra, which
     * becomes null when the extra is absent, before the message type is checked.
     */
    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Copy of the incoming message, so the reply keeps the client's own fields, while the
            // worker thread replaces its data bundle.
            Message msgToClient = Message.obtain(msg);
            Bundle bundle = msg.getData();
            FirmwareCheckService.this.hu_ID = bundle.getString("huid");
            switch (msg.what) {
                case MSG_FROM_CLIENT:
                    LogUtil.DLog(TAG, "handleMessage get msg : ");
                    msgToClient.what = MSG_FROM_SERVICE;
                    LogUtil.DLog(TAG, "handleMessage: " + msg.replyTo.toString());
                    // The worker replies through msg.replyTo, so a client must set replyTo or the
                    // handler fails when it logs replyTo.
                    FirmwareThread thread = new FirmwareThread(msg.replyTo,msgToClient);
                    thread.start();
                    break;
            }
            super.handleMessage(msg);
        }
    });
    /**
     * Created while the service is constructed, so task runs on the main thread and only starts
     * threads there.
     */
    private Handler mHandler = new Handler();
    /**
     * Periodic check; the network work is left to FirmwareThread.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            LogUtil.DLog(TAG, "run task: ");
            // Reposting first keeps the daily chain alive even when the check below is skipped.
            mHandler.postDelayed(this, GAP);
            // SPHelper enforces the 24-hour spacing across restarts; setFirmwareCheckDate24
            // records the run so the next call within a day is skipped.
            if (SPHelper.getInstance().isFirmwareCheckOver24H()) {
                FirmwareThread thread = new FirmwareThread();
                thread.start();
                SPHelper.getInstance().setFirmwareCheckDate24();
            }
        }
    };

    /**
     * Name of the companion process checked by keepServiceP, such as "a.b:protect" for package
     * "a.b".
     */
    private static final String PROCESS_NAME = BaseApplication.getContext().getPackageName() + ":protect";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From Android O a started background service must go foreground, so a silent notification
        // on an IMPORTANCE_NONE channel named after the package is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器

            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notice_icon)) // 设置下拉列表中的图标(大图标)
                    .setContentText(this.getResources().getString(R.string.firmware_update_service)) // 设置上下文内容
                    .setSmallIcon(R.drawable.small_icon) // 设置状态栏里面的图标(小图标)
                    .setPriority(-1)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间;

            NotificationChannel notificationChannel = new NotificationChannel(this.getPackageName(), this.getPackageName(), NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(this.getPackageName());

            // Foreground notification id 1, the same id makeFirmwareNotify uses, so that method
            // replaces this notice.
            this.startForeground(0x01, builder.build()); // 开始前台服务
        }

        keepServiceP();
        // Same gated check as task, so a start right after install or after a day runs immediately
        // instead of waiting for the first GAP.
        if (SPHelper.getInstance().isFirmwareCheckOver24H()) {
            FirmwareThread thread = new FirmwareThread();
            thread.start();
            SPHelper.getInstance().setFirmwareCheckDate24();
        }

        // Removing before posting keeps repeated start commands from stacking several daily task
        // chains.
        mHandler.removeCallbacks(task);
        mHandler.postDelayed(task, GAP);
        return super.onStartCommand(intent, START_NOT_STICKY, startId);
    }

    @Override
    public void onDestroy() {

        // Passing true also removes the foreground notification.
        this.stopForeground(true);  // 停止前台服务--参数：表示是否移除之前的通知

        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients communicate only through Messages handled by mMessenger.
        return mMessenger.getBinder();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Memory pressure is a point where the protect process may have been killed, so it is
        // restarted if missing.
        keepServiceP();
        LogUtil.DLog(TAG, "onTrimMemory: ");
    }

    /**
     * One firmware check; the two-argument form replies to a client, and the no-argument form
     * leaves both reply fields null so no reply is sent.
     */
    private class FirmwareThread extends Thread {
        Messenger msgFromClient;
        Message msgToClient;

        public FirmwareThread(Messenger msgFromClient, Message msgToClient) {
            LogUtil.DLog(TAG, "new FirmwareThread(msgFromClient, msgToClient)");
            this.msgFromClient = msgFromClient;
            this.msgToClient = msgToClient;
        }

        public FirmwareThread() {
            LogUtil.DLog(TAG, "new FirmwareThread()");
        }

        /**
         * One flag per HU in database order: 1 when a version came back from the server, 0
         * otherwise, later padded with zeros.
         */
        private List<Integer> huUpdateNumberList = new ArrayList<>();
        @Override
        public void run() {
            super.run();
            synchronized (this) {
                // Shared with other threads through the outer service, so the count always starts
                // from zero for this run.
                toUpdate = 0;
                List<HuInfoModel> huInfoModels = HuDBHelper.getInstance().getAllHuList();
                huUpdateNumberList.clear();
                if (huInfoModels != null) {
                    LogUtil.DLog(TAG, "hu list size = " + huInfoModels.size());
                    for (HuInfoModel hu : huInfoModels) {
                        LogUtil.DLog(TAG, "---------------------------------------------------------------");
                        LogUtil.DLog(TAG, "hu.getHu_id() = " + hu.getHu_id());

                        if (hu.getHu_id() != null) {
                            // A null result means the server gave no firmware for this HU, so it
                            // gets flag 0 and is not counted.
                            FirmwareModel firmwareModel = HttpDownload.getInstance().getFirmwareVersionFromServer(hu);
                            if (firmwareModel != null) {
                                LogUtil.DLog(TAG, "firmwareModel = " + firmwareModel.toString());

                                // The block list is keyed by HU id and its current firmware
                                // version, so a user's dismissal lasts only until that version
                                // changes.
                                boolean isBlockListEnable = SPHelper.getInstance().isHuFirmwareNotifyBlockList(hu.getHu_id(), hu.getFirmwareVersion());
                                LogUtil.DLog(TAG, "isHuFirmwareNotifyBlockList result:" + isBlockListEnable);
                                if (!isBlockListEnable) {   // not in the notify block list
                                    toUpdate++;
                                    // With several updatable HUs, the last one in list order is
                                    // kept.
                                    mHuHasUpdate = hu;
                                    LogUtil.DLog(TAG, "~~firmware check modelNumber = "+hu.getModelNumber() +" dest = "+hu.getDestination()  +" hu_id = "+hu.getHu_id() + " firmwareVersion = "+hu.getFirmwareVersion());
                                }
                                // Returns the same model, with file name, CRC and size set only as
                                // far as parsing succeeded.
                                firmwareModel = getFirmwareCrcNameByJSON(firmwareModel);
                                LogUtil.DLog(TAG, "firmwareModel crc,name:"+firmwareModel.getFileCrc()+","+firmwareModel.getFileName());
                            } else {
                                LogUtil.DLog(TAG, "~Firmware check getFirmwareVersionFromServer is null");
                            }
                            // Here firmwareModel is non-null exactly when the server returned a
                            // version, so the flag mirrors that result.
                            huUpdateNumberList.add(firmwareModel==null?0:1);
                        }else{
                            // This branch runs only for a null id, so the flag is always 0.
                            huUpdateNumberList.add(hu.getHu_id()==null?0:1);
                        }
                    }
                    for (int i = 0; i < huUpdateNumberList.size(); i++) {
                        LogUtil.DLog(TAG,"i = "+i+ "huUpdateNumberList.get("+i+") = "+huUpdateNumberList.get(i));
                    }

                } else {
                    LogUtil.DLog(TAG, "hu list size" + " : " + "0");
                }
                // The icon status is set for the client's HU whenever hu_ID is non-empty, whatever
                // this run found.
                if(hu_ID!=null && !"".equals(hu_ID)){
                    HuDBHelper.getInstance().setHUUpdateIconStatusCheckService(1, hu_ID);
                }

                // pad the list to three entries
                while (huUpdateNumberList.size() != 3) {
                    huUpdateNumberList.add(0);
                }
                if (msgFromClient != null && msgToClient != null) {

                    try {

                        Bundle bundle = new Bundle();
                        bundle.putInt("toUpdate", toUpdate);
                        // Reply data: for example, two HUs where only the first got a server
                        // version send toUpdate 1 (if not blocked) and list [1, 0, 0].
                        bundle.putIntegerArrayList("huUpdateNumberList",(ArrayList)huUpdateNumberList);
                        msgToClient.setData(bundle);
                        LogUtil.DLog(TAG, "to send msg: " + toUpdate);
                        msgFromClient.send(msgToClient);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.DLog(TAG, "App background "+BaseApplication.isInBackground());
                LogUtil.DLog(TAG, "hu update number: "+toUpdate);
                // Notifications are posted only while the app is in background.
                if(BaseApplication.isInBackground()){
                    // The list is re-read only to check that at least one HU with a non-null id
                    // exists; the joined ids are used only for their length.
                    List<HuInfoModel> modelList = HuDBHelper.getInstance().getAllHuList();
                    StringBuilder huIds = new StringBuilder();
                    if(modelList != null){
                        for(HuInfoModel model: modelList){
                            if(model.getHu_id()!=null){
                                huIds.append(model.getHu_id());
                            }
                        }
                    }

                    if(huIds.length()>0){
                        // For example, two counted HUs give the multiple-models text opening
                        // HomeActivity, one gives the single text opening FirmwareActivity for
                        // mHuHasUpdate, and zero posts nothing.
                        if(toUpdate > 1){
                            makeFirmwareNotifyNew(getResources().getString(R.string.firm_ware_formultiple_models_wasfound),toUpdate, null);
                        }else if(toUpdate == 1){
                            makeFirmwareNotifyNew(getResources().getString(R.string.new_firmware_for_was_found) ,toUpdate, mHuHasUpdate);
                            // Cleared so a later run cannot reuse this HU unless it counts it
                            // again.
                            mHuHasUpdate = null;
                        }
                    }
                }

            }
        }

        /**
         * Maps mHuHasUpdate's model number and destination pair to a display name through fixed
         * string comparisons.
         */
        private String getDisplay(){
        	String modelNumber;
            String destination;
            String dispaly = "DMH-ZS9350BT";

        	// With no HU held, or with either field null, the result is an empty string.
        	if(mHuHasUpdate != null){
                destination = mHuHasUpdate.getDestination();
                modelNumber = mHuHasUpdate.getModelNumber();
            }else{
                return "";
            }

            if(modelNumber == null || destination == null){
                return "";
            }

        	if(modelNumber.equals("KM836") && destination.equals("UC")){
        		dispaly ="DMH-W4660NEX";
        	}else if(modelNumber.equals("KM836") && destination.equals("BR")){
        		dispaly ="DMH-Z6380TV";
        	}else if(modelNumber.equals("KM837") && destination.equals("UC")){
        		dispaly ="DMH-W4600NEX";
        	}else if((modelNumber.equals("KM837") && destination.equals("CS")) ||
        			(modelNumber.equals("KM837") && destination.equals("GS"))){
        		dispaly ="DMH-Z6350BT";
        	}else if(modelNumber.equals("KM837") && destination.equals("JP")){
        		dispaly ="DMH-SZ700";
        	}else if(modelNumber.equals("KM830") && destination.equals("UC")){
        		dispaly ="DMH-WC6600NEX";
        	}else if(modelNumber.equals("KM830") && destination.equals("EW5")){
        		dispaly ="SPH-EVO93DAB";
        	}else if(modelNumber.equals("KM830") && destination.equals("BR")){
        		dispaly ="DMH-ZS9380TV";
        	}else if((modelNumber.equals("KM831") && destination.equals("CS")) ||
        			(modelNumber.equals("KM831") && destination.equals("GS"))){
        		dispaly ="DMH-ZS9350BT";
        	}else if(modelNumber.equals("KM950") && destination.equals("BR")){
        		dispaly ="DMH-ZF9380TV";
        	}else if(modelNumber.equals("KM950") && destination.equals("UC")){
        		dispaly ="DMH-WT7600NEX/DMH-WT76NEX";
        	}else if(modelNumber.equals("KM951") && destination.equals("GS")){
        		dispaly ="DMH-ZF9350BT";
        	}else if(modelNumber.equals("KM951") && destination.equals("JP")){
        		dispaly ="DMH-SF700";
        	}else if(modelNumber.equals("KM955") && destination.equals("UC")){
        		dispaly ="DMH-WT8600NEX";
        	}else if(modelNumber.equals("KM975") && destination.equals("UC")){
        		dispaly ="DMH-WC5700NEX";
        	}else if(modelNumber.equals("KM975") && destination.equals("EW5")){
        		dispaly ="SPH-EVO64DA";
        	}else{
                // Pairs not listed above also give an empty string, so the initial value is never
                // returned.
                dispaly = "";
            }
        	return dispaly;
        }

        /**
         * Downloads the split configuration JSON for the offered firmware and copies
         * DOCUMENT.FILE's FILE_NAME, CRC and FILE_SIZE into the model it was given.
         */
        private synchronized FirmwareModel getFirmwareCrcNameByJSON(FirmwareModel firmwareModel){

            InputStream inputStream = null;
            HttpURLConnection conn = null;
            try {
                // A null or malformed URL throws MalformedURLException, caught below, and the
                // model comes back unchanged.
                URL url = new URL(firmwareModel.getSplitConfigUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);   /* milliseconds */
                conn.setReadTimeout(60000);    /* milliseconds */

                // Header
                conn.setRequestProperty("User-Agent", "CarAVAssist/Android");

                // Any status other than 200 skips parsing and returns the model as it was.
                if (conn.getResponseCode() != 200) {
                    LogUtil.DLog(TAG,"getSplitFirmwareModelsByJSON TIME_OUT: ");
                    conn.disconnect();

                } else {
                    inputStream = conn.getInputStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The body is read in 128-byte chunks into memory, then decoded as UTF-8 in
                    // one piece.
                    byte[] bytes = new byte[128];

                    int len = -1;
                    while ( ( len = inputStream.read(bytes, 0, bytes.length) ) != -1 ) {
                        outputStream.write(bytes, 0, len);
                    }

                    String jsonStr = new String(outputStream.toByteArray(), "UTF-8");
                    LogUtil.DLog(TAG, "getSplitFirmwareModelsByJSON: " + jsonStr);
                    // Parsed with fastjson; a missing DOCUMENT or FILE node raises
                    // NullPointerException, caught below.
                    SplitConfResponseModel splitConfResponse = JSON.parseObject(jsonStr, SplitConfResponseModel.class);
                    LogUtil.DLog(TAG, "getSplitFirmwareModelsByJSON: " + splitConfResponse);
                    firmwareModel.setFileName(splitConfResponse.getDOCUMENT().getFILE().getFILE_NAME());
                    firmwareModel.setFileCrc(splitConfResponse.getDOCUMENT().getFILE().getCRC());
                    // Setters run in order, so a non-numeric FILE_SIZE leaves name and CRC set but
                    // size unset when NumberFormatException is caught.
                    firmwareModel.setFileSize(Long.parseLong(splitConfResponse.getDOCUMENT().getFILE().getFILE_SIZE()));
                    inputStream.close();
                    outputStream.close();
                }
            } catch (MalformedURLException e) {
                LogUtil.ELog(TAG, "MalformedURLException: " + e.getMessage(), e);
            } catch (IOException e) {
                LogUtil.ELog(TAG, "IOException: " + e.getMessage(), e);
            } catch (NullPointerException | NumberFormatException e) {
                LogUtil.ELog(TAG, "Split config parse error: " + e.getMessage(), e);
            }

            // Reached after success and after every caught failure, so the connection is released
            // either way.
            if (conn != null) {
                conn.disconnect();
            }
            return firmwareModel;
        }
    }

    /**
     * Starts ProtectService whenever the process named PROCESS_NAME is not found running.
     */
    private void keepServiceP() {
        LogUtil.DLog(TAG, "keepServiceP: ");
        if (!SystemInfoUtil.isProcessRunning(this, PROCESS_NAME)) {
            sP.startService();
        }
    }

    /**
     * Start and stop go through the base context and target ProtectService.
     */
    private StrongService sP = new StrongService() {
        @Override
        public void startService() {
            Intent stickService = new Intent(getBaseContext(), ProtectService.class);
            getBaseContext().startService(stickService);
            LogUtil.DLog(TAG, "startService: ");
        }

        @Override
        public void stopService() {
            LogUtil.DLog(TAG, "stopService: ");
            Intent stickService = new Intent(getBaseContext(), ProtectService.class);
            getBaseContext().stopService(stickService);
        }
    };

    /**
     * Builds a notification that opens the given intent and posts it as the foreground
     * notification with id 1, replacing the silent notice from onStartCommand.
     */
    private void makeFirmwareNotify(String content, Intent intent) {
        Notification.Builder builder = new Notification.Builder(FirmwareCheckService.this.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = intent;
        Notification notification;
        // Request code 0 with FLAG_IMMUTABLE; the intent cannot be changed by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent) // 设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notice_icon)) // 设置下拉列表中的图标(大图标)
                .setSmallIcon(R.drawable.small_icon) // 设置状态栏里面的图标(小图标)
                .setContentText(content) // 设置上下文内容
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(this.getPackageName(), this.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(this.getPackageName());
        }
        LogUtil.DLog(TAG, "New firmware notify");
        notification = builder.build(); // 获取构建好的Notification
        this.startForeground(1,notification);
    }

    /**
     * Posts the update notification: notifyType 1 opens FirmwareActivity for huModel, and a higher
     * value opens HomeActivity.
     */
    private void makeFirmwareNotifyNew(String content,int notifyType, HuInfoModel huModel) {
        String GroupName;
        String Channel_ID;
        String GroupID;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder nb = new Notification.Builder(this.getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fixed high-importance channel, separate from the silent package-named channel, so
            // update notices can alert the user while lights and vibration stay off.
            Channel_ID = "my_channel_01";
            GroupName = getString(R.string.app_name);
            GroupID = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(Channel_ID, GroupName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(GroupID);
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{100, 100});
            notificationManager.createNotificationChannel(channel);

            nb.setChannelId(Channel_ID);
        }

        nb.setContentInfo("");
        nb.setContentText(content);
        nb.setContentTitle(getString(R.string.pioneer_in_dash_receiver_firmware_update));
        nb.setSmallIcon(R.drawable.small_icon);
        nb.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notice_icon));
        nb.setTicker("");
        nb.setWhen(System.currentTimeMillis());

        Intent intent = null;

        // The single-HU branch passes the model as the "toUpdateHu" extra, and its log reads
        // mHuHasUpdate, which the caller clears only after this returns.
        if(notifyType == 1){
            intent = new Intent(this, FirmwareActivity.class);
            intent.putExtra("toUpdateHu", huModel);
            LogUtil.DLog(TAG, "~~Firmware check mHuHasUpdate ModelNumber,Destination,version:"
                    +mHuHasUpdate.getModelNumber()+","+mHuHasUpdate.getDestination()+","+mHuHasUpdate.getFirmwareVersion());
        }else if(notifyType > 1 ){
            intent = new Intent(this, HomeActivity.class);
        }
        // Request code 0 on every call.
        PendingIntent pi = PendingIntent.getActivity(this, 0/*requestCode*/, intent, PendingIntent.FLAG_IMMUTABLE);
        nb.setContentIntent(pi);

        Notification n = nb.build();
        // Assigning replaces all flags, so tapping dismisses the notification.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // The fixed id 6 makes each new update notice replace the previous one instead of adding
        // another.
        notificationManager.notify(6, n);
    }
}
