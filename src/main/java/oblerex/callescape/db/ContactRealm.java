package oblerex.callescape.db;

import io.realm.RealmObject;

/**
 * What is kept for a contact, found by its contact id and raw id, or for a number with no contact
 * (empty ids), found by number: the last status with its time and call duration, the emoji, the
 * block and the note. blockuntil is 0 when not blocked, -1 when blocked always, else the time in
 * ms when the block ends.
 */
public class ContactRealm extends RealmObject {
    private String contactid;
    private String rawid;
    private String number;
    private String status;
    private long timestamp;
    private String duration;
    private String emoji;
    private long blockuntil;
    private String note;

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public void setRawid(String rawid) {
        this.rawid = rawid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEmoji() {
        return emoji;
    }

    public long getBlockuntil() {
        return blockuntil;
    }

    public void setBlockuntil(long blockuntil) {
        this.blockuntil = blockuntil;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
