/*
 * Stand-in for the StandOut floating-window library's flags (no registry serves the library).
 * Only the flags that the app's windows use.
 */
package wei.mark.standout.constants;

public class StandOutFlags {
    public static final int FLAG_DECORATION_SYSTEM = 1;
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 2;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 3;
    public static final int FLAG_WINDOW_ASPECT_RATIO_ENABLE = 1 << 4;
    public static final int FLAG_SHOW_WHEN_LOCKED = 1 << 5;
}
