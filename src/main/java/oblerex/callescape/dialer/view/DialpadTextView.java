package oblerex.callescape.dialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The digit of a dial pad key.
 */
public class DialpadTextView extends TextView {
    public DialpadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
