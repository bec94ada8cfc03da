// Stand-in for the nend SDK's Promises (net.nend.android.internal.async): makes Deferreds.
package net.nend.android.internal.async;

public class Promises {
    public static <T> Deferred<T> newDeferred() {
        return new Deferred<>();
    }
}
