/*
 * Every request, at start and from the button, asks for the full list of eight permissions. The
 * result handler looks only at the four base ones, reading their current state rather than
 * grantResults. So MainActivity opens even if call, phone state, outgoing call or location
 * permissions were refused.
 */
package oblerex.callescape.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import oblerex.callescape.MainActivity;
import oblerex.callescape.R;

/**
 * Asks for the permissions the app needs. Once MainActivity's base permissions are granted it
 * opens MainActivity and finishes; after a refusal it stays, and its button asks again.
 */
public class WaitActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST = 101;
    // MainActivity's permissonsbase
    String[] permissonsbase =
            {
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
    /**
     * The base four plus those the calling, call tracking and location parts use; this whole list
     * is what the dialog asks for.
     */
    String[] permissons =
            {
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);

        findViewById(R.id.wait_ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(WaitActivity.this, permissons, PERMISSIONS_REQUEST);
            }
        });

        // Asked at once on creation, so the result handler decides whether the activity moves on.
        ActivityCompat.requestPermissions(this, permissons, PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // checkSelfPermission counts permissions granted in an earlier run too, not just those
            // in this result.
            for (String aPermission : permissonsbase) {
                if (ContextCompat.checkSelfPermission(this, aPermission) != PackageManager.PERMISSION_GRANTED) {
                    // One missing base permission keeps the activity open; its button starts the
                    // request again.
                    return;
                }
            }
            startActivity(new Intent(this, MainActivity.class));
            // Finished so that back from MainActivity does not return to this screen.
            finish();
        }
    }
}
