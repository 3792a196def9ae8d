/*
 * Covers the path taken when SEND_SMS is missing. A tap on the window's check button hides the
 * floating window and starts WaitActivitySMS, carrying the number, contact ids and name, and that
 * activity requests the permission. The check helper runs the whole round trip for one answer and
 * requires that the activity finishes and the window comes back either way. The second test
 * follows the hidden window's notification back to the window service.
 */
package oblerex.callescape.splash;

import static oblerex.callescape.oncall.MultiWindowTest.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.TimeUnit;

import oblerex.callescape.R;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;

@RunWith(RobolectricTestRunner.class)
public class WaitActivitySMSTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Without SEND_SMS the check button hides the window and opens WaitActivitySMS, which asks for it. */
    void check(int answer) {
        MultiWindowTest.view(R.id.check).performClick();
        // Advances the paused main looper's clock by one second, so tasks the click posted with a
        // delay up to then run before the window is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(onScreen().isEmpty());

        // getNextStartedActivity removes the oldest started intent it returns, so each call of
        // check consumes the intent its own click produced.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WaitActivitySMS.class.getName(), intent.getComponent().getClassName());
        assertEquals("555123 7 70 Ann", intent.getStringExtra("NUM") + " " + intent.getStringExtra("CONTACTID")
                + " " + intent.getStringExtra("RAWID") + " " + intent.getStringExtra("NAME"));
        // setup runs the create, start and resume steps, and the permission request is made during
        // them, so it can be read right after.
        WaitActivitySMS activity = Robolectric.buildActivity(WaitActivitySMS.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0]);

        // The results array passed below does not change what Robolectric's permission check
        // reports, so a granted answer is also granted on the application here.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        }
        // The request code and permission list are taken back from the recorded request, so the
        // answer matches the request Android would be answering.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        assertTrue(activity.isFinishing());
        // Whatever the answer, the window returns exactly once.
        assertEquals(1, onScreen().size());
    }

    @Test
    public void refusedOnlyShowsTheWindowAgainAndGrantedSendsTheSmsToo() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Cleared first, so the null check after the refusal can only pass if the refusal itself
        // sent nothing.
        sms.clearLastSentTextMessageParams();
        MultiWindowTest.caller();
        MultiWindowTest.show(MultiWindow.class);
        check(PackageManager.PERMISSION_DENIED);
        assertNull(sms.getLastSentTextMessageParams());
        // The same window is checked a second time, and the granted answer also sends the SMS to
        // the caller's number.
        check(PackageManager.PERMISSION_GRANTED);
        assertEquals("555123", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aTapOnTheHiddenWindowsNotificationShowsItAgain() {
        MultiWindowTest.caller();
        MultiWindowTest.show(MultiWindow.class);
        MultiWindowTest.view(R.id.check).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(onScreen().isEmpty());
        // The notification is looked up under the id MultiWindow.class.hashCode(), the id under
        // which the hidden window is found posted.
        PendingIntent tap = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MultiWindow.class.hashCode()).contentIntent;
        // Android hands the intent to the running window service
        MultiWindow.multiWindow.onStartCommand(shadowOf(tap).getSavedIntent(), 0, 2);
        assertEquals(1, onScreen().size());
    }
}
