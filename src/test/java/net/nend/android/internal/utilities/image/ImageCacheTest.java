/*
 * Checks that ImageCache keeps the first bitmap put under a key while it stays usable, ignoring
 * later puts, and forgets it once recycled.
 */
package net.nend.android.internal.utilities.image;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void keepsTheFirstUsableBitmapAndEvictsARecycledOne() {
        Bitmap first = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertNull(ImageCache.get("cache-test"));
        ImageCache.put("cache-test", first);
        ImageCache.put("cache-test", second);
        assertSame(first, ImageCache.get("cache-test"));

        // Recycling the cached bitmap makes get answer null, and only then does a put under the
        // same key take effect.
        first.recycle();
        assertNull(ImageCache.get("cache-test"));
        ImageCache.put("cache-test", second);
        assertSame(second, ImageCache.get("cache-test"));
    }
}
