/*
 * Stand-in for the StandOut library's Window (no registry serves the library): the frame that
 * holds one floating window's view. Keys pressed in it go to the window's onKeyEvent and focus
 * changes to its onFocusChange. A window with FLAG_BODY_MOVE_ENABLE follows a drag on its body (a
 * touch that none of its buttons takes): its layout params' x/y go with the finger.
 */
package wei.mark.standout.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {
    public final int id;
    private final StandOutWindow window;
    private float dx, dy;

    public Window(StandOutWindow window, int id) {
        super(window);
        this.window = window;
        this.id = id;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return window.onKeyEvent(id, this, event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        window.onFocusChange(id, this, hasWindowFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((window.getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) == 0) {
            return super.onTouchEvent(event);
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dx = params.x - event.getRawX();
            dy = params.y - event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            params.x = (int) (event.getRawX() + dx);
            params.y = (int) (event.getRawY() + dy);
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
        }
        return true;
    }
}
