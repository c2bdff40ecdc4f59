/*
 * Sends each message to logcat when the app-wide level from BaseApplication allows it, and appends
 * it to a daily text file under the external log directory. Debug, warning and verbose messages
 * reach the file only while LogFile is true, while info and error messages are written every time.
 * writeLogFile and writeSequenceLogFile share one layout: a file per day in its own subdirectory,
 * an app-version header at the top, and entries made of a timestamp line with a prefix, the
 * message and a blank line. Exceptions thrown inside their try blocks are swallowed.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;

public class LogUtil {

    /**
     * Public and mutable, so any caller can switch file output on or off at run time for the
     * debug, warning and verbose methods. The info and error methods ignore it.
     */
    public static boolean LogFile=false;//"Debug", "Warning" and "Verbose" type Log

    private static final String TAG = "LogUtil";

    /**
     * The switches below compare levels case by case rather than through getLevel, so a new level
     * must be added to every switch that should print it.
     */
    public enum LogLevel {
        //this should be ordered ascend
        LOG_ClOSE(0),
        LOG_INFO(1),
        LOG_VERBOSE(2),
        LOG_DEBUG(3),
        LOG_WARNING(4),
        LOG_ERROR(5);

        private int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Resolved once when the class loads; every file write below builds its paths from it.
     */
    private static final String logPath = StorageUtil.getExternalStoragePath(StorageUtil.Directory.LOG_FILE);

    //MM-dd HH:mm:ss.SSS // Log Format
    private static final SimpleDateFormat LOG_PREFIX_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * Forms the date part of each daily file name, so a new file begins with the first write of
     * each calendar day.
     */
    private static final SimpleDateFormat LOG_NAME_FORMAT= new SimpleDateFormat("yyyy-MM-dd");//Log Name Format

    /**
     * Prints to logcat only when the level is DEBUG, WARNING or ERROR; INFO and VERBOSE match no
     * case and print nothing.
     */
    public static void DLog(String tag, String message) {

        if (LogFile) {//Open or close the "Debug" and "Warning" type Log

            writeLogFile(message, tag + ":" + "DebugLog");
        }

        switch (BaseApplication.getLogLevel()) {
            case LOG_DEBUG:
            case LOG_WARNING:
            case LOG_ERROR:
                Log.d(tag, "DLog: " + message);
                break;

            case LOG_ClOSE:
                break;
        }
    }

    /**
     * Always written to the file, regardless of LogFile, and printed at every level except CLOSE.
     */
    public static void ILog(String tag, String message) {

        writeLogFile(message, tag + ":" + "InfoLog");

        switch (BaseApplication.getLogLevel()) {

            case LOG_INFO:
            case LOG_VERBOSE:
            case LOG_DEBUG:
            case LOG_WARNING:
            case LOG_ERROR:
                Log.i(tag, "ILog: " + message);
                break;

            case LOG_ClOSE:
                break;
        }
    }

    /**
     * Printed to logcat only at WARNING or ERROR.
     */
    public static void WLog(String tag, String message) {

        if (LogFile) {//Open or close the "Debug" and "Warning" type Log

            writeLogFile(message, tag + ":" + "WarningLog");
        }

        switch (BaseApplication.getLogLevel()) {

            case LOG_WARNING:
            case LOG_ERROR:
                Log.w(tag, "WLog: " + message);
                break;

            case LOG_ClOSE:
                break;
        }
    }

    /**
     * Printed at VERBOSE and above through Log.w, so in logcat these lines have warning priority
     * and are marked by the VLog: prefix.
     */
    public static void VLog(String tag, String message) {

        if (LogFile) {//Open or close the "Verbose" type Log

            writeLogFile(message, tag + ":" + "VerboseLog");
        }

        switch (BaseApplication.getLogLevel()) {
            case LOG_VERBOSE:
            case LOG_DEBUG:
            case LOG_WARNING:
            case LOG_ERROR:
                Log.w(tag, "VLog: " + message);
                break;

            case LOG_ClOSE:
                break;
        }
    }

    /**
     * Always written to the file; printed to logcat only when the level is ERROR.
     */
    public static void ELog(String tag, String message) {

        writeLogFile(message, tag + ":" + "ErrorLog");

        switch (BaseApplication.getLogLevel()) {
            case LOG_ERROR:
                Log.e(tag, "ELog: " + message);
                break;
            case LOG_DEBUG:
            case LOG_WARNING:
                break;
            case LOG_ClOSE:
                break;
        }
    }

    /**
     * Puts the exception message on a second line after a CR LF, and a null message appears as the
     * text null. The file prefix is plain ErrorLog without the tag, and at ERROR level Log.e gets
     * the full stack trace.
     */
    public static void ELog(String tag, String message, Exception exception) {
        writeLogFile(message + "\r\n" + tag + ":" + exception.getMessage(), "ErrorLog");
        switch (BaseApplication.getLogLevel()) {
            case LOG_ERROR:
                Log.e(tag, "ELog: " + message, exception);
                break;
            case LOG_DEBUG:
            case LOG_WARNING:
                break;
            case LOG_ClOSE:
                break;
        }
    }


    /**
     * Appends to DebugFile/Debug plus the date plus .txt under logPath, and creates both
     * directories as needed. When the day's file is new, the version header is written and the
     * SequenceLogFile directory is pruned by deleteWhenGT20M. For an existing file, a size above 1
     * MB (1,048,576 bytes) takes the delete-and-recreate branch before the timestamped entry is
     * written.
     */
    private static void writeLogFile(String logString, String prefix) {

        File file = null;
        FileWriter fileWriter = null;
        Date date = new Date();
        String logPathTemp=logPath;

        String currentLogName= logPathTemp + File.separator + "DebugFile" + File.separator + "Debug" + LOG_NAME_FORMAT.format(date) +".txt";

        File fileDirTemp=new File(logPathTemp);
        if (!fileDirTemp.exists()){

            fileDirTemp.mkdirs();
        }

        File fileDir=new File(logPathTemp + File.separator + "DebugFile");
        if (!fileDir.exists()){

            fileDir.mkdirs();
        }

        try {

            file = new File(currentLogName);
            // Existence is checked before the FileWriter is built, because opening the writer in
            // append mode creates the file.
            boolean isNewFile = !file.exists();
            fileWriter = new FileWriter(file, true);

            if (isNewFile) {//Create a log file in this format if it is not exist

                deleteWhenGT20M(logPathTemp + File.separator + "SequenceLogFile");
                file.createNewFile();
                String version = BaseApplication.getContext().getPackageManager().getPackageInfo(BaseApplication.getContext().getPackageName(), 0).versionName;
                fileWriter.write("AppVersion: " + version + "\r\n");

            } else {//The file exists

                if (file.length()> 1024*1024) {//If the file size is greater than 1 M
                    file.delete();
                    file.createNewFile();

                    String version = BaseApplication.getContext().getPackageManager().getPackageInfo(BaseApplication.getContext().getPackageName(), 0).versionName;
                    fileWriter.write("AppVersion: " + version + "\r\n");
                }

                String lineContentString = LOG_PREFIX_FORMAT.format(date) + "---" + prefix;
                fileWriter.write(lineContentString + "\r\n");
                fileWriter.write(logString);
                fileWriter.write("\r\n");
                fileWriter.write("\r\n");
            }

            fileWriter.flush();
            fileWriter.close();

        } catch(Exception exception) {

        }
    }

    /**
     * Adds up the byte sizes of the directory's direct entries into an int.
     */
    private static int getTotalLogFileLength(File logFileDirPath){

        int total = 0;
        File[] files = logFileDirPath.listFiles();
        for (int index=0, len=files.length; index<len; ++index){

            total += files[index].length();
        }
        return total;
    }

    /**
     * 20971520 is 20 × 1024 × 1024 bytes. At or above that, the entries are sorted oldest first by
     * modification time and only the oldest one is deleted, so one call removes at most one file.
     */
    private static void deleteWhenGT20M(String logFileDirPath){

        File logFileDir = new File(logFileDirPath);
        if(getTotalLogFileLength(logFileDir) < 20971520)// up to 20 M
        {

            return;
        }

        List<File> logFileList = Arrays.asList(logFileDir.listFiles());
        Collections.sort(logFileList, (File s1, File t1) -> (int) (s1.lastModified() - t1.lastModified()));
        // delete the "lastModified" Minimum file
        logFileList.get(0).delete();
    }


    /**
     * Public counterpart of writeLogFile that writes SequenceLogFile/SequenceLog plus the date
     * plus .txt under logPath on the caller's thread. It applies the same 1 MB size check but does
     * no pruning itself; writeLogFile prunes this directory when it starts a new day's debug file.
     */
    public static void writeSequenceLogFile(String logString, String prefix) {


        File file = null;
        FileWriter fileWriter = null;
        Date date = new Date();
        String logPathTemp=logPath;

        String currentLogName= logPathTemp + File.separator + "SequenceLogFile" + File.separator + "SequenceLog" + LOG_NAME_FORMAT.format(date)+".txt";

        File fileDirTemp=new File(logPathTemp);
        if (!fileDirTemp.exists()){
            // Create Multilevel Directory
            fileDirTemp.mkdirs();
        }

        File fileDir=new File(logPathTemp + File.separator + "SequenceLogFile");
        if (!fileDir.exists()){
            // create Multilevel Directory
            fileDir.mkdirs();
        }

        try {

            file = new File(currentLogName);
            fileWriter = new FileWriter(file, true);

            if (!file.exists()) {//If it does not exist, create a log file in this format, Only a single file is created

                file.createNewFile();

                String version = BaseApplication.getContext().getPackageManager().getPackageInfo(BaseApplication.getContext().getPackageName(), 0).versionName;
                fileWriter.write("AppVersion: " + version + "\r\n");

            } else {//The file exists

                if (file.length()> 1024*1024) {//If the file size is greater than 1 M
                    file.delete();
                    file.createNewFile();

                    String version = BaseApplication.getContext().getPackageManager().getPackageInfo(BaseApplication.getContext().getPackageName(), 0).versionName;
                    fileWriter.write("AppVersion: " + version + "\r\n");
                }

                String lineContentString = LOG_PREFIX_FORMAT.format(date) + "---" + prefix;
                fileWriter.write(lineContentString + "\r\n");
                fileWriter.write(logString);
                fileWriter.write("\r\n");
                fileWriter.write("\r\n");

            }

            fileWriter.flush();
            fileWriter.close();

        } catch(Exception exception) {

        }
    }

}
