package com.example.datapipelibrary.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ProcessUtils {

    /**
     * @return the exit code of the command, -1 when it fails or does not end within timeoutMs
     */
    public static int executeCommand(String command, long timeoutMs) {
        Process process = null;
        try {
            // exec(String) splits the command on whitespace with no shell, so quoting and pipes
            // are not interpreted.
            process = Runtime.getRuntime().exec(command);
            if (process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                return process.exitValue();
            }
            LogUtils.e("command timeout : " + command);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // This runs on every path, so a process that times out is also ended.
                process.destroy();
            }
        }
        return -1;
    }
}
