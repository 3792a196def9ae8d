/*
 * Tests the in-call window that a ringing call opens. The test drives it through the real phone
 * state receiver, using the contact and call-log providers that PhoneCallStateTest sets up, and
 * reads its views through the static speed view's root. The tests cover recording and the
 * recording's file name, random microphone toggling, the speed panel fed by simulated GPS fixes
 * through a bound LocationService, the yes and no replies, and dragging the window. After each
 * test an idle state ends the call, so the receiver's static state does not carry over into the
 * next test.
 */
package oblerex.callescape.oncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import oblerex.callescape.R;
import oblerex.callescape.receiver.PhoneCallStateTest;
import oblerex.callescape.speed.LocationService;

@RunWith(RobolectricTestRunner.class)
public class SimpleWindowTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installs contact 7 with NUMBER and the call-log row, and grants the overlay and
        // permissions that the receiver checks.
        PhoneCallStateTest.phone();
    }

    @After
    public void hangUp() {
        PhoneCallStateTest.state(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The contact's call rings: the receiver shows the window, whose service Android then starts. */
    SimpleWindow ring() {
        // The ringing broadcast makes the receiver request the window; that request is taken and
        // built into the service, and the instance is returned so its fields can be read.
        PhoneCallStateTest.state(TelephonyManager.EXTRA_STATE_RINGING, PhoneCallStateTest.NUMBER);
        Intent show = shadowOf(app).getNextStartedService();
        SimpleWindow window = Robolectric.buildService(SimpleWindow.class, show).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return window;
    }

    static View view(int id) {
        // speed is a static view of the current window, so its root is the window frame that holds
        // every other view.
        return SimpleWindow.speed.getRootView().findViewById(id);
    }

    /** A GPS fix at that speed (m/s), then the second the service asks between fixes. */
    void drive(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(speed);
        // The fix carries the current elapsed-realtime stamp. Idling one second lets the service's
        // periodic request between fixes run and pass the speed on.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void recordStartsAndStopsOneRecordingNamedForTheRecordsTab() {
        SimpleWindow window = ring();
        view(R.id.record).performClick();
        // The recorder is a private field of the window's recorder object, so it is read by
        // reflection and then shadowed to check its state.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(window.callRecord, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
        File file = new File(recorder.getOutputPath());
        assertTrue(file.getParentFile().isDirectory());
        assertEquals("RecordDirName", file.getParentFile().getName());

        // Read as AudioList reads it: name_number_type_contactid_rawid_timestamp.amr
        String[] fields = file.getName().replace(".amr", "").split("_");
        assertEquals(6, fields.length);
        assertEquals("Ann," + PhoneCallStateTest.NUMBER + ",7,70", fields[0] + "," + fields[1] + "," + fields[3] + "," + fields[4]);
        assertTrue(Long.parseLong(fields[5]) > 0);

        view(R.id.record).performClick();
        // A second click stops the recording and releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void badSignalTogglesTheMicrophoneAtRandomUntilStopped() {
        ring();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        view(R.id.button).performClick();
        Set<Boolean> seen = new HashSet<>();
        // 300 steps of 100 ms, 30 s of simulated time, must show the microphone both muted and
        // unmuted.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            seen.add(audio.isMicrophoneMute());
        }
        assertEquals(2, seen.size());

        view(R.id.button).performClick();
        // After the toggling is stopped, 10 s more leave the microphone unmuted.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(audio.isMicrophoneMute());

        // closed while the microphone is muted: it is given back
        view(R.id.button).performClick();
        // Steps until the toggling has muted the microphone, so that closing happens while it is
        // muted.
        while (!audio.isMicrophoneMute()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        view(R.id.close).performClick();
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void drivingShowsTheSpeedPanelAndYesTextsTheCallerBeforeEndingTheCall() {
        // The speed feature is switched on, and the bind to LocationService is answered with a
        // service built here, since Robolectric does not bind real services.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_activation_speed", true).commit();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
        ring();

        // Speeds are in m/s and shown in km/h: 3 m/s is 10.8 km/h and keeps the panel hidden,
        // while 25 × 3.6 = 90 km/h shows it.
        drive(3f);
        assertEquals(View.GONE, view(R.id.LinearLayoutspeed).getVisibility());
        drive(25f);
        assertEquals(View.VISIBLE, view(R.id.LinearLayoutspeed).getVisibility());
        assertEquals(View.GONE, view(R.id.LinearLayoutdropy).getVisibility());
        assertEquals("90 km/h", SimpleWindow.speed.getText().toString());

        // yes sends the SMS first and then tries to end the call. That step throws on SDK 35, so
        // the error is expected and the SMS is checked afterwards.
        try {
            view(R.id.yes).performClick();
            fail("SDK 35's ITelephony has no endCall()");
        } catch (NoSuchMethodError expected) {
        }
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PhoneCallStateTest.NUMBER, sms.getDestinationAddress());
        assertEquals(app.getString(R.string.driving_reply), sms.getText());
    }

    @Test
    public void noHoldsForThatCallOnlyAndTheNextCallChecksTheSpeedAgain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_activation_speed", true).commit();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
        ring();
        drive(25f);
        // no dismisses the panel for this call only. After the call ends, a new ring at 22 m/s
        // (79.2 km/h) shows the panel again.
        view(R.id.no).performClick();
        PhoneCallStateTest.state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Drops any queued requests so that the next ring takes the new window's intent.
        shadowOf(app).clearStartedServices();
        ring();
        drive(22f);
        assertEquals(View.VISIBLE, view(R.id.LinearLayoutspeed).getVisibility());
    }

    static void touch(View frame, int action, int x, int y) {
        // Down time, event time and meta state are all 0; only the action and coordinates matter
        // to the window.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aDragOnTheBodyMovesTheWindowAndTheRecordButtonStillRecords() {
        SimpleWindow window = ring();
        View frame = SimpleWindow.speed.getRootView();
        // A drag from (5,5) to (45,65) moves the window by 40,60, and that is where it ends up on
        // screen.
        touch(frame, MotionEvent.ACTION_DOWN, 5, 5);
        touch(frame, MotionEvent.ACTION_MOVE, 45, 65);
        touch(frame, MotionEvent.ACTION_UP, 45, 65);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        assertEquals("40,60", at[0] + "," + at[1]);

        // Touches 1 px inside the record button, in window coordinates, without moving, so the
        // touch counts as a click and not as a drag.
        view(R.id.record).getLocationInWindow(at);
        touch(frame, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        touch(frame, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        ShadowLooper.idleMainLooper();
        MediaRecorder recorder = ReflectionHelpers.getField(window.callRecord, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
    }
}
