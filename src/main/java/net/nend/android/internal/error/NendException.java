package net.nend.android.internal.error;

import net.nend.android.internal.e.k;

/**
 * エラー発生時に利用することを想定した例外クラス
 *
 */
public final class NendException extends Exception {

    /**
     * Package-private, so outside code must build the exception from a k error.
     */
    NendException() {
        super();
    }

    NendException(String message) {
        super(message);
    }

    public NendException(k error) {
        this(error.b());
    }

    public NendException(k error, String message) {
        this(error.a(message));
    }
}
