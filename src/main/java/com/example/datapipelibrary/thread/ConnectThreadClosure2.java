package com.example.datapipelibrary.thread;

import com.example.datapipelibrary.utils.LogUtils;

import java.io.IOException;

class ConnectThreadClosure2 implements Runnable {
    final ConnectThread thread;
    final byte[] data;

    ConnectThreadClosure2(ConnectThread thread, byte[] data)
    {
      this.thread = thread;
      this.data = data;
    }

    public void run()
    {
      if (ConnectThread.access$000(this.thread) != null) {
        try {
          if (this.data != null) {
            if (this.data.length > 51200) {
              int num = this.data.length / 51200 + 1;
              LogUtils.d("wifi send data num = " + num);

              for (int i = 0; i < num; i++) {
                int remainSize;
                if (i == num - 1) {
                  remainSize = this.data.length - i * 51200;
                  LogUtils.d("wifi send data remainSize = " + remainSize);
                  if (remainSize > 0) {
                    byte[] subData = new byte[remainSize];
                    System.arraycopy(this.data, i * 51200, subData, 0, remainSize);
                    ConnectThread.access$000(this.thread).write(subData);
                  }
                } else {
                  byte[] subData = new byte[51200];
                  System.arraycopy(this.data, i * 51200, subData, 0, 51200);
                  ConnectThread.access$000(this.thread).write(subData);
                }
              }
            } else {
              ConnectThread.access$000(this.thread).write(this.data);
            }

            LogUtils.d("socket = " + ConnectThread.access$100(this.thread));
            LogUtils.d("wifi send data size = " + this.data.length);
          } else {
            LogUtils.d("data is null object");
          }
        } catch (IOException e) {
          e.printStackTrace();
          LogUtils.d("send failed.");
          ConnectThread.access$200(this.thread).onConnected(30000, false);
          return;
        } catch (NullPointerException e) {
          e.printStackTrace();
          LogUtils.d("send failed.");
          ConnectThread.access$200(this.thread).onConnected(30000, false);
          return;
        }
      }
    }
  }
