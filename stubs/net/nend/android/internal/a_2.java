// Stand-in for the nend SDK's banner ad response (net.nend.android.internal.a_2, an obfuscated
// name): the kind of ad and the fields the ad server sent for it.
package net.nend.android.internal;

public class a_2 {
    public enum a {
        NONE,
        ADVIEW,
        WEBVIEW,
        DYNAMICRETARGETING
    }

    private final a type;
    private final String imageUrl;
    private final String iconUrl;
    private final String html;
    private final String landingUrl;
    private final int width;
    private final int height;
    private final int refresh;
    private final String title;
    private final String description;
    private final boolean clickable;

    public a_2(a type, String imageUrl, String iconUrl, String html, String landingUrl, int width,
               int height, int refresh, String title, String description, boolean clickable) {
        this.type = type;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.html = html;
        this.landingUrl = landingUrl;
        this.width = width;
        this.height = height;
        this.refresh = refresh;
        this.title = title;
        this.description = description;
        this.clickable = clickable;
    }

    /** The kind of ad. */
    public a a() {
        return type;
    }

    /** Image URL. */
    public String b() {
        return imageUrl;
    }

    /** Icon URL. */
    public String c() {
        return iconUrl;
    }

    /** HTML body. */
    public String d() {
        return html;
    }

    /** Landing page URL. */
    public String e() {
        return landingUrl;
    }

    /** Width in dp. */
    public int f() {
        return width;
    }

    /** Height in dp. */
    public int g() {
        return height;
    }

    /** Refresh interval in seconds. */
    public int h() {
        return refresh;
    }

    public String i() {
        return title;
    }

    public String j() {
        return description;
    }

    public boolean k() {
        return clickable;
    }
}
