package oblerex.callescape.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/** SKELETON (issue 8): turns call broadcasts into call events. */
public abstract class PhoneCallState extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    protected abstract void onRinging(Context ctx, String number, Date start);

    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start, Date end);
}
