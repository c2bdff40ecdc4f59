/*
 * Server side of a Wi-Fi link. The constructor binds a ServerSocket on port 30000 or on a given
 * port. run() accepts a single client, reports it through WifiAcceptListener and starts the
 * private inner reader thread. That thread stores the shared stream fields and forwards each chunk
 * it reads. sendData writes to the output stream the reader thread opened, so nothing is sent
 * before that thread has started. disconnect() closes the streams, the client socket and the
 * server socket, which also ends a pending accept().
 */
package com.example.datapipelibrary.thread;

import com.example.datapipelibrary.listener.WifiAcceptListener;
import com.example.datapipelibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 负责接收Wifi的连接
 */

public class WifiAcceptThread extends Thread {

    // 连接手机数据服务的端口
    private static final int HU_TO_APP_PORT = 30000;
    /**
     * Chunk size for sendData(byte[]): 5 KB here, smaller than the 50 KB unit of the public
     * ConnectThread class.
     */
    private static final int SEND_MAX_UNIT = 5 * 1024;

    private ServerSocket serverSocket = null;
    private Socket socket;

    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Refers to the private inner ConnectThread below, not the public class of the same name in
     * this package.
     */
    private ConnectThread connectThread;
    private WifiAcceptListener wifiAcceptListener;

    /**
     * 一个参数的构造函数，使用默认端口创建WifiAcceptThread
     */
    public WifiAcceptThread(WifiAcceptListener wifiAcceptListener) {
        setName("WifiAcceptThread");
        LogUtils.d("WifiAcceptThread listener = " + wifiAcceptListener);

        try {
            if (serverSocket == null) {
                // A bind failure is only logged; serverSocket then stays null and run() returns at
                // once.
                serverSocket = new ServerSocket(HU_TO_APP_PORT);
            } else {
                LogUtils.d("serverSocket isClose = " + serverSocket.isClosed());
                if (serverSocket.isClosed()) {
                    serverSocket = new ServerSocket(HU_TO_APP_PORT);
                }
            }
            this.wifiAcceptListener = wifiAcceptListener;
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays 0, and
     * that 0 is what the listener callbacks and logs receive.
     */
    private int port;

    public WifiAcceptThread(WifiAcceptListener wifiAcceptListener, int port) {
        setName("WifiAcceptThread");
        LogUtils.d("WifiAcceptThread listener = " + wifiAcceptListener + "; port = " + port);

        try {
            if (serverSocket == null) {
                serverSocket = new ServerSocket(port);
            } else {
                LogUtils.d("port is " + port + "; serverSocket isClose = " + serverSocket.isClosed());
                if (serverSocket.isClosed()) {
                    serverSocket = new ServerSocket(port);
                }
            }
            this.wifiAcceptListener = wifiAcceptListener;
            this.port = port;
        } catch (IOException e) {
            e.printStackTrace();

        }
    }


    public void run() {
        LogUtils.d("port is " + port + "; Wifi Listener Thread serverSocket = " + serverSocket);
        if (serverSocket == null) return;
        try {
            // Blocks until a client connects. run() does not loop, so only the first client is
            // handled.
            socket = serverSocket.accept();
            LogUtils.d("port is  " + port + "; socket = " + socket);
            wifiAcceptListener.onConnected(port, true);
            connectThread = new ConnectThread();
            connectThread.start();
        } catch (IOException e) {
            // Also reached when disconnect() closes serverSocket while accept() is waiting.
            LogUtils.d("serverSocket close.");
        }
    }

    /**
     * 内部类，处理获取客户端数据的线程
     */
    private class ConnectThread extends Thread {
        public void run() {
            LogUtils.d("port is " + port + "; socket = " + socket);
            if (socket == null) return;
            try {
                // Stored in the outer fields so that sendData and disconnect on other threads use
                // this same connection.
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                LogUtils.d("port is " + port + "; inputStream = " + inputStream);

                byte[] buf = new byte[5 * 1024];
                int receiveNum = 0;

                //一直接收数据，交给监听器处理
                while (receiveNum != -1) {
                    // The loop exits only at end of stream (-1). Each positive read is copied out
                    // because buf is reused.
                    receiveNum = inputStream.read(buf);
                    LogUtils.d("port is " + port + "; inputStream read bytes = " + receiveNum);
                    if (receiveNum > 0) {
                        byte[] data = new byte[receiveNum];
                        System.arraycopy(buf, 0, data, 0, receiveNum);
                        LogUtils.d("port is " + port + "; Wifi read data size = " + receiveNum);
                        // Called on this reader thread, so a slow listener delays the next read.
                        wifiAcceptListener.onWiFiReadData(port, data);
                        LogUtils.d("onWiFiReadData is finished.");
                    }
                }
                // The peer closed normally, so the socket is closed here and the link reported
                // down.
                socket.close();
                wifiAcceptListener.onConnected(port, false);
            } catch (IOException e) {
                LogUtils.d("port is " + port + "; Wifi data receive is closed.");
                // Also reached when disconnect() closes the socket during a read.
                wifiAcceptListener.onConnected(port, false);
            }
        }
    }


    /**
     * 发送消息的方法
     */
    public void sendData(String data) {
        if (outputStream != null) {
            try {
                // Encodes the text with the platform default charset and writes it whole, without
                // chunking.
                outputStream.write(data.getBytes());
                LogUtils.d("send data = " + data);
            } catch (IOException e) {

                e.printStackTrace();
                LogUtils.d("send failed.");
            }
        }
    }

    /**
     * 发送消息的方法
     */
    public void sendData(byte[] data) {
        if (outputStream != null) {
            try {
                if (data.length > SEND_MAX_UNIT) {//数据太大,就需要分包发送
                    // With 12000 bytes, num = 12000 / 5120 + 1 = 3, giving two full 5120-byte
                    // chunks and then 12000 - 10240 = 1760 bytes. For an exact multiple such as
                    // 10240, the last remainder is 0 and the check below skips the empty write.
                    int num = data.length / SEND_MAX_UNIT + 1;
                    LogUtils.d("wifi send data num = " + num);
                    for (int i = 0; i < num; i++) {
                        if (i == num - 1) {
                            int remainSize = data.length - i * SEND_MAX_UNIT;
                            LogUtils.d("wifi send data remainSize = " + remainSize);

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
                LogUtils.d("wifi send data size = " + data.length);
                // Logs the whole payload decoded as text with the default charset.
                LogUtils.d("wifi send data = " + new String(data));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.d("send failed.");
            }
        }
    }

    /**
     * close all connection
     */
    public void disconnect() {
        LogUtils.d("close before socket = " + socket);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
                LogUtils.d("close after socket = " + socket);
            }
            if (connectThread != null) {
                // interrupt() does not unblock a socket read; the socket close above is what ends
                // the reader loop.
                connectThread.interrupt();
            }
            try {
                LogUtils.d("close before serverSocket = " + serverSocket);
                if(serverSocket != null) {
                    LogUtils.d("serverSocket close.");
                    // An IOException while closing the client side above is caught by the outer
                    // handler, which skips this step.
                    serverSocket.close();
                    LogUtils.d("close after serverSocket = " + serverSocket);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
