package net.nend.android.internal.error;

import net.nend.android.internal.utilities.ErrorCode;

/**
 * エラー発生時に利用することを想定した例外クラス
 *
 */
public final class NendException extends Exception {

    /**
     * Package-private, so outside code must build the exception from an ErrorCode.
     */
    NendException() {
        super();
    }

    NendException(String message) {
        super(message);
    }

    public NendException(ErrorCode error) {
        this(error.getMessage());
    }

    public NendException(ErrorCode error, String message) {
        this(error.getMessage(message));
    }
}
