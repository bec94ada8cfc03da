/*
 * Checks that PermissionChecker.hasPermission answers true for a permission the Robolectric
 * application was granted and false for one it was denied.
 */
package net.nend.android.internal.utilities.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void answersForAGrantedAndARefusedPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse is granted and fine denied, so a true for fine would mean the check does not look
        // at the exact permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionChecker.hasPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION));
        assertFalse(PermissionChecker.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
