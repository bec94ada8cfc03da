// Stand-in for the maio SDK's settings entry point (jp.obvanex.sdk.android.b, an obfuscated name;
// maio's MaioAds.setAdTestMode): keeps whether test ads are asked for.
package jp.obvanex.sdk.android;

public class b {
    private static boolean testMode;

    public static void a(boolean testMode) {
        b.testMode = testMode;
    }
}
