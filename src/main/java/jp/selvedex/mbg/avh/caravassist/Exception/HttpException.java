/*
 * Checked exception that stores a wrapped exception and an HTTP status code, with no accessors for
 * either.
 */
package jp.selvedex.mbg.avh.caravassist.Exception;

public class HttpException extends Exception{
    private Exception mException;
    private int mHttpStatusCode;

    public HttpException(Exception exception, int mHttpStatusCode) {
        mException = exception;
        this.mHttpStatusCode = mHttpStatusCode;
    }
}
