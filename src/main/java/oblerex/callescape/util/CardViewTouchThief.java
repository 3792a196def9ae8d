package oblerex.callescape.util;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * The card of a call log row.
 */
public class CardViewTouchThief extends CardView {
    public CardViewTouchThief(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
