// Stand-in for the nend SDK's refresh-interval rule (net.nend.android.internal.e.l, an obfuscated
// name): a banner refreshes every 30 to 120 seconds; the server's value is held to that range.
package net.nend.android.internal.e;

public class l {
    public static int a(int seconds) {
        return Math.max(30, Math.min(120, seconds));
    }
}
