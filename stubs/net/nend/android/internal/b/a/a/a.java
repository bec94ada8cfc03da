// Stand-in for the nend SDK's banner loader interface (net.nend.android.internal.b.a.a.a, an
// obfuscated name), which AdLoader implements: the loaded ad's fields and load control.
package net.nend.android.internal.b.a.a;

public interface a {
    void a(b listener);

    net.nend.android.internal.a_2.a a();

    /** Device info sent with the request. */
    String l();

    String b();

    String c();

    String d();

    String e();

    int f();

    int g();

    int h();

    String i();

    String j();

    boolean k();

    /** No load running. */
    boolean m();

    /** Starts a load. */
    boolean n();

    /** Cancels the load. */
    void o();

    /** Drops the listener. */
    void q();
}
