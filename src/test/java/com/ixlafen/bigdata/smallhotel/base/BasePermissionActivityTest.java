/*
 * Checks BasePermissionActivity's permission flow through a small subclass that only counts calls
 * to askPermissionSuc. The first getPermission asks with request code 100 and returns false. A
 * result with any denied entry shows the toast and doesn't count, and an all-granted result counts
 * once. Once the application holds the permissions, getPermission returns true.
 */
package com.ixlafen.bigdata.smallhotel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.ixlafen.bigdata.smallhotel.constant.BaseConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {

    public static class Screen extends BasePermissionActivity {
        /**
         * Counts askPermissionSuc calls, so the test can tell whether a result went on to the
         * granted path.
         */
        int granted;

        @Override
        protected void askPermissionSuc() {
            granted++;
        }
    }

    @Test
    public void asksWithCode100AndGoesOnOnlyWhenGranted() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertFalse(screen.getPermission(screen, BaseConst.TackPhotoPermissions));
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Only the middle entry is denied, and that single denial out of three must be enough to
        // stop at the toast.
        screen.onRequestPermissionsResult(100, BaseConst.TackPhotoPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast("权限没有开启"));
        assertEquals(0, screen.granted);
        screen.onRequestPermissionsResult(100, BaseConst.TackPhotoPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, screen.granted);

        // Granted at the application level, so the next check finds the permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseConst.TackPhotoPermissions);
        assertTrue(screen.getPermission(screen, BaseConst.TackPhotoPermissions));
    }
}
