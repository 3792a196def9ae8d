package oblerex.callescape.user;

import android.preference.PreferenceActivity;

/** SKELETON (issue 9): the settings. */
public class PreferenceUser extends PreferenceActivity {
}
