package oblerex.callescape.audio;

/**
 * One recording of the records tab. name is the file name without ".amr", fileName holds the
 * duration in ms and timestamp the time of the call.
 */
public class AudioFile {
    public int id;
    public String name;
    public String fileName;
    public String timestamp;
    public int progress;
}
