// Stand-in for the nend SDK's UrlLauncher (net.nend.android.internal.utilities): opens a URL in
// the browser (an ACTION_VIEW activity).
package net.nend.android.internal.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlLauncher {
    public static void launch(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
