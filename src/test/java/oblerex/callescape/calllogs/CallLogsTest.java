/*
 * Checks the Logs tab against a fake call log. The Calls provider keeps calls in an in-memory
 * SQLite table and passes each query's projection, selection and order through. The setup inserts
 * three calls plus an app record for one of them and launches the app. The tests then read the
 * rows, search and reload them, and open and act on a row. The row actions are block, sms, info
 * and a swipe to call.
 */
package oblerex.callescape.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import oblerex.callescape.MainActivity;
import oblerex.callescape.MainActivityTest;
import oblerex.callescape.R;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;
import oblerex.callescape.receiver.PhoneCallStateTest;

@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {

    /** The phone's call log: a table queried with the caller's projection and order. */
    public static class Calls extends ContentProvider {
        /**
         * One in-memory database per provider instance, so each test starts from an empty log.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database; the column names match the CallLog.Calls
            // constants the app queries with.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passing the order through means the newest-first order comes from the app's own sort
            // string.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The rows get _id 1, 2 and 3 in the order they are inserted; the setup relies on
            // that.
            db.insert("calls", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The fields are set anew for each test, since JUnit makes a new instance per test.
     */
    Application app = RuntimeEnvironment.getApplication();
    long now = System.currentTimeMillis();
    ActivityController<MainActivity> controller;
    RecyclerView list;

    @Before
    public void launchWithThreeCalls() {
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        // Alice: incoming, 3 hours ago, 75 s. It is expected to show as "1:15".
        call("Alice", "0611111111", CallLog.Calls.INCOMING_TYPE, 3, 75);
        // No cached name, so the row shows the number where the name goes.
        call(null, "0622222222", CallLog.Calls.MISSED_TYPE, 1, 0);
        call("Bob", "0633333333", CallLog.Calls.OUTGOING_TYPE, 2, 0);
        // Keyed by call id "2", the missed call. Its 12000 ms and "vibrate" turn into "0:12
        // (vibrate)", in place of the log's 0 s.
        new DataBaseHolder().insertCallLog(app, "2", "vibrate", 12000);
        Shadows.shadowOf(app).grantPermissions(MainActivityTest.BASE);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        controller = MainActivityTest.launch();
        list = controller.get().findViewById(R.id.rv_logs);
        // Lets the list load and lay out its rows before any test reads them.
        idle();
    }

    void call(String name, String number, int type, int hoursAgo, int seconds) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        // The L keeps the product in long, as the DATE column is in ms.
        v.put(CallLog.Calls.DATE, now - hoursAgo * 3600000L);
        v.put(CallLog.Calls.DURATION, seconds);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCallsNewestFirstFiltersAndReloads() {
        // Newest first: the missed call from 1 hour ago, then Bob at 2 hours, then Alice at 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("0622222222", text(0, R.id.tv_name));
        assertEquals("1 hour ago", text(0, R.id.tv_type));
        assertEquals("0:12 (vibrate)", text(0, R.id.tv_duration));
        assertEquals("Bob", text(1, R.id.tv_name));
        assertEquals("0633333333", text(1, R.id.tv_phone));
        // A 0 s call still shows a duration, "0:00".
        assertEquals("0:00", text(1, R.id.tv_duration));
        assertEquals("Alice", text(2, R.id.tv_name));
        assertEquals("3 hours ago", text(2, R.id.tv_type));
        assertEquals("1:15", text(2, R.id.tv_duration));

        EditText search = controller.get().findViewById(R.id.search_logs);
        // Upper-case "ALI" finds Alice: the search ignores case.
        search.setText("ALI");
        assertEquals(1, list.getAdapter().getItemCount());
        // "06222" is part of one number only.
        search.setText("06222");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());

        call("Carol", "0644444444", CallLog.Calls.INCOMING_TYPE, 0, 5);
        // Resuming reloads the log, so Carol, from just now, heads the list.
        controller.pause().resume();
        idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Carol", text(0, R.id.tv_name));

        // Without the call log permission a reload empties the list, and no idle is needed before
        // the count.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowExpandsAloneAndItsBlockButtonBlocksAndUnblocks() {
        // A tap on the card opens the row's detail.
        row(0).findViewById(R.id.card_view).performClick();
        idle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.detail).getVisibility());

        row(0).findViewById(R.id.block).performClick();
        AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the hours dialog blocks the row's number.
        hours.getListView().performItemClick(null, 0, 0);
        assertTrue(new DataBaseHolder().queryBlock(app, "0622222222"));
        // Block on an already blocked number unblocks it at once, without a dialog.
        row(0).findViewById(R.id.block).performClick();
        assertFalse(new DataBaseHolder().queryBlock(app, "0622222222"));

        row(1).findViewById(R.id.card_view).performClick();
        idle();
        // Opening row 1 closes row 0, so one row is open at a time.
        assertEquals(View.GONE, row(0).findViewById(R.id.detail).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.detail).getVisibility());
    }

    @Test
    public void blockActsOnItsOwnRowsContactThoughAnotherRowIsBoundAfterIt() {
        // Makes Bob a contact, with ids 7 and 70 and his number.
        PhoneCallStateTest.Contacts.with(7, 70, "Bob", "0633333333");
        // Five unknown missed calls from 4 to 8 hours ago, which sort after Alice.
        for (int hours = 4; hours < 9; hours++) {
            call(null, "064444444" + hours, CallLog.Calls.MISSED_TYPE, hours, 0);
        }
        controller.pause().resume();
        idle();
        // Row 1 is Bob's, between the 1-hour missed call and Alice.
        row(1).findViewById(R.id.card_view).performClick();
        idle();
        // unknown callers' rows come up below Bob's open row
        list.scrollBy(0, row(1).getBottom() - 10);
        idle();
        // The block button of Bob's open row, pressed after other rows were bound below it.
        row(1).findViewById(R.id.block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Bob is blocked by his contact ids, not by his number.
        assertTrue(new DataBaseHolder().queryblocked(app, "7", "70"));
        for (int hours = 4; hours < 9; hours++) {
            // None of the rows bound after his got blocked in his place.
            assertFalse(new DataBaseHolder().queryBlock(app, "064444444" + hours));
        }
    }

    @Test
    public void smsTextsTheRowsNumberAndInfoOpensTheAfterCallWindowForIt() {
        row(0).findViewById(R.id.card_view).performClick();
        idle();
        row(0).findViewById(R.id.sms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("sms:0622222222", Shadows.shadowOf(app).getNextStartedActivity().getDataString());

        row(0).findViewById(R.id.info).performClick();
        MultiWindowTest.start(MultiWindow.class);
        // The info button opens the after-call window for the row's number.
        assertEquals("0622222222", MultiWindowTest.text(R.id.tv_language));
    }

    @Test
    public void aSwipeRightPastHalfTheWidthPlacesTheCall() {
        // Dragged only to x 60, the row neither calls nor hides its card.
        swipe(1, 60);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.card_view).getVisibility());

        swipe(1, 250);
        Intent call = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Further, to x 250, the row calls its own number, Bob's.
        assertEquals("tel:0633333333", call.getDataString());
    }

    void swipe(int position, float toX) {
        float y = row(position).getTop() + row(position).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The moves go 10, 20, then half and all of toX. The 10 px from 10 to 20 is past
        // LinearLayoutThief's 5 px, so the row's swipe layer takes the gesture from the card.
        float[] xs = {10, 20, toX / 2, toX};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events go straight to the list, so x and y are relative to it.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }
}
