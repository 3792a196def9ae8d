package oblerex.callescape.db;

import android.content.Context;

/** SKELETON (issue 3): the app's storage. */
public class DataBaseHolder {
    public void insert(Context context, String contactid, String rawid, String status, String number) {
    }

    public void insertWithDuration(Context context, String contactid, String rawid, String status, String number, String duration) {
    }

    public String queryStatus(Context context, String contactid, String rawid) {
        return "";
    }

    public long queryTime(Context context, String contactid, String rawid) {
        return 0;
    }

    public String queryCallDuration(Context context, String contactid, String rawid) {
        return null;
    }

    public String queryEmoji(Context context, String contactid, String rawid) {
        return null;
    }

    public void insertCallLog(Context context, String calllogid, String ring, long ringTime) {
    }

    public CalllogRealm queryCallLog(Context context, String callid) {
        return null;
    }

    public void insertBlock(Context context, String contactid, String rawid, String number, boolean blocked, String hours) {
    }

    public boolean queryBlock(Context context, String number) {
        return false;
    }

    public void insertblocked(Context context, String contactid, String rawid, String number, String hours) {
    }

    public boolean queryblocked(Context context, String contactid, String rawid) {
        return false;
    }

    public void insertNote(Context context, String contactid, String rawid, String number, String note) {
    }

    public String queryNote(Context context, String contactid, String rawid, String number) {
        return null;
    }
}
