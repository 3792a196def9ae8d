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

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import oblerex.callescape.db.CalllogRealm;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.SimpleWindow;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallStateTest {

    public static final String NUMBER = "5550100";
    final Application app = RuntimeEnvironment.getApplication();
    final DataBaseHolder db = new DataBaseHolder();

    /** Contact 7 (phone row 70, "Ann", NUMBER) and a call-log row 42 of 0 s, as the phone's providers give them. */
    @Before
    public void phone() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Rows(NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "_id", "display_name", "data1", "data4"));
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows(null, "_id", "duration"));
    }

    /** Sends the phone state broadcast as the system does, to the manifest's receiver. */
    public static void state(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    String started() {
        Intent next = shadowOf(app).getNextStartedService();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void missedCallFromAContactStoresStatusRingAndOpensTheAfterCallWindow() throws Exception {
        state(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertEquals(SimpleWindow.class.getName(), started());
        Thread.sleep(30);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Missed", db.queryStatus(app, "7", "70"));
        assertEquals(MultiWindow.class.getName(), started());
        assertNull(db.queryCallLog(app, "42"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        CalllogRealm ring = db.queryCallLog(app, "42");
        assertEquals("normal", ring.getRing());
        assertTrue(ring.getTimestampcall() >= 30);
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
        Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        dial.putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER);
        app.sendBroadcast(dial);
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(SimpleWindow.class.getName(), started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Outgoing", db.queryStatus(app, "7", "70"));
        assertNull(started());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MultiWindow.class.getName(), started());
    }

    @Test
    public void blockedCallerReachesTheEndCallStepAndGetsNoInCallWindow() {
        String unknown = "5559999";
        db.insertBlock(app, "", "", unknown, true, "-1");
        try {
            state(TelephonyManager.EXTRA_STATE_RINGING, unknown);
            fail("SDK 35 has no ITelephony.endCall()");
        } catch (NoSuchMethodError expected) {
        }
        assertNull(started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();

        db.insertBlock(app, "", "", unknown, false, "0");
        state(TelephonyManager.EXTRA_STATE_RINGING, unknown);
        assertEquals(SimpleWindow.class.getName(), started());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** A phone provider: one row for any query, or for the queries whose arguments hold {@code key}. */
    public static class Rows extends ContentProvider {
        final String key;
        final String[] columns;

        public Rows(String key, String... columns) {
            this.key = key;
            this.columns = columns;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (key == null || (args != null && Arrays.asList(args).contains(key))) {
                cursor.addRow(key == null ? new Object[]{42, 0} : new Object[]{7, 70, "Ann", key, key});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
