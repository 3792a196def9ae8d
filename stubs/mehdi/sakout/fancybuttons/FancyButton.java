/*
 * Stand-in for the fancy-buttons library's button (no registry serves it): a TextView with its
 * icon on the left, its text and its background colour.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FancyButton extends TextView {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setIconResource(int drawable) {
        setIconResource(getResources().getDrawable(drawable));
    }

    public void setIconResource(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }
}
