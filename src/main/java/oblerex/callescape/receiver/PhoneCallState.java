package oblerex.callescape.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone state and outgoing call broadcasts into call events. Each broadcast may come to
 * a fresh receiver instance, so the call being followed is kept in static fields.
 */
public abstract class PhoneCallState extends BroadcastReceiver {

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // Comes before the off hook state of the call it dials.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        // From Android 9 on, an app with READ_CALL_LOG gets each state twice, with and without the
        // number, in either order: only the copy with the number counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        onCallStateChanged(context, state, number);
    }

    private void onCallStateChanged(Context context, int state, String number) {
        int previous = lastState;
        if (previous == state) {
            return;
        }
        // Moved on before the callbacks, so one that throws does not hold the next state back.
        lastState = state;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onRinging(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callStartTime = new Date();
                if (previous == TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = true;
                    onIncomingCallStarted(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            default:
                if (previous == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime, new Date());
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
    }

    protected abstract void onRinging(Context ctx, String number, Date start);

    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start, Date end);
}
