/*
 * Checks how ActStart handles the storage-write permission at launch, driven under Robolectric by
 * the StartApp helpers: launch builds the activity, and answerPermission takes its queued
 * permission request and delivers a grant or a denial. A grant, or a permission already held, is
 * expected to start LoginActivity and finish ActStart. Any denial is expected to show a toast and
 * keep ActStart open, asking again only while the rationale flag is set.
 */
package com.nordanix.taxiwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActStartTest {

    /**
     * Must equal the request code ActStart passes with its permission request; the first test
     * compares the two.
     */
    private static final int PERMISSIONS_CODE = 6021995;

    @Test
    public void firstLaunchAsksAndAllowingOpensLogin() {
        ActStart activity = StartApp.launch();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(PERMISSIONS_CODE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // answerPermission takes this request off the shadow's queue of started-for-result
        // intents, so it has to come after the request was made.
        StartApp.answerPermission(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denyingShowsToastAndAsksAgain() {
        ActStart activity = StartApp.launch();
        ShadowActivity shadow = shadowOf(activity);
        // With the rationale flag set, the denial below counts as one the user may be asked about
        // again, so ActStart is expected to request once more.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        StartApp.answerPermission(activity, PackageManager.PERMISSION_DENIED);

        assertEquals("Morate prihvatiti dozvole!", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // The first request was already consumed by answerPermission, so the next queued intent is
        // the repeated request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledOrPermanentlyDeniedRequestStaysWithoutAskingAgain() {
        ActStart activity = StartApp.launch();
        ShadowActivity shadow = shadowOf(activity);
        // a cancelled request answers with empty arrays
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Morate prihvatiti dozvole!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // denied with "don't ask again": the system would deny each new request at once
        ActStart again = StartApp.launch();
        // The rationale flag keeps its default here, which the test treats as a permanent denial,
        // in contrast with the second test.
        StartApp.answerPermission(again, PackageManager.PERMISSION_DENIED);
        // Null means ActStart queued no further request after the denial.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertFalse(again.isFinishing());
    }

    @Test
    public void grantedPermissionGoesStraightToLogin() {
        // Granting on the application before launch makes the permission already held, so ActStart
        // is expected to skip the request entirely.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActStart activity = StartApp.launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
