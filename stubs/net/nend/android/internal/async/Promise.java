// Stand-in for the nend SDK's Promise (net.nend.android.internal.async): the reading side of a
// Deferred. Callbacks given before it settles run when it settles; after that, at once.
package net.nend.android.internal.async;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Promise<T> {
    private boolean settled;
    private boolean rejected;
    private T value;
    private Throwable reason;
    private final List<Runnable> pending = new ArrayList<>();

    Promise() {
    }

    public synchronized void then(Consumer<T> onResolved, Consumer<Throwable> onRejected) {
        Runnable callback = () -> {
            if (!rejected) {
                onResolved.accept(value);
            } else {
                onRejected.accept(reason);
            }
        };
        if (settled) {
            callback.run();
        } else {
            pending.add(callback);
        }
    }

    synchronized void settle(boolean rejected, T value, Throwable reason) {
        if (settled) {
            return;
        }
        settled = true;
        this.rejected = rejected;
        this.value = value;
        this.reason = reason;
        for (Runnable callback : pending) {
            callback.run();
        }
        pending.clear();
    }
}
