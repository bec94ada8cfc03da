// Stand-in for the nend SDK's ErrorCode (net.nend.android.internal.utilities): the error kinds the
// SDK logs and wraps in a NendException, each with its code and message.
package net.nend.android.internal.utilities;

public enum ErrorCode {
    ERR_HTTP_REQUEST(1, "Failed to request over HTTP."),
    ERR_UNEXPECTED(2, "Unexpected error.");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return "[" + code + "] " + message;
    }

    public String getMessage(String detail) {
        return getMessage() + " " + detail;
    }
}
