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
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import oblerex.callescape.R;
import oblerex.callescape.db.CalllogRealm;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallStateTest {

    public static final String NUMBER = "5550100";
    final Application app = RuntimeEnvironment.getApplication();
    final DataBaseHolder db = new DataBaseHolder();

    @Before
    public void setUp() {
        phone();
    }

    /** Contact 7 (phone row 70, "Ann", NUMBER) and the newest call-log row 42 of 0 s; overlay allowed. */
    public static void phone() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Rows(NUMBER, 7, 70, "Ann", NUMBER));
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows(null, 42, 0));
    }

    /** The system's phone state broadcast, to the manifest's receiver: as SDK 35 sends it, a copy without the number, then one with it. */
    public static void state(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(intent));
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    String started() {
        Intent next = shadowOf(app).getNextStartedService();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void missedCallFromAContactStoresStatusRingAndOpensTheAfterCallWindow() throws Exception {
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertEquals(".oncall.SimpleWindow", started());
        Thread.sleep(30);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Missed", db.queryStatus(app, "7", "70"));
        assertEquals(".oncall.MultiWindow", started());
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
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(".oncall.SimpleWindow", started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Outgoing", db.queryStatus(app, "7", "70"));
        assertNull(started());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(".oncall.MultiWindow", started());
    }

    @Test
    public void blockedCallerReachesTheEndCallStepAndGetsNoInCallWindow() {
        String unknown = "5559999";
        db.insertBlock(app, "", "", unknown, true, "-1");
        try {
            state(TelephonyManager.EXTRA_STATE_RINGING, unknown);
            fail("SDK 35's ITelephony has no endCall()");
        } catch (NoSuchMethodError expected) {
        }
        assertNull(started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();

        db.insertBlock(app, "", "", unknown, false, "0");
        state(TelephonyManager.EXTRA_STATE_RINGING, unknown);
        assertEquals(".oncall.SimpleWindow", started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** A phone provider giving its row to every query, or only to those whose arguments hold key. */
    static class Rows extends ContentProvider {
        final String key;
        final Object[] row;

        Rows(String key, Object... row) {
            this.key = key;
            this.row = row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = key == null ? new String[]{"_id", "duration"} : new String[]{"contact_id", "_id", "display_name", "data1"};
            MatrixCursor cursor = new MatrixCursor(columns);
            if (key == null || args != null && Arrays.asList(args).contains(key)) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
