/*
 * Runs the download thread of the HttpDownload singleton and serves bound clients through a
 * Messenger. onCreate registers two receivers, one for media eject and one for connectivity
 * change. onStartCommand hands this service to the singleton as its callback listener. Each of
 * these paths stops the download thread: an eject, any connectivity change after the first, and an
 * onError callback. onEnd broadcasts a stop action and calls stopSelf, and onDestroy then resets
 * the singleton's progress and status to 0 and unregisters both receivers.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareActivity;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpDownload;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpDownloadCallbackListener;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class HttpDownloadService extends Service  implements IHttpDownloadCallbackListener {
    private  final static  String TAG = "HttpDownloadService";
    /**
     * Client messages use 1001 to ask for a firmware check; replies use 1003 for the check result
     * and 1004 for a snapshot of the current status.
     */
    public  final static  int MSG_FIRMWARE_CHECK = 1001;
    public  final static  int MSG_FIRMWARE_DOWNLOAD = 1002;
    public  final static  int MSG_FROM_SERVER = 1003;
    public  final static  int MSG_CHECK_DOWNLOAD_STATUS = 1004;
    public  final static  int START_NOT_UPDATE = 0;
    public  final static  int START_HAVE_UPDATE = 1;

    /**
     * Set only in onStartCommand, so a service that is bound but never started keeps it null;
     * onDestroy and the connectivity receiver check for that.
     */
    private HttpDownload mp;
    private USBBroadCastReceiver usbBroadCastReceiver;
    private BroadcastReceiver mReceiver;
    private IHttpDownloadCallbackListener mListener = this;

    /**
     * Causes the first connectivity broadcast to be ignored, since one can arrive as soon as the
     * receiver is registered without any real change.
     */
    private boolean firstReceiveNetChange = true;

    private NotificationManager mNotificationManager;
    @Override
    public void onCreate() {
        super.onCreate();
        initReceiver();
        initHttpDownLoadReceiver();
    }

    private  void initHttpDownLoadReceiver(){
        usbBroadCastReceiver = new USBBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        // Eject intents carry a file URI of the mount point, and an intent with data only matches
        // a filter that names its scheme, hence the "file" scheme.
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(usbBroadCastReceiver,filter);
    }
    public class USBBroadCastReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            receiveReceiverMethod(intent);
        }
    }
    public void  receiveReceiverMethod(Intent intent){
        String action = intent.getAction();
        if (null == action || "".equals(action)) {
            return;
        }
        switch (action) {
            case Intent.ACTION_MEDIA_EJECT :
                // Uses stop code 2, the same code onError passes, while a connectivity change
                // passes 1.
                HttpDownload.getInstance().stopHttpDownloadThread(2);
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.DLog(TAG, "onStartCommand: ");
        mp = HttpDownload.getInstance();
        // Every start command calls startHttpDownloadThread again with this service as the
        // listener.
        mp.startHttpDownloadThread(mListener);
        return super.onStartCommand(intent, flags, startId);
    }

    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both copies keep the sender's replyTo, and they outlive the original, which the
            // looper recycles after handleMessage returns; newMsg goes to the check thread and
            // statusMsg is used for the direct status reply.
            Message newMsg = Message.obtain(msg);
            Message statusMsg = Message.obtain(msg);

            switch (msg.what) {
                case MSG_FIRMWARE_CHECK:
                    int downloadStatus;
                    downloadStatus = HttpDownload.getInstance().getDownloadStatus();
                    // A new check starts only at status 0, the value onDestroy resets to, or at
                    // status 3. Any other status is reported instead: status 1 with progress 40
                    // makes a 1004 reply whose bundle holds downloadStatus=1 and nowProgress=40.
                    if (downloadStatus == 0 || downloadStatus == 3 ) {
                        newMsg.what = MSG_FROM_SERVER;
                        HttpDownload.getInstance().startFirmwareCheckThread(msg.replyTo, newMsg);
                    } else {
                        statusMsg.what = MSG_CHECK_DOWNLOAD_STATUS;
                        Bundle bundle = new Bundle();
                        bundle.putInt("downloadStatus", downloadStatus);
                        bundle.putInt("nowProgress", HttpDownload.getInstance().getNowProgress());
                        statusMsg.setData(bundle);
                        try {
                            // A RemoteException here means the client's Messenger can no longer be
                            // reached; the reply is dropped after printing the trace.
                            msg.replyTo.send(statusMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A download request is accepted but gets the same no-op handling as unknown
                // codes.
                case MSG_FIRMWARE_DOWNLOAD:
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    });
    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only by sending messages to the handler above.
        return mMessenger.getBinder();
    }

    @Override
    public void onProgress(int nowProgress) {
    }

    @Override
    public void onProgressFiles(int currentFile, int totalFiles) {

    }

    @Override
    public void onError(int currentFile, int errorCode) {

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onStart(int totalFile) {
    }

    @Override
    public void onEnd() {
        Intent i = new Intent();
        // Other components are notified before stopSelf, which then leads to onDestroy and the
        // status reset.
        i.setAction("jp.selvedex.mbg.avh.caravassist.stopdownload");   /*广播发送停止下载监听*/
        sendBroadcast(i);
        stopSelf();
    }

    @Override
    public void onError() {
        // The stop is left to the singleton; the service itself stays running.
        HttpDownload.getInstance().stopHttpDownloadThread(2);
    }

    @Override
    public void onDestroy() {
        LogUtil.DLog(TAG, "onDestroy: httpDownloadService" );
        if (mp != null) {
            // Setting progress and status back to 0 means the next MSG_FIRMWARE_CHECK starts a
            // fresh check instead of reporting stale state.
            mp.stopHttpDownloadThread();
            mp.setNowProgress(0);
            mp.setDownloadStatus(0);
        }
        // Both receivers are always registered in onCreate, so each has a matching unregistration
        // here.
        unregisterReceiver(mReceiver);
        unregisterReceiver(usbBroadCastReceiver);
        super.onDestroy();
    }


    /**
     * 监听wifi变化
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (firstReceiveNetChange) {
                    firstReceiveNetChange = false;
                    return;
                }
                if (mp != null) {
                    // Code 1 marks a stop caused by connectivity, as opposed to code 2 for eject
                    // and error.
                    mp.stopHttpDownloadThread(1);
                }
            }
        };
        // This literal equals the platform's connectivity-change action.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Tapping the notification opens FirmwareActivity; the PendingIntent is immutable.
     */
    private Notification makeDownloadingNotify(String content) {
        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this,FirmwareActivity.class), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notice_icon))
                .setContentTitle("Download Firmware")
                .setSmallIcon(R.drawable.small_icon)
                .setContentText(content)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());

        // From Android O a notification needs a channel; the package name serves as both the
        // channel id and its name, and creating an existing channel again adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }

        return mBuilder.build();
    }
}
