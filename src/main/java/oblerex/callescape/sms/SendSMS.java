package oblerex.callescape.sms;

import android.content.Context;

/** SKELETON (issue 12): sends the status SMS. */
public class SendSMS {
    public void send(Context context, String num) {
    }

    public void send(Context context, String num, String contactid, String rawid, String name) {
    }
}
