/*
 * Checks Util's duration helpers: the length of an AMR file counted from its frames, and
 * millisecond formatting. The file helper writes the given byte arrays one after another into a
 * temporary file and returns its path.
 */
package oblerex.callescape.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String file(byte[]... parts) throws IOException {
        File f = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
        return f.getPath();
    }

    @Test
    public void amrDurationCountsTwentyMillisecondsAFrameWhateverItsMode() throws IOException {
        byte[] mode7 = new byte[32];
        // In an AMR frame header the mode sits in bits 3 to 6 of the first byte, so 7 << 3 = 56
        // marks mode 7, whose frame is 32 bytes including the header.
        mode7[0] = 7 << 3;
        byte[] mode0 = new byte[13];
        byte[] silence = new byte[6];
        silence[0] = 8 << 3;
        // After the #!AMR\n header come frames of 32, 13, 6 and 32 bytes, then 2 bytes of a fifth
        // mode-7 frame, so 4 × 20 ms = 80.
        String path = file("#!AMR\n".getBytes(), mode7, mode0, silence, mode7, new byte[]{7 << 3, 1});
        // four whole frames; the last one is cut short
        assertEquals("80", Util.getAMRDuration(path));
        assertEquals("80", Util.getAMRDurationUri(path));
        // A file without the AMR header and a missing file both give "0" instead of an error.
        assertEquals("0", Util.getAMRDuration(file("RIFF....WAVE".getBytes())));
        assertEquals("0", Util.getAMRDuration(folder.getRoot() + "/missing.amr"));
    }

    @Test
    public void durationsShowMinutesAndSecondsThenHours() {
        // Only whole seconds count, so 999 ms shows 0:00, and 75000 ms is 1 min 15 s.
        assertEquals("0:00", Util.formateMilliSeccond(999));
        assertEquals("1:15", Util.formateMilliSeccond(75000));
        // The second formatter adds hours: 3665000 ms is 1 h 1 min 5 s.
        assertEquals("1:01:05", Util.formateMilliSeccond2(3665000));
    }
}
