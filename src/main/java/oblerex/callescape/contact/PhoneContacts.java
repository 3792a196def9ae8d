package oblerex.callescape.contact;

import android.support.v4.app.Fragment;

/** SKELETON (issue 5): the contacts tab. */
public class PhoneContacts extends Fragment {
}
