/*
 * Drives the dialer that the floating button opens over the main screen. Each test registers the
 * fake call log from CallLogsTest, launches the app and taps the button. It then types digits,
 * checks the matching calls and the call intent, drags the list to hide the pad, and uses back to
 * close it. The static flags isbuttoncall and isGoDownafterscroll record the dialer's state
 * between these steps, so each run clears them first.
 */
package oblerex.callescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import oblerex.callescape.calllogs.CallLogsTest;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /** Opens the app with those calls in the call log and taps the floating button. */
    private static MainActivity openDialer(ContentValues... calls) {
        // The base permissions get past the permission gate; CALL_PHONE is granted here on top of
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.BASE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The flags are static: a new process starts with them false.
        MainActivity.isbuttoncall = false;
        // isGoDownafterscroll is set by a drag of the list, as the second test asserts, so a value
        // left from another test would skew this one.
        MainActivity.isGoDownafterscroll = false;
        // Each call passed in is inserted into this in-memory table before launch, so the dialer
        // can match typed digits against it.
        Robolectric.setupContentProvider(CallLogsTest.Calls.class, CallLog.AUTHORITY);
        for (ContentValues call : calls) {
            RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        MainActivity activity = MainActivityTest.launch().get();
        // The first click opens the dialer; only later clicks place a call.
        activity.floatingActionButton.performClick();
        // Lets the fragment transaction and the button's animation finish.
        idle();
        return activity;
    }

    private static void idle() {
        // Moves the clock one second on, so delayed tasks and animations that fit in that second
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ContentValues row(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.CACHED_NAME, name);
        row.put(CallLog.Calls.NUMBER, number);
        // Only name, number and type are set; the date and duration columns stay null.
        row.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        return row;
    }

    private static void tap(MainActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void buttonOpensThePadAndCallsTheTypedNumberAndBackClosesIt() {
        // Two calls, so the typed digits can be shown to pick out just one of them.
        MainActivity activity = openDialer(row("Ann", "0612"), row("Bob", "0700"));
        assertTrue(activity.fragment.isAdded());
        assertEquals(View.GONE, activity.findViewById(R.id.collapsing_toolbar).getVisibility());
        // An open dialer moves the button left of its resting place.
        assertTrue(activity.floatingActionButton.getTranslationX() < 0);

        // With nothing typed, a click starts no activity.
        activity.floatingActionButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Typing 0, 6, 1, 9 and then delete leaves "061": it matches "0612" but not "0700", so one
        // row.
        tap(activity, R.id.dialpad_zero, R.id.dialpad_six, R.id.dialpad_one, R.id.dialpad_nine, R.id.dialpad_delete);
        RecyclerView list = activity.findViewById(R.id.dialer_list);
        assertEquals(1, list.getAdapter().getItemCount());
        activity.floatingActionButton.performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to exactly the typed digits, not to the matching logged number.
        assertEquals("tel:061", call.getDataString());

        // Back pops the dialer's back stack entry and restores the toolbar, the button's place and
        // the flag.
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.fragment.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collapsing_toolbar).getVisibility());
        assertEquals(0, activity.floatingActionButton.getTranslationX(), 0);
        assertFalse(MainActivity.isbuttoncall);
    }

    /**
     * Drags the dialer list 100 px upward, from y 200 to y 100, over 100 ms.
     */
    private static void drag(MainActivity activity) {
        View list = activity.findViewById(R.id.dialer_list);
        long t = SystemClock.uptimeMillis();
        // Events are sent straight to the list, so x and y are relative to it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
    }

    @Test
    public void draggingTheListHidesThePadAndTheButtonShowsItAgain() {
        MainActivity activity = openDialer();
        drag(activity);
        // After the drag the pad is hidden, the button is back at rest and only
        // isGoDownafterscroll is set.
        assertEquals(View.GONE, activity.fragment.linearLayout.getVisibility());
        assertEquals(0, activity.floatingActionButton.getTranslationX(), 0);
        assertTrue(MainActivity.isGoDownafterscroll);
        assertFalse(MainActivity.isbuttoncall);

        // With the pad hidden, a click shows it again instead of calling.
        activity.floatingActionButton.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.fragment.linearLayout.getVisibility());
        assertEquals(0, activity.fragment.linearLayout.getTranslationY(), 0);
        assertTrue(activity.floatingActionButton.getTranslationX() < 0);
        assertTrue(MainActivity.isbuttoncall);
        // Showing the hidden pad again adds no second back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Back closes the dialer, so the test leaves no dialer open.
        activity.onBackPressed();
        idle();
    }

    @Test
    public void afterBackClosesAHiddenPadTheButtonOpensANewDialer() {
        // Back after a drag closes the dialer while its pad is hidden.
        MainActivity activity = openDialer();
        drag(activity);
        activity.onBackPressed();
        idle();
        activity.floatingActionButton.performClick();
        idle();
        // The click then opens a fresh dialer with its pad shown, not a leftover hidden one.
        assertTrue(activity.fragment.isAdded());
        assertEquals(View.VISIBLE, activity.fragment.linearLayout.getVisibility());
    }

    @Test
    public void afterTheRecordsTabTheDialerStillListsTheLoggedCalls() {
        // One logged call, checked after a trip through the Records tab and back.
        MainActivity activity = openDialer(row("Ann", "0612"));
        activity.onBackPressed();
        idle();
        activity.getTable().getTabAt(2).select();
        idle();
        // Back on the Logs tab, the button is clicked without first letting the main looper run.
        activity.getTable().getTabAt(0).select();
        activity.floatingActionButton.performClick();
        idle();
        // "06" matches "0612", so the log must still reach the dialer after the tab switches.
        tap(activity, R.id.dialpad_zero, R.id.dialpad_six);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.dialer_list)).getAdapter().getItemCount());
    }
}
