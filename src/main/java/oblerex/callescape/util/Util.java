package oblerex.callescape.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Durations of recordings and calls, and times shown as "time ago".
 */
public class Util {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    /**
     * Size in bytes of an AMR-NB frame, its header byte included, by the mode in bits 3 to 6 of
     * that byte. Every frame holds 20 ms of sound.
     */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Length of an AMR-NB file in ms, as a decimal string, counted from its frames. A file that
     * cannot be read or is not AMR gives "0".
     */
    public static String getAMRDuration(String path) {
        long frames = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[AMR_HEADER.length];
            in.readFully(header);
            if (!Arrays.equals(header, AMR_HEADER)) {
                return "0";
            }
            int frameHeader;
            while ((frameHeader = in.read()) != -1) {
                int size = AMR_FRAME_SIZES[(frameHeader >> 3) & 0x0F];
                in.readFully(new byte[size - 1]);
                frames++;
            }
        } catch (EOFException e) {
            // a last frame cut short is not counted
        } catch (IOException e) {
            return "0";
        }
        return Long.toString(frames * 20);
    }

    public static String getAMRDurationUri(String path) {
        return getAMRDuration(path);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on; e.g. 75000 gives "1:15".
     */
    public static String formateMilliSeccond(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public static String formateMilliSeccond2(long milliseconds) {
        return formateMilliSeccond(milliseconds);
    }

    /**
     * How long ago the time (ms) was, e.g. "5 minutes ago".
     */
    public static String getTimeAgo(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getTimeAgo2(long time, Context context) {
        return getTimeAgo(time, context);
    }
}
