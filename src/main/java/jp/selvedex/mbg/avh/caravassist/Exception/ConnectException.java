/*
 * Wraps a connection failure as a checked exception that carries an integer error type, a message,
 * the underlying exception and a response code. Every constructor funnels into init. The one- and
 * two-argument forms default the response code to 0 and the error type to UNKNOWN. When the caller
 * passes UNKNOWN together with a real exception, init derives the error type from the exception's
 * class. Every field also has a setter, so callers can overwrite values after construction.
 */
package jp.selvedex.mbg.avh.caravassist.Exception;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ConnectException extends Exception {
    public enum ConnectErrorType {
        UNKNOWN(-99), CANNEL_REQUEST(-1), NULL_POINTER_EXCEPTION(-2), SOCKET_TIMEOUT_EXCEPTION(-3), SOCKET_EXCEPTION(
                -4), DEVICE_ID_UNMATCH(-5), FILE_NOT_FOUND_EXCEPTION(-6), MALFORMED_URL_EXCEPTION(-7), IO_EXCEPTION(
                -8), ILLEGAL_RESPONSE_CODE_FORMAT(-9), UNKNOWN_HOST_EXCEPTION(-10), OTHER_ERROR(99);
        private final int value;

        ConnectErrorType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Response code meaning no HTTP response was received; init treats 0 with no exception as an
     * unknown failure.
     */
    public static final int HAS_NOT_RESPONSE_CODE = 0;
    /**
     * Response code marking a cancelled request; init matches it as -1 when no exception is given.
     */
    public static final int CANCEL_REQUEST_CODE = -1;
    private static final String MESSAGE_CANCEL_REQUEST_EXCEPTION = "Http request has cancelled ";
    private static final String MESSAGE_UNKNOWN_EXCEPTION = "The exception is unknown";
    private static final String MESSAGE_UNEXPECTED_RESPONSE = "Response code : ";
    private int mErrorType;
    private Exception mException = null;
    private String mMessage = null;
    /**
     * This initial value is always replaced, because init assigns the response code at its end.
     */
    private int mResponseCode = CANCEL_REQUEST_CODE;

    public ConnectException(Exception e) {
        this(e, 0);
    }

    public ConnectException(Exception e, int i) {
        this(e, i, ConnectErrorType.UNKNOWN.getValue());
    }

    /**
     * The int i is the response code and i2 is the error type, one of the ConnectErrorType values.
     */
    public ConnectException(Exception e, int i, int i2) {
        init(e, i, i2);
    }

    private void init(Exception exception, int i, int i2) {
        // The cases are checked in order, so the first match decides the message and error type.
        if (exception == null && i == 0) {
            mException = this;
            mMessage = MESSAGE_UNKNOWN_EXCEPTION;
            mErrorType = ConnectErrorType.UNKNOWN.getValue();
        } else if (exception == null && i == -1) {
            mException = this;
            mMessage = MESSAGE_CANCEL_REQUEST_EXCEPTION;
            mErrorType = ConnectErrorType.CANNEL_REQUEST.getValue();
        } else if (i > 0) {
            mException = this;
            mMessage = MESSAGE_UNEXPECTED_RESPONSE + i;
            mErrorType = i2;
        } else if (exception != null) {
            mException = exception;
            mMessage = mException.getMessage();
            // Only the UNKNOWN default triggers class-based mapping; any explicit type the caller
            // passes is kept.
            if (i2 == ConnectErrorType.UNKNOWN.getValue()) {
                mErrorType = getErrorTypeFromException(exception);
            } else {
                mErrorType = i2;
            }
        }
        // The code is stored whichever branch ran, including when none matched.
        mResponseCode = i;
    }

    /**
     * The subclasses of IOException are tested before IOException itself, otherwise they would all
     * map to IO_EXCEPTION. UnknownHostException is matched only as the cause, so one passed
     * directly falls to IO_EXCEPTION. A class not listed here yields UNKNOWN (-99).
     */
    private int getErrorTypeFromException(Exception exception) {
        int value = ConnectErrorType.UNKNOWN.getValue();
        if (exception instanceof SocketTimeoutException) {
            value = ConnectErrorType.SOCKET_TIMEOUT_EXCEPTION.getValue();
        } else if (exception instanceof SocketException) {
            value = ConnectErrorType.SOCKET_EXCEPTION.getValue();
        } else if (exception instanceof FileNotFoundException) {
            value = ConnectErrorType.FILE_NOT_FOUND_EXCEPTION.getValue();
        } else if (exception instanceof NullPointerException) {
            value = ConnectErrorType.NULL_POINTER_EXCEPTION.getValue();
        } else if (exception instanceof MalformedURLException) {
            value = ConnectErrorType.MALFORMED_URL_EXCEPTION.getValue();
        } else if (exception.getCause() instanceof UnknownHostException) {
            value = ConnectErrorType.UNKNOWN_HOST_EXCEPTION.getValue();
        } else if (exception instanceof IOException) {
            value = ConnectErrorType.IO_EXCEPTION.getValue();
        }
        return value;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String str) {
        mMessage = str;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int i) {
        mResponseCode = i;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int i) {
        mErrorType = i;
    }
}
