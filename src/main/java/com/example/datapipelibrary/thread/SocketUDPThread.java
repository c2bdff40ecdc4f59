/*
 * UDP endpoint for one host and port. The constructor starts a background lookup of the host.
 * run() opens a DatagramSocket on a system-chosen local port, reports it as connected, and then
 * receives datagrams in a loop, passing each payload to SocketUDPListener. sendData sends one
 * datagram per call to the resolved address, resolving on the caller's thread if the background
 * lookup has not finished. disconnect() closes the socket, which makes the blocking receive in
 * run() throw and report the channel as down.
 */
package com.example.datapipelibrary.thread;

import com.example.datapipelibrary.listener.SocketUDPListener;
import com.example.datapipelibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketUDPThread implements Runnable {

    private ExecutorService executor;

    private String protocolID;
    private String sockedID;

    /**
     * volatile because the lookup task writes it on an executor thread while sendData reads and
     * writes it on other threads.
     */
    private volatile InetAddress serverAddress = null;
    private final String host;
    DatagramSocket socket = null;
    private int port;
    private SocketUDPListener udpListener;

    public SocketUDPThread(String protocolID, String socketID, final String host, int port, SocketUDPListener listener) {
        LogUtils.d("SocketUDPThread host = " + host + "; port = " + port + "; sockedID = " + socketID);
        executor = Executors.newCachedThreadPool();
        // The lookup runs off the constructing thread, so construction does not wait on DNS; a
        // failed lookup leaves serverAddress null for sendData to retry.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    serverAddress = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });
        this.protocolID = protocolID;
        this.sockedID = socketID;
        this.host = host;
        this.port = port;
        this.udpListener = listener;
    }

    @Override
    public void run() {
        LogUtils.d("run before socket = " + socket);
        try {
            socket = new DatagramSocket();
            // UDP has no connection; this only signals that the local socket is open, before any
            // datagram has been sent or received.
            udpListener.onUDPConnected(protocolID, sockedID, true);

            // receive cuts datagrams longer than 1024 bytes down to 1024, so the listener gets at
            // most 1024 bytes per packet.
            byte[] udpbuffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(udpbuffer, udpbuffer.length);
            LogUtils.d("run after socket = " + socket);
            while (true) {
                socket.receive(packet);
                LogUtils.d("UDP read data size = " + packet.getLength());
                // Copies just the received length out of the shared buffer, which the next receive
                // overwrites, so a 200-byte datagram gives a 200-byte array.
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                LogUtils.d("UDP read data size = " + data.length);
                udpListener.onUDPReadData(protocolID, sockedID, data);
            }
        } catch (SocketException e) {
            // Raised when the socket cannot be created and when disconnect() closes it during
            // receive; either way the listener is told the channel is down.
            udpListener.onUDPConnected(protocolID, sockedID, false);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendData(final byte[] data) {
        // Reads the volatile field once into a local. If the synchronous lookup also fails, this
        // datagram is dropped.
        InetAddress address = serverAddress;
        if (address == null) {
            try {
                address = InetAddress.getByName(host);
                serverAddress = address;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return;
            }
        }
        DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
        try {
            LogUtils.d("-----udp sending-----");
            // Needs run() to have created socket first.
            socket.send(packet);
            LogUtils.d(data.length + " bytes was udp send successfully.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (socket != null) {
            socket.close();
            socket.disconnect();
        } else {
            LogUtils.d("-----udp socket is null-----");
        }
    }
}
