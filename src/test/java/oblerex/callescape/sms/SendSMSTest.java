/*
 * Drives the in-call window's check button under Robolectric and follows the status SMS it sends
 * through the shadow SMS manager. The send helper grants SEND_SMS, taps check, then fires the
 * message's sent PendingIntent with a chosen result code and drains the main looper so the app's
 * receiver runs. The delivered helper does the same with the delivery intent. The stored helper
 * reads the status saved for contact id 7 and raw id 70, which are the ids the caller fixture
 * gives the window. Each test calls caller() and shows the window before sending, because send
 * clicks a view of that window.
 */
package oblerex.callescape.sms;

import static oblerex.callescape.oncall.MultiWindowTest.text;
import static oblerex.callescape.oncall.MultiWindowTest.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.telephony.SmsManager;

import com.dd.CircularProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import oblerex.callescape.R;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;
import oblerex.callescape.receiver.PhoneCallStateRecorder;

@RunWith(RobolectricTestRunner.class)
public class SendSMSTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** With SEND_SMS, taps check; the radio answers the SMS with that result. */
    ShadowSmsManager.TextSmsParams send(int result) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        view(R.id.check).performClick();
        // getLastSentTextMessageParams keeps only the most recent message, so each send is checked
        // before another message goes out.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("555123", sms.getDestinationAddress());
        // The code passed here reaches the app's sent receiver as its result code, so RESULT_OK,
        // generic failure and radio off each lead to a different stored status.
        sms.getSentIntent().send(app, result, null);
        // Receivers run on the paused main looper, so without idling it the status would still be
        // the old one when asserted.
        ShadowLooper.idleMainLooper();
        return sms;
    }

    void delivered(ShadowSmsManager.TextSmsParams sms) throws Exception {
        sms.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    String stored() {
        return new DataBaseHolder().queryStatus(app, "7", "70");
    }

    /**
     * The button's progress is 100 after a successful send and -1 after a failure, as the first
     * test shows.
     */
    int progress() {
        return ((CircularProgressButton) view(R.id.check)).getProgress();
    }

    @Test
    public void checkSendsTheStatusSmsAndEachResultIsStoredAndShown() throws Exception {
        MultiWindowTest.caller();
        MultiWindowTest.show(MultiWindow.class);
        ShadowSmsManager.TextSmsParams sms = send(Activity.RESULT_OK);
        assertEquals(app.getString(R.string.status_message), sms.getText());
        // After RESULT_OK, the database, the status label and the button all agree, and the button
        // shows complete (100).
        assertEquals("Sent Sent 100", stored() + " " + text(R.id.status) + " " + progress());
        delivered(sms);
        // Delivery adds a relative time to the label, which is 0 minutes because the report has
        // just arrived.
        assertEquals("Delivered Delivered 0 minutes ago", stored() + " " + text(R.id.status));

        // A second send from the same window overwrites the stored status: a generic failure is
        // stored as Not sent and puts the button into its error state, -1.
        send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("Not sent Not sent -1", stored() + " " + text(R.id.status) + " " + progress());
        // Radio off is stored apart from other failures as Offline, and it is shown with a time,
        // as Delivered is.
        send(SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals("Offline Offline 0 minutes ago", stored() + " " + text(R.id.status));
    }

    @Test
    public void unknownCallerIsShownTheStatusTextItself() throws Exception {
        MultiWindowTest.caller();
        // Clearing the recorder's name and ids makes the caller unknown, and the window then
        // prefixes the status with "SMS:".
        PhoneCallStateRecorder.name = PhoneCallStateRecorder.contactid = PhoneCallStateRecorder.rawid = null;
        MultiWindowTest.show(MultiWindow.class);
        delivered(send(Activity.RESULT_OK));
        assertEquals("SMS: Delivered 0 minutes ago", text(R.id.status));
    }

    @Test
    public void anotherContactsDeliveryLeavesAFailedSmsNotSent() throws Exception {
        MultiWindowTest.caller();
        MultiWindowTest.show(MultiWindow.class);
        send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // This second message goes out through SendSMS directly, for another number and contact
        // ids 8/80, and its delivery report is the last one fired.
        new SendSMS().send(app, "555999", "8", "80", "Teodor");
        delivered(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The first contact keeps Not sent while the other becomes Delivered, so each delivery
        // report only updates the row of the contact it was sent for.
        assertEquals("Not sent Delivered", stored() + " " + new DataBaseHolder().queryStatus(app, "8", "80"));
    }
}
