/*
 * Stand-in for the StandOut library's Window (no registry serves the library): the frame that
 * holds one floating window's view. Keys pressed in it go to the window's onKeyEvent and focus
 * changes to its onFocusChange.
 */
package wei.mark.standout.ui;

import android.view.KeyEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {
    public final int id;
    private final StandOutWindow window;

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
}
