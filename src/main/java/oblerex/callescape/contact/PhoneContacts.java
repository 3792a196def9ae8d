/*
 * Fills the contacts tab when its view is created. readContacts queries the phone numbers in the
 * contacts provider, the result goes into a ContanctAdapter, and that adapter is handed to the
 * hosting activity. The activity must implement Interfaces.mylistenercontact, or the cast throws.
 * A contact appears once for each phone number it has.
 */
package oblerex.callescape.contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import oblerex.callescape.R;
import oblerex.callescape.util.Interfaces;

import java.util.ArrayList;

/**
 * The contacts tab: every phone number of the phone's contacts with its name, sorted by name. The
 * adapter is handed to the activity.
 */
public class PhoneContacts extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phonecontacts, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.contacts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The contacts are read on the main thread each time the view is created.
        ContanctAdapter adapter = new ContanctAdapter(readContacts());
        recyclerView.setAdapter(adapter);
        ((Interfaces.mylistenercontact) getActivity()).getAdapterlistview(adapter);
        return rootView;
    }

    // Without READ_CONTACTS the list stays empty, since the query would throw.
    private ArrayList<String[]> readContacts() {
        ArrayList<String[]> contacts = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        // Phone.CONTENT_URI gives one row per number, so a contact with two numbers yields two
        // rows. COLLATE LOCALIZED sorts names by the device locale's rules.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Name at index 0 and number at index 1 is the order ContanctAdapter reads.
                contacts.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
            cursor.close();
        }
        return contacts;
    }
}
