/*
 * Tests the settings screen and how its values govern call handling. The first test opens
 * PreferenceUser from MainActivity's menu and checks its four preferences and their defaults, both
 * on the widgets and in the default SharedPreferences. The second test changes two settings, then
 * drives a ringing call and starts the in-call window. It expects no service to be started and the
 * countdown to be hidden. That test relies on CheckBoxPreference and ListPreference saving values
 * set in code to SharedPreferences.
 */
package oblerex.callescape.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import oblerex.callescape.MainActivity;
import oblerex.callescape.MainActivityTest;
import oblerex.callescape.R;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;
import oblerex.callescape.receiver.PhoneCallStateRecorder;
import oblerex.callescape.receiver.PhoneCallStateTest;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUserTest {

    @Test
    public void menuOpensTheFourSettingsWithTheirDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(MainActivityTest.BASE);
        MainActivity main = MainActivityTest.launch().get();

        // clickMenuItem returns whether the activity handled the selection, so this also proves
        // that action_home is handled. It is the item that opens PreferenceUser.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_home));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PreferenceUser.class.getName(), next.getComponent().getClassName());

        PreferenceUser settings = Robolectric.buildActivity(PreferenceUser.class, next).setup().get();
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        assertTrue(((CheckBoxPreference) settings.findPreference("service_activation")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("service_activation_after")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("service_activation_speed")).isChecked());
        ListPreference time = (ListPreference) settings.findPreference("list_time");
        // list_time holds its value as a string. Its default is 10000 and its choices run from 0
        // to 30000, and the second test pairs 0 with a hidden countdown.
        assertEquals("10000", time.getValue());
        assertArrayEquals(new CharSequence[]{"0", "5000", "10000", "20000", "30000"}, time.getEntryValues());

        // Each fallback passed below is the opposite of the expected value, so a key missing from
        // the stored preferences fails its assert instead of passing on the fallback.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("service_activation", false));
        assertTrue(prefs.getBoolean("service_activation_after", false));
        assertFalse(prefs.getBoolean("service_activation_speed", true));
        assertEquals("10000", prefs.getString("list_time", null));
    }

    @Test
    public void theInCallWindowAndTheCountdownFollowTheSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferenceUser.class);
        PreferenceUser settings = Robolectric.buildActivity(PreferenceUser.class, intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("service_activation")).setChecked(false);
        ((ListPreference) settings.findPreference("list_time")).setValue("0");

        PhoneCallStateTest.phone();
        // The recorder's static state survives from earlier tests, so it is reset here, and only
        // this ringing broadcast can turn it into Ringing.
        PhoneCallStateRecorder.state = "";
        PhoneCallStateTest.state(TelephonyManager.EXTRA_STATE_RINGING, PhoneCallStateTest.NUMBER);
        assertEquals("Ringing", PhoneCallStateRecorder.state);
        // With service_activation unchecked, the ringing call is recorded but no service is
        // started.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Ending the call returns the recorder to idle before the window is started by hand.
        PhoneCallStateTest.state(TelephonyManager.EXTRA_STATE_IDLE, null);

        // The window is started directly, because the ringing call started nothing, and with the
        // changed settings its countdown layout is GONE.
        MultiWindowTest.start(MultiWindow.class);
        assertEquals(View.GONE, MultiWindowTest.view(R.id.countdownlayout).getVisibility());
    }
}
