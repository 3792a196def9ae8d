package oblerex.callescape.splash;

import android.support.v7.app.AppCompatActivity;

/** SKELETON (issue 9): asks for the permissions. */
public class WaitActivity extends AppCompatActivity {
}
