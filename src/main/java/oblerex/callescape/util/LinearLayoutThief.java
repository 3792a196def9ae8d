package oblerex.callescape.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The swipe layer of a call log row. It sees each touch before its children: mLastX holds the x
 * of the last touch down, from which CallLogAdapter measures the swipe, and once the finger moves
 * right the layout takes the gesture from the card, so its own touch listener gets MOVE and UP.
 */
public class LinearLayoutThief extends LinearLayout {
    public static float mLastX;
    public static float mStartX;

    public LinearLayoutThief(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The same 5 px as CallLogAdapter, so a tap on the card stays a tap.
                return event.getX() - mLastX > 5;
        }
        return false;
    }
}
