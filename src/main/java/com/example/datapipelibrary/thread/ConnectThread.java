/*
 * Wraps one already-accepted socket for a Wi-Fi link. The constructor takes the output stream
 * right away, so sends can start before the thread runs. run() reads the input stream on this
 * thread until the peer closes it. Sends go through a single-thread executor into the synchronized
 * sendToHU, which writes large payloads as consecutive chunks of at most 50 KB on the same stream
 * with no framing added. disconnect() closes both streams and the socket, which also ends the
 * blocking read in run().
 */
package com.example.datapipelibrary.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.datapipelibrary.listener.WifiAcceptListener;
import com.example.datapipelibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * then wifi send data to hu thread
 */
public class ConnectThread extends Thread {

    /**
     * Wifi通道断开在Handler取Message中标记
     */
    public static final int DEVICE_DISCONNECTED = 1;

    /**
     * Wifi通道连接在Handler取Message中标记
     */
    public static final int DEVICE_CONNECTED = 2;

    /**
     * Wifi通道发送消息成功
     */
    public static final int SEND_MSG_SUCCESS = 3;

    /**
     * Wifi通道发送消息失败
     */
    public static final int SEND_MSG_ERROR = 4;

    /**
     * Wifi通道接收消息
     */
    public static final int GET_MSG = 6;

    //Wifi发送数据最大单元
    private static final int SEND_MAX_UNIT = 50 * 1024;//手机通过wifi发给HU最大的包为50KB

    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    Context context;
    private Handler handler;
    /**
     * Single worker thread, so payloads handed to sendData are written one after another in
     * submission order and never interleave.
     */
    private ExecutorService executor;

    /**
     * Set only by the socket-and-listener constructor; sendToHU uses it to report a failed write.
     */
    private WifiAcceptListener wifiAcceptListener;

    /**
     * 构造
     *
     * @param socket 接受连接返回的新的socket
     */
    public ConnectThread(Context context, Socket socket, Handler handler) {
        setName("ConnectThread");
        LogUtils.d("ConnectThread socket = " + socket);
        this.socket = socket;
        try {

            // Obtained here rather than in run() so sendData works as soon as the object exists;
            // if this throws, outputStream stays null and sendToHU silently does nothing.
            outputStream = socket.getOutputStream();
            LogUtils.d("outputStream = " + outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.handler = handler;
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
    }


    public ConnectThread(Socket socket, WifiAcceptListener wifiAcceptListener) {
        setName("ConnectThread");
        LogUtils.d("ConnectThread socket = " + socket);
        this.socket = socket;
        try {
            outputStream = socket.getOutputStream();
            LogUtils.d("outputStream = " + outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        executor = Executors.newSingleThreadExecutor();
        this.wifiAcceptListener = wifiAcceptListener;
    }


    @Override
    public void run() {
        // Without a socket there is nothing to read, and the thread just ends.
        if (socket == null) return;
        try {
            inputStream = socket.getInputStream();

            byte[] buffer = new byte[5 * 1024];
            int receiveNum = 0;

            // 消息只被构造，并未发送给handler
            while (true) {
                // Blocks until bytes arrive. A return of -1 means the peer closed its side and
                // ends the loop; a socket closed by disconnect() surfaces as an IOException
                // instead.
                receiveNum = inputStream.read(buffer);
                if (receiveNum < 0) {
                    break;
                }
                if (receiveNum > 0) {
                    // Copies only the bytes actually read because buffer is reused on the next
                    // pass, so a 300-byte read yields a 300-byte array.
                    byte[] data = new byte[receiveNum];
                    System.arraycopy(buffer, 0, data, 0, receiveNum);
                    Message msg = Message.obtain();
                    msg.what = GET_MSG;
                    Bundle data1 = new Bundle();
                    data1.putString("MSG", new String(data));
                    msg.setData(data1);
                }
                LogUtils.d("inputStream \uff1a" + inputStream);
                LogUtils.d("socket \uff1a" + socket);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether the loop ended at end of stream or through an exception.
            try {
                LogUtils.d("inputStream close.");
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息
     *
     * @param data 发送的数据
     */
    synchronized public void sendToHU(byte[] data) {
        // Synchronized so that direct callers and the executor task cannot write to the stream at
        // the same time.
        if (outputStream != null) {
            try {
                if (data != null) {
                    if (data.length > SEND_MAX_UNIT) {//数据太大,就需要分包发送
                        // Chunk count: 120000 bytes with 51200-byte units gives num = 2 + 1 = 3.
                        // That makes two full 51200-byte chunks and a last one of 120000 - 102400
                        // = 17600 bytes.
                        int num = data.length / SEND_MAX_UNIT + 1;
                        LogUtils.d("wifi send data num = " + num);
                        for (int i = 0; i < num; i++) {
                            if (i == num - 1) {
                                int remainSize = data.length - i * SEND_MAX_UNIT;
                                LogUtils.d("wifi send data remainSize = " + remainSize);
                                // For an exact multiple such as 102400, num is still 3 but the
                                // last remainder is 0, so no empty write is made.
                                if(remainSize > 0) {
                                    byte[] subData = new byte[remainSize];
                                    System.arraycopy(data, i * SEND_MAX_UNIT, subData, 0, remainSize);
                                    outputStream.write(subData);
                                }
                            } else {
                                byte[] subData = new byte[SEND_MAX_UNIT];
                                System.arraycopy(data, i * SEND_MAX_UNIT, subData, 0, SEND_MAX_UNIT);
                                outputStream.write(subData);
                            }

                        }
                    } else {
                        outputStream.write(data);
                    }
                    LogUtils.d("socket = " + socket);
                    LogUtils.d("wifi send data size = " + data.length);
                } else {
                    LogUtils.d("data is null object");
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                LogUtils.d("send failed.");
                // A failed write is reported to the listener as port 30000 disconnected. The
                // exception leaves the loop, so the remaining chunks of the same payload are not
                // sent, and nothing is rethrown.
                wifiAcceptListener.onConnected(30000, false);
            }
        }
    }

    public void sendData(byte[] data) {
        // Returns at once; the write happens later on the executor thread, and the caller is not
        // told whether it succeeded.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                sendToHU(data);
            }
        });
    }

    public Socket getSocket() {
        return socket;
    }

    public void disconnect() {
        LogUtils.d("disconnect called.");
        // Closing the socket makes a read blocked in run() throw, which ends that thread.
        if (null != socket) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
