/*
 * Checks camera and photo-library permissions. The status checks may request a permission, and
 * onRequestPermissionsResult, called here by hand, answers the native side and records the camera
 * rationale preference.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsTest extends AppTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void cameraIsRequestedAndAGrantIsAnswered() {
        // With true, the undetermined check prompts, so a camera request with request code 1 is
        // expected.
        assertFalse(BaseMainActivity.isCameraPermissionStatusDetermined(true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(CAMERA, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        assertFalse(BaseMainActivity.hasCameraPermission());

        // The grant is also set on the shadow app, so the later hasCameraPermission check sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[6/602]", ShadowUtilActivity.answers.toString());
        assertTrue(BaseMainActivity.hasCameraPermission());
    }

    @Test
    public void aDenialStoresTheRationaleAndStopsAsking() {
        // An empty result array, which Android gives when a request is interrupted, must answer
        // nothing.
        activity.onRequestPermissionsResult(1, CAMERA, new int[0]);
        assertTrue(ShadowUtilActivity.answers.isEmpty());

        activity.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[6/603]", ShadowUtilActivity.answers.toString());
        // After a denial, PERMISSION_CAMERA_RATIONALE is stored as false, the status counts as
        // determined and no new request is made.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PERMISSION_CAMERA_RATIONALE", true));
        assertTrue(BaseMainActivity.isCameraPermissionStatusDetermined(true));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void photoLibraryNeedsNoPromptAboveApi29() {
        // Photo library access is expected to count as determined and granted with no request at
        // all.
        assertTrue(BaseMainActivity.isPhotoLibraryPermissionStatusDetermined(true));
        assertTrue(BaseMainActivity.hasPhotoLibraryPermission());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
