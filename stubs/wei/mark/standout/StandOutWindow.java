/*
 * Stand-in for the StandOut floating-window library (no registry serves it), written from the
 * app's windows: a Service that puts one Window per id on the screen through the WindowManager.
 * show() starts the service (or hands the id to the running one), which builds the Window, lets
 * the subclass fill it and give its layout params, and adds it; hide() takes it off the screen and
 * keeps the id; closeAll() removes every window of the class and stops the service.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    public static final int DEFAULT_ID = 0;
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    private static final String EXTRA_ID = "id";
    private static final String CHANNEL = "standout";

    /** The running service of each window class. */
    private static final Map<Class<?>, StandOutWindow> running = new HashMap<>();

    private final SparseArray<Window> windows = new SparseArray<>();
    private final SparseArray<Boolean> shown = new SparseArray<>();
    private final Handler handler = new Handler();
    private WindowManager windowManager;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        StandOutWindow service = runningService(context, cls);
        if (service != null) {
            service.show(id);
        } else {
            context.startService(getShowIntent(context, cls, id));
        }
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        StandOutWindow service = runningService(context, cls);
        if (service != null) {
            service.closeAll();
        }
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    private static StandOutWindow runningService(Context context, Class<?> cls) {
        StandOutWindow service = running.get(cls);
        return service != null && service.getApplication() == context.getApplicationContext() ? service : null;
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
        return getAppName() + " Running";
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
        return getAppName() + " Hidden";
    }

    public String getHiddenNotificationMessage(int id) {
        return "";
    }

    public Intent getHiddenNotificationIntent(int id) {
        return null;
    }

    public Notification getHiddenNotification(int id) {
        return notification(getHiddenIcon(), getHiddenNotificationTitle(id), getHiddenNotificationMessage(id),
                getHiddenNotificationIntent(id));
    }

    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    public Animation getHideAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        running.put(getClass(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra(EXTRA_ID, DEFAULT_ID);
            if (ACTION_SHOW.equals(intent.getAction())) {
                show(id);
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                close(id);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeAll();
        if (running.get(getClass()) == this) {
            running.remove(getClass());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Shows the window of the id, building it the first time. */
    public final void show(int id) {
        Window window = windows.get(id);
        if (window == null) {
            window = new Window(this, id);
            createAndAttachView(id, window);
            windows.put(id, window);
        }
        handler.removeCallbacksAndMessages(window);
        if (!isShown(id)) {
            StandOutLayoutParams params = getParams(id, window);
            // Of the flags, show reads only FLAG_WINDOW_FOCUSABLE_DISABLE and
            // FLAG_SHOW_WHEN_LOCKED; FLAG_DECORATION_SYSTEM is ignored, so the window gets no
            // system title bar with close or hide buttons. StandOut, by contrast, adds those
            // decorations around the view when that flag is set.
            if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
                params.setFocusFlag(false);
            }
            if ((getFlags(id) & StandOutFlags.FLAG_SHOW_WHEN_LOCKED) != 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            }
            windowManager.addView(window, params);
            shown.put(id, true);
            Animation animation = getShowAnimation(id);
            if (animation != null && window.getChildCount() > 0) {
                window.getChildAt(0).startAnimation(animation);
            }
            notificationManager().cancel(getClass().hashCode() + id);
        }
        startForeground(getClass().hashCode(), notification(getAppIcon(), getPersistentNotificationTitle(id),
                getPersistentNotificationMessage(id), getPersistentNotificationIntent(id)));
    }

    /** Takes the window off the screen after its hide animation; its id stays. */
    public final void hide(int id) {
        final Window window = windows.get(id);
        if (window == null || !isShown(id)) {
            return;
        }
        shown.put(id, false);
        Animation animation = getHideAnimation(id);
        long delay = 0;
        if (animation != null && window.getChildCount() > 0) {
            window.getChildAt(0).startAnimation(animation);
            delay = animation.getDuration();
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(window);
            }
        }, window, android.os.SystemClock.uptimeMillis() + delay);
        Notification notification = getHiddenNotification(id);
        if (notification != null) {
            notificationManager().notify(getClass().hashCode() + id, notification);
        }
    }

    /** Removes the window of the id; the service stops with its last window. */
    public final void close(int id) {
        Window window = windows.get(id);
        if (window != null) {
            removeWindow(id, window);
        }
        if (windows.size() == 0) {
            stop();
        }
    }

    public final void closeAll() {
        removeAll();
        stop();
    }

    public final boolean isExistingId(int id) {
        return windows.get(id) != null;
    }

    /** The smallest id that no window of this service holds. */
    public final int getUniqueId() {
        int id = DEFAULT_ID;
        while (isExistingId(id)) {
            id++;
        }
        return id;
    }

    private boolean isShown(int id) {
        return Boolean.TRUE.equals(shown.get(id));
    }

    private void removeAll() {
        while (windows.size() > 0) {
            removeWindow(windows.keyAt(0), windows.valueAt(0));
        }
    }

    private void removeWindow(int id, Window window) {
        handler.removeCallbacksAndMessages(window);
        if (window.isAttachedToWindow()) {
            windowManager.removeView(window);
        }
        windows.remove(id);
        shown.remove(id);
        notificationManager().cancel(getClass().hashCode() + id);
    }

    private void stop() {
        if (running.get(getClass()) == this) {
            running.remove(getClass());
        }
        stopForeground(true);
        stopSelf();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private Notification notification(int icon, String title, String text, Intent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    /** Layout params of a floating window: an overlay, placed centred unless given a position. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public static final int CENTER = Integer.MIN_VALUE + 1;

        public StandOutLayoutParams(int id) {
            super(WRAP_CONTENT, WRAP_CONTENT, TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            gravity = Gravity.CENTER;
        }

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            this(id);
            width = w;
            height = h;
            if (xpos != CENTER && xpos != Integer.MIN_VALUE && ypos != CENTER && ypos != Integer.MIN_VALUE) {
                gravity = Gravity.TOP | Gravity.LEFT;
                x = xpos;
                y = ypos;
            }
        }

        public void setFocusFlag(boolean focused) {
            if (focused) {
                flags &= ~FLAG_NOT_FOCUSABLE;
            } else {
                flags |= FLAG_NOT_FOCUSABLE;
            }
        }
    }
}
