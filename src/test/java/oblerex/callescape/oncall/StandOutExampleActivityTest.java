/*
 * Checks that StandOutExampleActivity is already finishing right after onCreate, building it with
 * an explicit intent.
 */
package oblerex.callescape.oncall;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandOutExampleActivityTest {
    @Test
    public void finishesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandOutExampleActivity.class);
        // isFinishing is read straight after create, with no resume, so the finish must happen
        // inside onCreate.
        assertTrue(Robolectric.buildActivity(StandOutExampleActivity.class, intent).create().get().isFinishing());
    }
}
