/*
 * Callback contract for a download: start with total length, percent and per-file progress, two
 * error forms, cancellation and end.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

public interface IHttpDownloadCallbackListener {
    void onStart(int maxLength);
    void onEnd();
    void onError();
    void onProgress(int percent);
    void onError(int errCode, int statusCode);
    void onCancel();
    void onProgressFiles(int total, int num);
}
