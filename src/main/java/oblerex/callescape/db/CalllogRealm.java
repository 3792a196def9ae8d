package oblerex.callescape.db;

import io.realm.RealmObject;

/**
 * The ring record of a missed call, found by the call log row's id: the ringer mode ("normal",
 * "vibrate", "silent" or "null") and how long it rang, in ms.
 */
public class CalllogRealm extends RealmObject {
    private String calllogid;
    private String ring;
    private long timestampcall;

    public void setCalllogid(String calllogid) {
        this.calllogid = calllogid;
    }

    public long getTimestampcall() {
        return timestampcall;
    }

    public void setTimestampcall(long timestampcall) {
        this.timestampcall = timestampcall;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }
}
