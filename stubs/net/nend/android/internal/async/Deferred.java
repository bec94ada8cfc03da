// Stand-in for the nend SDK's Deferred (net.nend.android.internal.async): the writing side of a
// Promise; the first resolve or reject settles it.
package net.nend.android.internal.async;

public class Deferred<T> {
    private final Promise<T> promise = new Promise<>();

    Deferred() {
    }

    public void resolve(T value) {
        promise.settle(false, value, null);
    }

    public void reject(Throwable reason) {
        promise.settle(true, null, reason);
    }

    public Promise<T> promise() {
        return promise;
    }
}
