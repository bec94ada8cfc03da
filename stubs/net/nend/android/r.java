// Stand-in for the nend SDK's banner error holder (net.nend.android.r, an obfuscated name): the
// kinds of error a banner load reports to its listener.
package net.nend.android;

public class r {
    public enum a {
        AD_SIZE_TOO_LARGE,
        INVALID_RESPONSE_TYPE,
        FAILED_AD_REQUEST
    }
}
