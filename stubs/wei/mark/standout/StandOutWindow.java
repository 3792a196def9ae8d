/*
 * Stand-in for the StandOut floating-window library (no registry serves it). SKELETON: to be
 * completed (issue 7).
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    public static final int DEFAULT_ID = 0;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls);
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        return false;
    }

    public boolean onFocusChange(int id, Window window, boolean focus) {
        return false;
    }

    public String getPersistentNotificationTitle(int id) {
        return getAppName();
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    public int getHiddenIcon() {
        return getAppIcon();
    }

    public String getHiddenNotificationTitle(int id) {
        return getAppName();
    }

    public String getHiddenNotificationMessage(int id) {
        return "";
    }

    public Intent getHiddenNotificationIntent(int id) {
        return null;
    }

    public Notification getHiddenNotification(int id) {
        return null;
    }

    public Animation getShowAnimation(int id) {
        return null;
    }

    public Animation getHideAnimation(int id) {
        return null;
    }

    public final void hide(int id) {
    }

    public final boolean isExistingId(int id) {
        return false;
    }

    public final int getUniqueId() {
        return DEFAULT_ID;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public static final int CENTER = Integer.MIN_VALUE + 1;

        public StandOutLayoutParams(int id) {
            super(200, 200, 2002, 0, android.graphics.PixelFormat.TRANSLUCENT);
        }

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            this(id);
            width = w;
            height = h;
        }

        public void setFocusFlag(boolean focused) {
        }
    }
}
