// Stand-in for the nend SDK's banner request URL builder (net.nend.android.internal.c.a.a, an
// obfuscated name): the ad server's URL with the spot id, API key, app package and device info.
// The server is https://ad1.nend.net/na.php unless the system property
// net.nend.android.endpoint names another.
package net.nend.android.internal.c.a;

import android.content.Context;
import android.net.Uri;

public class a {
    private final Context context;
    private final int spotId;
    private final String apiKey;

    public a(Context context, int spotId, String apiKey) {
        this.context = context;
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public String b(String deviceInfo) {
        return Uri.parse(System.getProperty("net.nend.android.endpoint", "https://ad1.nend.net/na.php"))
                .buildUpon()
                .appendQueryParameter("apikey", apiKey)
                .appendQueryParameter("spot", String.valueOf(spotId))
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("device", deviceInfo)
                .build()
                .toString();
    }
}
