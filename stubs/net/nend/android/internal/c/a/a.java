// Stand-in for the nend SDK's banner request URL builder (net.nend.android.internal.c.a.a, an
// obfuscated name): the ad server's URL with the spot id, API key, app package and device info.
// No ad server is reached here: the system property net.nend.android.endpoint names the server,
// and without it the URL points at this machine.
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
        return Uri.parse(System.getProperty("net.nend.android.endpoint", "http://localhost/na.php"))
                .buildUpon()
                .appendQueryParameter("apikey", apiKey)
                .appendQueryParameter("spot", String.valueOf(spotId))
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("device", deviceInfo)
                .build()
                .toString();
    }
}
