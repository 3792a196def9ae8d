/*
 * Tests the phone state receiver through the broadcasts the system would send, with fake contacts
 * and call-log providers. The static helpers phone and state are reused by SimpleWindowTest. Each
 * test sends ringing, off-hook, idle or outgoing-call broadcasts and then checks which windows
 * were requested through started, and what DataBaseHolder stored. The cases cover missed, answered
 * and unanswered outgoing calls, blocked callers, an empty call log, and the call after a blocked
 * one.
 */
package oblerex.callescape.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import oblerex.callescape.R;
import oblerex.callescape.db.CalllogRealm;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallStateTest {

    /**
     * The contact's number, shared with SimpleWindowTest.
     */
    public static final String NUMBER = "5550100";
    final Application app = RuntimeEnvironment.getApplication();
    final DataBaseHolder db = new DataBaseHolder();

    @Before
    public void setUp() {
        phone();
    }

    /** Contact 7 (phone row 70, "Ann", NUMBER) and the newest call-log row 42 of 0 s; overlay allowed. */
    public static void phone() {
        // Overlay drawing, call-log reading and fine location are allowed, so the receiver does
        // not stop early.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Contact 7 with phone row 70, and a call log whose newest row is id 42 with a duration of
        // 0.
        Contacts.with(7, 70, "Ann", NUMBER);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows(42, 0));
    }

    /** The system's phone state broadcast, to the manifest's receiver: as SDK 35 sends it, a copy without the number, then one with it. */
    public static void state(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // The copy is sent before the number is added, so the receiver first gets a broadcast
        // without the number and then one with it; the caller must survive that order.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(intent));
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the broadcasts that were delivered and any work they posted.
        ShadowLooper.idleMainLooper();
    }

    String started() {
        Intent next = shadowOf(app).getNextStartedService();
        // Removes and returns the next queued start request, as a short class name relative to the
        // package such as ".oncall.SimpleWindow", or null when there is none.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void missedCallFromAContactStoresStatusRingAndOpensTheAfterCallWindow() throws Exception {
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertEquals(".oncall.SimpleWindow", started());
        // Rings for at least 30 ms, so the stored ring time can be checked against it.
        Thread.sleep(30);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Missed", db.queryStatus(app, "7", "70"));
        assertEquals(".oncall.MultiWindow", started());
        // The ring is not stored when the call ends but 2 s later, once the call log holds row 42.
        assertNull(db.queryCallLog(app, "42"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        CalllogRealm ring = db.queryCallLog(app, "42");
        assertEquals("normal", ring.getRing());
        assertTrue(ring.getTimestampcall() >= 30);
    }

    @Test
    public void ringingCopyWithoutTheNumberFirstKeepsTheCallerForTheAfterCallWindow() {
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Drops the SimpleWindow request so that start takes the MultiWindow one.
        started();
        MultiWindowTest.start(MultiWindow.class);
        assertEquals("Ann " + NUMBER, MultiWindowTest.text(R.id.name) + " " + MultiWindowTest.text(R.id.tv_language));
    }

    @Test
    public void answeredCallStoresIncoming() {
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Incoming", db.queryStatus(app, "7", "70"));
    }

    @Test
    public void unansweredOutgoingCallOpensTheAfterCallWindowAfterTwoSeconds() {
        // The outgoing-call broadcast supplies the number, since the off-hook state carries none.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(".oncall.SimpleWindow", started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Outgoing", db.queryStatus(app, "7", "70"));
        // Nothing is requested when the call ends; the after-call window comes 2 s later.
        assertNull(started());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(".oncall.MultiWindow", started());
    }

    @Test
    public void blockedCallerReachesTheEndCallStepAndGetsNoInCallWindow() {
        String unknown = "5559999";
        // A block by number alone, with no end.
        db.insertBlock(app, "", "", unknown, true, "-1");
        try {
            state(TelephonyManager.EXTRA_STATE_RINGING, unknown);
            fail("SDK 35's ITelephony has no endCall()");
        } catch (NoSuchMethodError expected) {
        }
        // The blocked caller gets no in-call window.
        assertNull(started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();

        // With the block lifted, the same number rings through to the in-call window.
        db.insertBlock(app, "", "", unknown, false, "0");
        state(TelephonyManager.EXTRA_STATE_RINGING, unknown);
        assertEquals(".oncall.SimpleWindow", started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void outgoingCallEndingWithAnEmptyCallLogOpensNoAfterCallWindow() {
        // Replaces the call log with an empty one, so the delayed step finds no row and requests
        // no after-call window.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows());
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(".oncall.SimpleWindow", started());
        assertNull(started());
    }

    @Test
    public void afterTheEndOfABlockedCallTheNextMissedCallOpensTheAfterCallWindow() {
        // as the receiver leaves it once it has ended a blocked caller's call, which then ends
        PhoneCallStateRecorder.CallIsBlocked = true;
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(".oncall.SimpleWindow", started());
        assertEquals(".oncall.MultiWindow", started());
    }

    /** The phone's contacts as the system keeps them: phone rows in SQLite, found by number; a short number has no normalized form. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory SQLite database, because create is given null.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        public static void with(long contact, long row, String name, String number) {
            // Registers the provider under the contacts authority. data4 is NULL, so the number
            // has no normalized form.
            Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
            contacts.db.execSQL("CREATE TABLE data (contact_id INTEGER, _id INTEGER, display_name TEXT, data1 TEXT, data4 TEXT)");
            contacts.db.execSQL("INSERT INTO data VALUES (?, ?, ?, ?, NULL)", new Object[]{contact, row, name, number});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // For phone_lookup the number is the last path segment, and the result has number and
            // normalized_number columns; every other URI is a plain query on the data table.
            if (uri.getPathSegments().get(0).equals("phone_lookup")) {
                return db.rawQuery("SELECT data1 AS number, data4 AS normalized_number FROM data WHERE data1 = ?", new String[]{uri.getLastPathSegment()});
            }
            return db.query("data", projection, selection, args, null, null, sort);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The phone's call log, newest row first: that row or none. */
    static class Rows extends ContentProvider {
        /**
         * The values for _id and duration; an empty array means the call log has no rows.
         */
        final Object[] row;

        Rows(Object... row) {
            this.row = row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns the same single row, or none, whatever URI, selection or sort is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "duration"});
            if (row.length > 0) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
