// Stand-in for the nend SDK's banner loader listener (net.nend.android.internal.b.a.a.b, an
// obfuscated name): told of a loaded ad or of the kind of error.
package net.nend.android.internal.b.a.a;

import net.nend.android.r;

public interface b {
    void a(r.a error);

    /** An ad was loaded. */
    void e();
}
