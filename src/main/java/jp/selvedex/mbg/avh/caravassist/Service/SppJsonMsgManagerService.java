/*
 * Bridges a Bluetooth SPP link and the DataPipe library as a started Android service. A
 * "CONNECT_SOCKET" start hooks BTSpp to a BaseHandler whose messages come back to
 * handleProgressMessage. There, received text is either passed straight to JsonMsg as JSON or
 * first run through DataPipe.transferSPPData and then passed on. In the other direction, DataPipe
 * hands outgoing bytes to the callback's onWriteData, which writes them to BTSpp. Other start
 * actions set DataPipe's SPP connect status or its tethering setting, and the tethering setting is
 * also persisted through SPHelper. Each start call puts the service in the foreground, and
 * onDestroy stops BTSpp.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.example.datapipelibrary.DataPipe;
import com.example.datapipelibrary.DataPipeCallBack;

import java.io.UnsupportedEncodingException;

import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Common.BaseHandler;
import jp.selvedex.mbg.avh.caravassist.Common.JsonMsg;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * @file SppJsonMsgManagerService
 * @brief DataPipe管理类
 * @detail DataPipe管理类
 */
public class SppJsonMsgManagerService extends Service implements BaseHandler.HandlerListener {
    private static final String TAG = SppJsonMsgManagerService.class.getSimpleName();
    /**
     * Shared by BTSpp reads and startMessage posts; its listener is set to this service only when
     * a "CONNECT_SOCKET" start arrives.
     */
    private BaseHandler baseHandler = new BaseHandler();

    /**
     * CallBackクラスの生成
     */
    private DataPipeCallBack dataPipeCallBack = new DataPipeCallBack() {

        /**
         * DataPipeライブラリがデータをSPPに送るための関数です。
         * @param bytes SPPに書き込むデータです。
         */
        @Override
        public void onWriteData(byte[] bytes) {
            // The decode is only for the log; the raw bytes are written even if decoding fails,
            // and UTF-8 is a charset every Java platform must support.
            try {
                String dataStr = new String(bytes, 0, bytes.length, "UTF-8");
                LogUtil.DLog(TAG, "onWriteData: dataStr = " + dataStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BTSpp.getInstance().write(bytes);
        }

        @Override
        public void onTetheringConnectStatus(int tetheringStatus) {
            // The library's current status is read only to log it next to the value passed in.
            int tetheringConnectStatus = DataPipe.getInstance().getTetheringConnectStatus();
            LogUtil.DLog(TAG, "onTetheringConnectStatus: i = " + tetheringStatus);
            LogUtil.DLog(TAG, "onTetheringConnectStatus: tetheringConnectStatus = " + tetheringConnectStatus);
            // The raw status value is broadcast in the "TETHERING_STATUS" extra for every status,
            // while only status 1 also posts a notification.
            Intent tetheringIntent = new Intent();
            tetheringIntent.setAction("jp.selvedex.mbg.avh.caravassist.tethering.status");
            tetheringIntent.putExtra("TETHERING_STATUS", tetheringStatus);
            sendBroadcast(tetheringIntent);
            // 1: connecting
            if (tetheringStatus == 1) {
                String connectNotifyMsg = getString(R.string.app_connecting);
                LogUtil.DLog(TAG, connectNotifyMsg);
                makeSppMsgServiceChannelNotify(connectNotifyMsg);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization must come before the setter; the tethering setting persisted by the
        // APP_TETHERING_ON/OFF actions is restored here on each creation.
        DataPipe.getInstance().initialize(getApplicationContext(), dataPipeCallBack);
        DataPipe.getInstance().setTetheringSettingStatus(SPHelper.getInstance().getTetheringSettingStatus());
        LogUtil.DLog(TAG, "onCreate SppJsonMsgManagerService =================");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.DLog(TAG, "onStartCommand SppJsonMsgManagerService =================");
        // The intent can be null when the system restarts the service after its process was
        // killed; then only the foreground step below runs.
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.DLog(TAG, "onStartCommand: action = " + action);
            // The listener is set before BTSpp gets the handler, so SPP messages reach
            // handleProgressMessage; a repeated "CONNECT_SOCKET" calls Init again.
            if ("CONNECT_SOCKET".equals(action)) {
                baseHandler.setmListen(this);
                BTSpp.getInstance().setHandler(baseHandler);
                BTSpp.getInstance().Init();
            }

            // This chain is separate from the CONNECT_SOCKET check, so each intent is tested
            // against both; the tethering actions write to SPHelper so onCreate can restore them.
            if ("APP_TETHERING_SET_CONNECT_TRUE".equals(action)) {
                DataPipe.getInstance().setSPPConnectStatus(true);
            } else if ("APP_TETHERING_SET_CONNECT_FALSE".equals(action)) {
                DataPipe.getInstance().setSPPConnectStatus(false);
            } else if ("APP_TETHERING_ON".equals(action)) {
                DataPipe.getInstance().setTetheringSettingStatus(true);
                SPHelper.getInstance().setTetheringSettingStatus(true);
            } else if ("APP_TETHERING_OFF".equals(action)) {
                DataPipe.getInstance().setTetheringSettingStatus(false);
                SPHelper.getInstance().setTetheringSettingStatus(false);
            }
        }
        // Runs on every start call, even for a null intent; the fixed id 3 means repeated calls
        // update one ongoing notification.
        startForeground(3, makeSppMsgServiceNotify(getString(R.string.bluetooth_service)));
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On Android O and later, a channel whose id and name are both the package name is created
     * with IMPORTANCE_NONE; calling createNotificationChannel again with the same id does not add
     * a second channel.
     */
    private Notification makeSppMsgServiceNotify(String description) {
        Notification notification;
        Notification.Builder builder;
        builder = new Notification.Builder(getApplicationContext());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notice_icon))
                .setContentText(description)
                .setSmallIcon(R.drawable.small_icon)
                .setPriority(Notification.PRIORITY_MIN).
                setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId(getPackageName());
        }
        notification = builder.build();
        return notification;
    }

    /**
     * Posts a high-importance notification on channel "my_channel_01" under the fixed id 6, so
     * each call replaces the one shown before.
     */
    private void makeSppMsgServiceChannelNotify(String description) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.getString(R.string.app_name);
            String Description = this.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(Description);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{100, 100});
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("my_channel_01");
        }

        builder.setContentInfo("");
        builder.setContentTitle(this.getString(R.string.internet_sharing));
        builder.setContentText(description);
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notice_icon));
        builder.setTicker("");
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // flagsにFLAG_AUTO_CANCELを追加する事で、通知をタップした時に自動で消す事が出来ます。
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 通知を表示
        notificationManager.notify(6, notification);
    }

    @Override
    public void handleProgressMessage(Message msg) {
        String strAppRecv = null;
        // what 4 is text read from SPP, 1000 is posted by startMessage and 1001 is only logged;
        // 1000 and 1001 return early, while 4 and unknown codes fall through to the log after the
        // switch.
        switch (msg.what) {
            // receive message
            case 4:
                strAppRecv = (String) msg.obj;
                LogUtil.ELog(TAG, "thread ===== SPP  Read-----\n" + strAppRecv + "\n-----");
                LogUtil.writeSequenceLogFile(strAppRecv, "handleProgressMessage");
                SPHelper.getInstance().getOTAHintStatus(BaseApplication.getHuId());
                JsonMsg jsonMsg = new JsonMsg();
                // Valid JSON goes straight to JsonMsg; anything else, including an empty string,
                // is treated as DataPipe data.
                boolean jsStr = judgeJSONString(strAppRecv);
                if (jsStr) {
                    jsonMsg.createCommonCmd(strAppRecv);
                } else {
                    byte[] strAppRecvByte = strAppRecv.getBytes();
                    try {
                        // An empty payload is only logged and never reaches DataPipe.
                        if (strAppRecvByte.length > 0) {
                            byte[] buf = DataPipe.getInstance().transferSPPData(strAppRecvByte);
                            try {
                                String dataStr = new String(buf, 0, buf.length, "UTF-8");
                                LogUtil.DLog(TAG, "handleProgressMessage: dataStr = " + dataStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // An empty result from transferSPPData dispatches nothing.
                            if (buf.length > 0) {
                                String appContext = new String(buf);
                                jsonMsg.createCommonCmd(appContext);
                            }
                        } else {
                            LogUtil.ELog(TAG, "Error!! bytes is 0.");
                        }
                    } catch (Exception e) {
                        LogUtil.ELog(TAG, "DataPipe Exception:" + e);
                        e.printStackTrace();
                    }
                }
                // Breaking, rather than returning, sends case 4 to the final log too, so each SPP
                // read is written to the sequence log twice.
                break;
            // message posted by startMessage
            case 1000:
                strAppRecv = (String) msg.obj;
                LogUtil.writeSequenceLogFile(strAppRecv, "handleProgressMessage");
                new JsonMsg().createCommonCmd(strAppRecv);
                return;
            case 1001:
                strAppRecv = (String) msg.obj;
                LogUtil.writeSequenceLogFile(strAppRecv, "handleProgressMessage");
                return;
            default:
                break;
        }
        // Reached for case 4 and unknown codes; the cast requires msg.obj to be a String or null.
        LogUtil.writeSequenceLogFile((String) msg.obj, "handleProgressMessage");
    }

    /**
     * @param message:即原data.
     * @description 启动一个新线程转移JSON字符串.
     */
    public void startThreadToTransforJSONString(final String message) {
        // The thread only logs and posts through startMessage, so the JSON itself is processed
        // later in handleProgressMessage case 1000.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.ILog(TAG, "thread ===== receive -----" + "\n" + message + "\n" + "-----");
                SppJsonMsgManagerService.this.startMessage(message);
            }
        }).start();
    }

    public void startMessage(String msg) {
        // Message.obtain takes a message from the platform's pool instead of allocating a new one
        // each time.
        Message message = Message.obtain();
        message.what = 1000;
        message.obj = msg;
        baseHandler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the id 3 notification; BTSpp is stopped before the superclass
        // is torn down.
        stopForeground(true);
        BTSpp.getInstance().stop();
        super.onDestroy();
    }

    /**
     * 判断是否为JSON字符串
     * @param str
     * @return
     */
    private boolean judgeJSONString(String str) {
        // A null str throws inside the try and is caught, so it returns false like any text that
        // is not a JSON object, for example "abc".
        try {
            if (str.isEmpty() || str.equals("")) {
                LogUtil.ELog(TAG, "not a JSON String,str is empty");
                return false;
            } else {
                JSONObject.parseObject(str);
                return true;
            }
        } catch (Exception e) {
            LogUtil.ELog(TAG, "not a JSON String.");
            e.printStackTrace();
            return false;
        }
    }
}
