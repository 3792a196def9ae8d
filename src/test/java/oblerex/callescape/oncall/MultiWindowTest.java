/*
 * Tests the after-call window and provides static helpers that NoteTakerTest and
 * PhoneCallStateTest reuse. caller sets the receiver's static caller fields. show requests a
 * StandOut window. start then creates and runs the service that was requested, and idles the main
 * looper. onScreen, view and text read the windows back from the shadow WindowManager. The tests
 * cover the caller and status line, closing with the back key or after the list_time countdown,
 * and blocking with no end from the block dialog.
 */
package oblerex.callescape.oncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oblerex.callescape.R;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.db.ContactRealm;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.receiver.PhoneCallStateRecorder;

import io.realm.Realm;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowTest {

    /** The caller as the call receiver leaves it: Ann, 555123, contact 7, phone row 70. */
    public static void caller() {
        // The window reads these static fields rather than any intent, so they must be set before
        // show.
        PhoneCallStateRecorder.name = "Ann";
        PhoneCallStateRecorder.numero = "555123";
        PhoneCallStateRecorder.contactid = "7";
        PhoneCallStateRecorder.rawid = "70";
        PhoneCallStateRecorder.state = "";
        CallLogAdapter.isfromLogcall = false;
        CallLogAdapter.isfromLogcallforNote = false;
    }

    /** Shows a window as the app does; Android then starts its service. */
    public static void show(Class<? extends StandOutWindow> cls) {
        // The windows are drawn over other apps, so the overlay permission is granted first.
        ShadowSettings.setCanDrawOverlays(true);
        StandOutWindow.show(RuntimeEnvironment.getApplication(), cls, StandOutWindow.DEFAULT_ID);
        start(cls);
    }

    /** Android starts the window service that the app asked for. */
    public static void start(Class<? extends StandOutWindow> cls) {
        // show only queues a start request, which the shadow application records; this takes that
        // request and checks that it names the expected window class.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Builds the service from the queued intent and runs onCreate and onStartCommand, then
        // idles the main looper so the work they posted runs.
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** The floating windows that the WindowManager holds. */
    public static List<View> onScreen() {
        // The shadow WindowManager lists every view that was added. Only StandOut Window frames
        // are kept, so other views do not count as windows.
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (view instanceof Window) {
                windows.add(view);
            }
        }
        return windows;
    }

    public static View view(int id) {
        // Looks in the first window only, so it expects exactly one window on screen.
        return onScreen().get(0).findViewById(id);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void showsCallerAndStatusWithTimeAgoAndAKeyOrTheListTimeCountdownClosesIt() {
        caller();
        new DataBaseHolder().insert(RuntimeEnvironment.getApplication(), "7", "70", "Missed", "555123");
        // list_time is stored as a string of milliseconds; "3000" gives the window 3 s before it
        // closes itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("list_time", "3000").commit();
        show(MultiWindow.class);
        // The status was stored just before, so the time since the call rounds down to "0 minutes
        // ago".
        assertEquals("Ann 555123 Missed 0 minutes ago", text(R.id.name) + " " + text(R.id.tv_language) + " " + text(R.id.status));
        onScreen().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(onScreen().isEmpty());

        show(MultiWindow.class);
        // Halfway through the 3000 ms the countdown label reads "1"; 2 s later, 3.5 s in all, the
        // window has closed.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("1", text(R.id.id));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(onScreen().isEmpty());
    }

    @Test
    public void blockingAlwaysLastsUntilTheButtonUnblocks() {
        caller();
        show(MultiWindow.class);
        view(R.id.block).performClick();
        // Position 5 in the block dialog's list is the choice that stores blockuntil as -1, a
        // block with no end.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
        ContactRealm contact = Realm.getInstance(RuntimeEnvironment.getApplication()).where(ContactRealm.class)
                .equalTo("contactid", "7").findFirst();
        assertEquals(-1, contact.getBlockuntil());
        // Clicking block while the contact is blocked lifts the block.
        view(R.id.block).performClick();
        assertFalse(new DataBaseHolder().queryblocked(RuntimeEnvironment.getApplication(), "7", "70"));
    }
}
