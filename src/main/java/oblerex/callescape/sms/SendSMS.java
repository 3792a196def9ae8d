package oblerex.callescape.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

import oblerex.callescape.R;
import oblerex.callescape.db.DataBaseHolder;

/**
 * Sends the status SMS and reports its sent and delivered states to the after-call window through
 * the "oblerex.update" broadcast.
 */
public class SendSMS {
    private static final String SENT = "oblerex.SMS_SENT";
    private static final String DELIVERED = "oblerex.SMS_DELIVERED";

    /**
     * A number with no contact: the state is not stored, its text is broadcast.
     */
    public void send(Context context, String num) {
        sendStatus(context, num, null, null);
    }

    /**
     * A contact: the state is stored for its ids, and "no" tells the window to read it back.
     */
    public void send(Context context, String num, String contactid, String rawid, String name) {
        sendStatus(context, num, contactid, rawid);
    }

    private void sendStatus(Context context, final String num, final String contactid, final String rawid) {
        // The results may come after the window is closed, so the receivers live on the
        // application context. Each one is dropped after its first result. Each send has its own
        // actions, so its results reach only its own receivers.
        final Context appContext = context.getApplicationContext();
        final String id = "." + System.nanoTime();

        PendingIntent sentPI = PendingIntent.getBroadcast(appContext, 0, new Intent(SENT + id), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(appContext, 0, new Intent(DELIVERED + id), 0);

        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int status;
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        status = R.string.sent;
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        status = R.string.offline;
                        break;
                    default:
                        status = R.string.notsent;
                        break;
                }
                appContext.unregisterReceiver(this);
                update(appContext, num, contactid, rawid, appContext.getResources().getString(status));
            }
        }, new IntentFilter(SENT + id));

        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                appContext.unregisterReceiver(this);
                update(appContext, num, contactid, rawid, appContext.getResources().getString(R.string.delivered));
            }
        }, new IntentFilter(DELIVERED + id));

        String message = context.getResources().getString(R.string.status_message);
        SmsManager.getDefault().sendTextMessage(num, null, message, sentPI, deliveredPI);
    }

    private void update(Context context, String num, String contactid, String rawid, String status) {
        Intent intent = new Intent("oblerex.update");
        Bundle b = new Bundle();
        if (contactid != null) {
            new DataBaseHolder().insert(context, contactid, rawid, status, num);
            b.putString("status", "no");
        } else {
            b.putString("status", status);
        }
        intent.putExtras(b);
        context.sendBroadcast(intent);
    }
}
