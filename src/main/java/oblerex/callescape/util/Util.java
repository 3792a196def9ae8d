package oblerex.callescape.util;

import android.content.Context;

/** SKELETON (issues 4, 10): durations and times. */
public class Util {
    public static String getAMRDuration(String path) {
        return "0";
    }

    public static String getAMRDurationUri(String path) {
        return "0";
    }

    public static String formateMilliSeccond(long ms) {
        return "";
    }

    public static String formateMilliSeccond2(long ms) {
        return "";
    }

    public static String getTimeAgo(long time, Context context) {
        return "";
    }

    public static String getTimeAgo2(long time, Context context) {
        return "";
    }
}
