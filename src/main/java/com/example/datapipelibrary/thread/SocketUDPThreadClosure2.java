package com.example.datapipelibrary.thread;

import com.example.datapipelibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

class SocketUDPThreadClosure2 implements Runnable {
  final SocketUDPThread thread;
  final byte[] data;

  SocketUDPThreadClosure2(SocketUDPThread thread, byte[] data)
  {
    this.thread = thread;
    this.data = data;
  }

  public void run()
  {
    int length = this.data.length;
    InetAddress server = SocketUDPThread.access$000(this.thread);
    int port = SocketUDPThread.access$100(this.thread);
    DatagramPacket packet = new DatagramPacket(this.data, length, server, port);
    try {
      LogUtils.d("-----udp sending-----");
      this.thread.socket.send(packet);
      LogUtils.d(new String(this.data) + " was udp send successfully.");
    } catch (IOException e1) {
      e1.printStackTrace();
    }
  }
}
