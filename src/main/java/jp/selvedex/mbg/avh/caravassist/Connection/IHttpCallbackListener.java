/*
 * Callback contract for an HTTP request: start and end, percent progress, response code with body,
 * error codes, and cancellation.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

public interface IHttpCallbackListener {
    void onStart();
    void onEnd();
    void onResonseBody(int responseCode, String responseBody);
    void onProgress(int percent);
    void onError(int errCode, int statusCode);
    void onCancel();
}
