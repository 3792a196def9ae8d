package oblerex.callescape.calllogs;

import android.support.v4.app.Fragment;

/** SKELETON (issue 4): the call log tab. */
public class CallLogs extends Fragment {
}
