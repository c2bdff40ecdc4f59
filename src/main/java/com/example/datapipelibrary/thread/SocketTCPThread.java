/*
 * Client connection from the phone to a host, run on whatever thread executes run(). It opens a
 * TLS socket when protocolID is "H" and a plain TCP socket otherwise. It reports success through
 * SocketTCPListener, then loops reading bytes and forwards each chunk with the socket ID and
 * protocol ID. When the stream ends or fails, the listener gets onTCPConnected(..., false) and the
 * connection is torn down. The isErrorNotify flag is shared between run() and disconnect(): a
 * local disconnect() clears it first, so the read failure it causes neither reports a second
 * disconnect nor closes things again.
 */
package com.example.datapipelibrary.thread;

import com.example.datapipelibrary.listener.SocketTCPListener;
import com.example.datapipelibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 移动端作为Socket客户端主动连接HU
 */
public class SocketTCPThread implements Runnable {

    private String protocolID;
    /**
     * Passed back unchanged in every listener callback so the caller can tell connections apart.
     */
    private String sockedID;
    private String url;
    private int port;

    /**
     * Starts true; disconnect() sets it false for good, which lets run() tell a local close apart
     * from a remote or network failure.
     */
    private boolean isErrorNotify = true;
    private Socket socket;
    private SSLSocket sslSocket;
    private SocketTCPListener tcpListener;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ExecutorService executor;//缓冲线程池

    private static final int KEEPIDLE = 60;//发送心跳前，TCP的空闲时间
    private static final int KEEPINTVL = 60;//两次心跳间的间隔
    private static final int KEEPCNT = 720;//判定断开前的KeepAlive探测次数

    public SocketTCPThread(String socketID, String url, int port, SocketTCPListener listener, String protocolID) {
        LogUtils.d("SocketTCPThread url = " + url + "; port = " + port + "; sockedID = " + socketID);
        executor = Executors.newCachedThreadPool();

        this.sockedID = socketID;
        this.url = url;
        this.port = port;
        this.tcpListener = listener;
        this.protocolID = protocolID;
    }

    @Override
    public void run() {
        // Used only for the log line below, because both branches connect by host name; a failed
        // lookup just leaves it null.
        InetAddress serverAddress = null;
        try {
            serverAddress = InetAddress.getByName(url);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        LogUtils.d("protocolID = " + protocolID + "; serverAddress = " + serverAddress);

        if ("H".equals(protocolID)) {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    // All-null arguments select the platform's default key managers, trust
                    // managers and random source, so the server certificate is checked against the
                    // default trust store.
                    sslContext.init(null, null, null);
                    SSLSocketFactory factory = sslContext.getSocketFactory();
                    try {
                        sslSocket = (SSLSocket) factory.createSocket(url, port);
                        sslSocket.startHandshake();
                        // The TLS handshake does not check the host name itself, so the session is
                        // checked against url here. A mismatch throws SSLPeerUnverifiedException,
                        // an IOException, which lands in the outer catch and reports a failed
                        // connection.
                        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url, sslSocket.getSession())) {
                            throw new SSLPeerUnverifiedException("host name mismatch: " + url);
                        }
                        sslSocket.setKeepAlive(true);

                        LogUtils.d("run after sslSocket = " + sslSocket);
                        try {
                            inputStream = sslSocket.getInputStream();
                            outputStream = sslSocket.getOutputStream();
                            LogUtils.d("inputStream = " + inputStream);
                            LogUtils.d("outputStream = " + outputStream);
                            // Success is reported only after both streams exist, so sendData is
                            // usable once this callback fires.
                            tcpListener.onTCPConnected(protocolID, sockedID, true);

                            byte[] buffer = new byte[2 * 1024];
                            int receiveNum = 0;
                            // Keeps reading until read returns -1 at end of stream; only positive
                            // counts are copied and forwarded, because buffer is reused.
                            while (receiveNum != -1) {
                                receiveNum = inputStream.read(buffer);
                                if (receiveNum > 0) {
                                    byte[] data = new byte[receiveNum];
                                    System.arraycopy(buffer, 0, data, 0, receiveNum);
                                    LogUtils.d("TCP read data size = " + receiveNum);
                                    tcpListener.onTCPReadData(sockedID, data, protocolID);
                                }
                            }
                            // Clean end of stream, meaning the peer closed the connection.
                            tcpListener.onTCPConnected(protocolID, sockedID, false);
                        } catch (IOException e) {
                            LogUtils.d("TCP data receive is closed.");
                            // Skipped after a local disconnect(), which cleared the flag before
                            // closing the streams.
                            if (isErrorNotify) {
                                tcpListener.onTCPConnected(protocolID, sockedID, false);
                            }
                        } finally {
                            // After a clean end of stream the flag is still true, so this closes
                            // everything; after a local disconnect it is false and nothing is
                            // closed twice.
                            if (isErrorNotify) {
                                disconnect();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.d("cannot create TCP socket(SSL).");
                        // Covers connect, handshake and host-name failures alike.
                        tcpListener.onTCPConnected(protocolID, sockedID, false);
                        disconnect();
                    }
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Connects synchronously on the thread running run(); Socket resolves url itself.
                socket = new Socket(url, port);
                socket.setKeepAlive(true);

                LogUtils.d("sockedID = " + sockedID + "; run after socket = " + socket);
                try {
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    LogUtils.d("inputStream = " + inputStream);
                    LogUtils.d("outputStream = " + outputStream);
                    tcpListener.onTCPConnected(protocolID, sockedID, true);

                    // Larger buffer than the TLS branch (100 KB against 2 KB). A single read can
                    // still return fewer bytes than one send from the peer, so message boundaries
                    // are not preserved.
                    byte[] buffer = new byte[100 * 1024];
                    int receiveNum = 0;
                    while (receiveNum != -1) {
                        receiveNum = inputStream.read(buffer);
                        LogUtils.d("sockedID = " + sockedID + "; inputStream bytes = " + receiveNum);
                        if (receiveNum > 0) {
                            byte[] data = new byte[receiveNum];
                            System.arraycopy(buffer, 0, data, 0, receiveNum);
                            LogUtils.d("sockedID = " + sockedID + "; TCP read data size = " + receiveNum);
                            tcpListener.onTCPReadData(sockedID, data, protocolID);
                        }
                    }
                    tcpListener.onTCPConnected(protocolID, sockedID, false);
                } catch (IOException e) {
                    LogUtils.d("sockedID = " + sockedID + "; TCP data receive is closed. isErrorNotify = " + isErrorNotify);
                    if (isErrorNotify) {
                        tcpListener.onTCPConnected(protocolID, sockedID, false);
                    }
                } finally {
                    LogUtils.d("sockedID = " + sockedID + "; do finally. isErrorNotify = " + isErrorNotify);
                    if (isErrorNotify) {
                        disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.d("cannot create TCP socket.");
                // A failed plain connect is reported, but disconnect() is not called here, so
                // isErrorNotify stays true.
                tcpListener.onTCPConnected(protocolID, sockedID, false);
            }
        }
        LogUtils.d("thread finish");
    }

    /**
     * Runs on the caller's thread with no locking. Write failures are only logged and not reported
     * to the listener. It needs run() to have set outputStream first.
     */
    public void sendData(final byte[] data) {
        try {
            outputStream.write(data);
            LogUtils.d("sockedID = " + sockedID + "; " + data.length + " bytes was tcp send successfully.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        // Cleared before closing because the read loop fails with an IOException once its stream
        // closes, and this keeps that path silent.
        isErrorNotify = false;
        try {
            if (outputStream != null) {
                outputStream.close();
                LogUtils.d("outputStream.close");
            }

            if (inputStream != null) {
                LogUtils.d("inputStream.close");
                inputStream.close();
            }
            // Closes only the socket type that run() created for this protocolID.
            if ("H".equals(protocolID)) {
                if (sslSocket != null) {
                    sslSocket.close();
                    LogUtils.d("sslSocket.close");
                } else {
                    LogUtils.d("tcp sslSocket is null.");
                }
            } else {
                if (socket != null) {
                    socket.close();
                    LogUtils.d("socket.close");
                } else {
                    LogUtils.d("tcp socket is null.");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
