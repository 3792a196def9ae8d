/*
 * An activity that only obtains the Firebase Analytics instance and finishes at once in onCreate,
 * showing nothing.
 */
package oblerex.callescape.oncall;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class StandOutExampleActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseAnalytics.getInstance(this);
		finish();
	}
}
