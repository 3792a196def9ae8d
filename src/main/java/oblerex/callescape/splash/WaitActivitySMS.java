package oblerex.callescape.splash;

import android.support.v7.app.AppCompatActivity;

/** SKELETON (issue 12): asks for SEND_SMS. */
public class WaitActivitySMS extends AppCompatActivity {
}
