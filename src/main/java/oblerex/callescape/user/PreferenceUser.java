package oblerex.callescape.user;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import oblerex.callescape.R;

/**
 * The settings, kept in the default SharedPreferences: service_activation (in-call window),
 * service_activation_after (after-call window), service_activation_speed (driving detection) and
 * list_time (after-call countdown in ms, "0" for none), read by the receiver and the windows.
 */
public class PreferenceUser extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
