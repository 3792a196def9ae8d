/*
 * The extras give the number and contact ids to send to. The request result decides only whether
 * the SMS goes out; the after-call window is shown again in both cases.
 */
package oblerex.callescape.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import oblerex.callescape.oncall.MultiWindow;

import wei.mark.standout.StandOutWindow;

/**
 * Opened by the after-call window without SEND_SMS: asks for it, sends the status SMS once it is
 * granted, and shows the hidden window again either way.
 */
public class WaitActivitySMS extends AppCompatActivity {
    private static final int REQUEST_SEND_SMS = 1;
    private String num, contactid, rawid, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras, all four fields stay null and are passed that way to SendWaiting.
        if (extras != null) {
            num = extras.getString("NUM");
            contactid = extras.getString("CONTACTID");
            rawid = extras.getString("RAWID");
            name = extras.getString("NAME");
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SEND_SMS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request gives an empty grantResults, which counts as a refusal here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MultiWindow.multiWindow.SendWaiting(num, contactid, rawid, name);
        }
        // Runs on grant and refusal alike, so the hidden window always comes back.
        StandOutWindow.show(this, MultiWindow.class, StandOutWindow.DEFAULT_ID);
        finish();
    }
}
