// Stand-in for the nend SDK's banner response parser (net.nend.android.internal.c.a.c, an
// obfuscated name): reads the ad server's JSON into a response. "type" names the kind of ad
// (ADVIEW, WEBVIEW, DYNAMICRETARGETING); any other is NONE. Malformed JSON throws.
package net.nend.android.internal.c.a;

import android.content.Context;

import net.nend.android.internal.a_2;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    public c(Context context) {
    }

    public a_2 a(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        a_2.a type = a_2.a.NONE;
        for (a_2.a kind : a_2.a.values()) {
            if (kind.name().equals(object.optString("type"))) {
                type = kind;
            }
        }
        return new a_2(type,
                object.optString("image_url", null),
                object.optString("icon_url", null),
                object.optString("html", null),
                object.optString("landing_url", null),
                object.getInt("width"),
                object.getInt("height"),
                object.optInt("refresh", 60),
                object.optString("title", null),
                object.optString("description", null),
                object.optBoolean("clickable"));
    }
}
