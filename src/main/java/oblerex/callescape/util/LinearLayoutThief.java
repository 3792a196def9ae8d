package oblerex.callescape.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** SKELETON (issue 4): the swipe layer of a call log row. */
public class LinearLayoutThief extends LinearLayout {
    public static float mLastX;
    public static float mStartX;

    public LinearLayoutThief(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
