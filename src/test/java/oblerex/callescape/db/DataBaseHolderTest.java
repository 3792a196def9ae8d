/*
 * Tests the contact database holder against Realm under Robolectric, one behaviour per test:
 * blocking for a number of hours, for always or not at all; the last call status with its time and
 * duration; the ring stored per call-log id; and notes kept by contact ids or by number. Each test
 * writes through the holder and reads back through its query methods. The stored helper reads the
 * Realm record directly so a test can check a field that has no query method.
 */
package oblerex.callescape.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHolderTest {

    /**
     * The Robolectric application context, passed to every holder call so that each call opens the
     * same Realm.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DataBaseHolder db = new DataBaseHolder();

    @Test
    public void blocksForTheChosenHoursOrAlwaysUntilUnblockedAndTheLastInsertWins() {
        // Nothing is stored for contact 7 yet, so it starts out unblocked.
        assertFalse(db.queryblocked(ctx, "7", "70"));
        // Each insert for the same contact replaces the last one, so after each pass only that
        // pass's hours count.
        for (String hours : new String[]{"1", "4", "8", "24", "168"}) {
            long now = System.currentTimeMillis();
            db.insertblocked(ctx, "7", "70", "111", hours);
            assertTrue(db.queryblocked(ctx, "7", "70"));
            // The block ends at the insert time plus the hours in milliseconds: for "4" that is
            // now + 4 × 3,600,000 = now + 14,400,000, with a 60,000 ms margin for the clock.
            assertEquals(now + Long.parseLong(hours) * 3600000, stored("7").getBlockuntil(), 60000);
        }
        // A block is keyed by the contact's ids: another contact stays unblocked, and the number
        // "111" passed with it does not create a block by number.
        assertFalse(db.queryblocked(ctx, "8", "80"));
        assertFalse(db.queryBlock(ctx, "111"));

        // The block's time passes.
        Realm realm = Realm.getInstance(ctx);
        // Realm only allows record changes inside a transaction; the block end is set 1 ms in the
        // past so the block has already run out.
        realm.beginTransaction();
        realm.where(ContactRealm.class).equalTo("contactid", "7").findFirst().setBlockuntil(System.currentTimeMillis() - 1);
        realm.commitTransaction();
        assertFalse(db.queryblocked(ctx, "7", "70"));

        // "-1" blocks with no end, and "0" lifts the block again.
        db.insertblocked(ctx, "7", "70", "111", "-1");
        assertTrue(db.queryblocked(ctx, "7", "70"));
        db.insertblocked(ctx, "7", "70", "111", "0");
        assertFalse(db.queryblocked(ctx, "7", "70"));

        // Unknown numbers, as the call log and the after-call window store them.
        db.insertBlock(ctx, "", "", "555", true, "-1");
        db.insertBlock(ctx, "", "", "556", true, "24");
        assertTrue(db.queryBlock(ctx, "555"));
        assertTrue(db.queryBlock(ctx, "556"));
        assertFalse(db.queryBlock(ctx, "557"));
        // Unblocking 555 with false and "0" leaves 556's separate 24-hour block in place.
        db.insertBlock(ctx, "", "", "555", false, "0");
        assertFalse(db.queryBlock(ctx, "555"));
        assertTrue(db.queryBlock(ctx, "556"));
    }

    @Test
    public void keepsTheLastStatusWithItsTimeAndDuration() {
        assertEquals("", db.queryStatus(ctx, "1", "10"));
        assertEquals("", db.queryStatus(ctx, null, null));
        assertEquals(0, db.queryTime(ctx, "1", "10"));
        assertNull(db.queryCallDuration(ctx, "1", "10"));
        assertNull(db.queryEmoji(ctx, "1", "10"));

        long before = System.currentTimeMillis();
        db.insert(ctx, "1", "10", "Outgoing", "111");
        assertEquals("Outgoing", db.queryStatus(ctx, "1", "10"));
        long time = db.queryTime(ctx, "1", "10");
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertNull(db.queryCallDuration(ctx, "1", "10"));

        db.insertWithDuration(ctx, "1", "10", "Outgoing", "111", "0");
        assertEquals("0", db.queryCallDuration(ctx, "1", "10"));
        db.insert(ctx, "1", "10", "Missed", "111");
        assertEquals("Missed", db.queryStatus(ctx, "1", "10"));
        assertNull(db.queryCallDuration(ctx, "1", "10"));
        assertEquals("", db.queryStatus(ctx, "2", "20"));
    }

    @Test
    public void keepsTheRingOfAMissedCallByItsCallLogId() {
        assertNull(db.queryCallLog(ctx, "42"));
        db.insertCallLog(ctx, "42", "vibrate", 7500);
        db.insertCallLog(ctx, "43", "normal", 2000);
        assertEquals("vibrate", db.queryCallLog(ctx, "42").getRing());
        assertEquals(7500, db.queryCallLog(ctx, "42").getTimestampcall());
        db.insertCallLog(ctx, "42", "silent", 3000);
        assertEquals("silent", db.queryCallLog(ctx, "42").getRing());
        assertEquals(2000, db.queryCallLog(ctx, "43").getTimestampcall());
    }

    @Test
    public void keepsANoteByContactIdsOrElseByNumber() {
        assertNull(db.queryNote(ctx, "3", "30", "333"));
        db.insert(ctx, "3", "30", "Incoming", "333");
        db.insertNote(ctx, "3", "30", "333", "call back");
        db.insertNote(ctx, null, null, "444", "spam");
        assertEquals("call back", db.queryNote(ctx, "3", "30", null));
        assertEquals("Incoming", db.queryStatus(ctx, "3", "30"));
        assertEquals("spam", db.queryNote(ctx, null, null, "444"));
        assertNull(db.queryNote(ctx, null, null, "333"));

        db.insertNote(ctx, null, null, "444", "not spam");
        assertEquals("not spam", db.queryNote(ctx, null, null, "444"));
    }

    /**
     * Reads the stored record for a contact id straight from Realm; findFirst returns null when
     * there is none.
     */
    private ContactRealm stored(String contactid) {
        return Realm.getInstance(ctx).where(ContactRealm.class).equalTo("contactid", contactid).findFirst();
    }
}
