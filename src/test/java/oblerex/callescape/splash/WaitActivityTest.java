/*
 * Checks the launcher gate that requests the app's runtime permissions before anything else. The
 * first test grants every requested permission and expects WaitActivity to start MainActivity and
 * finish. The second refuses them all and expects the activity to stay open, with a button that
 * issues a fresh request. Both tests call onRequestPermissionsResult by hand, because Robolectric
 * shows no permission dialog.
 */
package oblerex.callescape.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import oblerex.callescape.MainActivity;
import oblerex.callescape.R;

@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {

    @Test
    public void asksForThePermissionsAndOpensMainActivityOnceGranted() {
        WaitActivity activity = Robolectric.buildActivity(WaitActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // containsAll is used instead of equality, so the request may also hold permissions beyond
        // these eight.
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.ACCESS_FINE_LOCATION)));

        // The permissions are also granted on the application, so any check the activity makes
        // agrees with the all-granted results array below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // There is one result per requested permission, sized from the request so it stays aligned
        // with requestedPermissions.
        int[] granted = new int[asked.size()];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStaysAndItsButtonAsksAgain() {
        WaitActivity activity = Robolectric.buildActivity(WaitActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        // the latest start is at most the permission dialog, not an activity of the app
        Intent last = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(last == null || last.getComponent() == null);
        assertFalse(activity.isFinishing());
        // wait_ask is the button left on screen after a refusal, and clicking it must request the
        // permissions again.
        activity.findViewById(R.id.wait_ask).performClick();
        // assertNotSame compares identity, so a new request object proves a second request was
        // recorded even if it lists the same permissions.
        assertNotSame(request, Shadows.shadowOf(activity).getLastRequestedPermission());
    }
}
