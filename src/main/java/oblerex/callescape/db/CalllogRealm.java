package oblerex.callescape.db;

import io.realm.RealmObject;

/** SKELETON (issue 3): the ring record of a missed call. */
public class CalllogRealm extends RealmObject {
    public long getTimestampcall() {
        return 0;
    }

    public String getRing() {
        return "null";
    }
}
