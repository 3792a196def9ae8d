/*
 * Checks that the Contacts tab lists the phone's contacts and hands its adapter to the activity. A
 * fake contacts provider is registered at the real authority; it records the sort order it is
 * asked for and returns two fixed rows. The test then launches the app, switches to the tab and
 * reads the names and numbers back from the list's rows.
 */
package oblerex.callescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /** The phone's contacts, in the order the sort asked for by name gives. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test reads the sort
         * order here after the query has run.
         */
        static String sortOrder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Records the order the app asked for; the rows come back in a fixed order whatever
            // was asked.
            Contacts.sortOrder = sortOrder;
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Phone.DISPLAY_NAME, "Ann").add(Phone.NUMBER, "0612");
            cursor.newRow().add(Phone.DISPLAY_NAME, "Bob").add(Phone.NUMBER, "0700");
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsTabListsNamesAndNumbersAndHandsItsAdapterToTheActivity() {
        // Without these permissions MainActivity opens WaitActivity and finishes, as
        // MainActivityTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.BASE);
        // Registered at the real contacts authority, so the app's queries on ContactsContract URIs
        // reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = MainActivityTest.launch().get();
        activity.getTable().getTabAt(1).select();
        // Runs the posted work, so the tab's list is loaded and laid out before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.contacts_list);
        // The adapter the activity got through the contact listener must be the very one the list
        // shows.
        assertSame(activity.contanctAdapter, list.getAdapter());
        // The app must ask the provider for its sort by display name, not sort on its own.
        assertEquals(Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC", Contacts.sortOrder);
        assertEquals(2, list.getChildCount());
        String[][] rows = {{"Ann", "0612"}, {"Bob", "0700"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(rows[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.contact_number)).getText().toString());
        }
    }
}
