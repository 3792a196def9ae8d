package oblerex.callescape.db;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The app's storage, kept in Realm. A contact's data is found by its contact id and raw id; a
 * number with no contact is kept with empty ids and found by number. Each call opens the Realm
 * again, so it reads what any earlier call wrote.
 */
public class DataBaseHolder {

    /** Keeps the contact's last status, with the time it happened and no call duration. */
    public void insert(Context context, String contactid, String rawid, String status, String number) {
        insertWithDuration(context, contactid, rawid, status, number, null);
    }

    public void insertWithDuration(Context context, String contactid, String rawid, String status, String number, String duration) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        ContactRealm contact = contact(realm, contactid, rawid, number, true);
        contact.setStatus(status);
        contact.setTimestamp(System.currentTimeMillis());
        contact.setDuration(duration);
        realm.commitTransaction();
    }

    /** The last status, or "" when none. */
    public String queryStatus(Context context, String contactid, String rawid) {
        ContactRealm contact = contact(Realm.getInstance(context), contactid, rawid, null, false);
        if (contact == null || contact.getStatus() == null) {
            return "";
        }
        return contact.getStatus();
    }

    /** The time of the last status in ms, or 0 when none. */
    public long queryTime(Context context, String contactid, String rawid) {
        ContactRealm contact = contact(Realm.getInstance(context), contactid, rawid, null, false);
        return contact == null ? 0 : contact.getTimestamp();
    }

    /** The duration of the last call in seconds, or null when none was kept. */
    public String queryCallDuration(Context context, String contactid, String rawid) {
        ContactRealm contact = contact(Realm.getInstance(context), contactid, rawid, null, false);
        return contact == null ? null : contact.getDuration();
    }

    public String queryEmoji(Context context, String contactid, String rawid) {
        ContactRealm contact = contact(Realm.getInstance(context), contactid, rawid, null, false);
        return contact == null ? null : contact.getEmoji();
    }

    /** Keeps the ring mode and ring time (ms) of the missed call with this call log id. */
    public void insertCallLog(Context context, String calllogid, String ring, long ringTime) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        CalllogRealm calllog = realm.where(CalllogRealm.class).equalTo("calllogid", calllogid).findFirst();
        if (calllog == null) {
            calllog = realm.createObject(CalllogRealm.class);
            calllog.setCalllogid(calllogid);
        }
        calllog.setRing(ring);
        calllog.setTimestampcall(ringTime);
        realm.commitTransaction();
    }

    public CalllogRealm queryCallLog(Context context, String callid) {
        return Realm.getInstance(context).where(CalllogRealm.class).equalTo("calllogid", callid).findFirst();
    }

    /**
     * Blocks for the given hours ("1", "4", "8", "24", "168"), always ("-1"), or unblocks ("0" or
     * blocked false), replacing any earlier block of the same contact or number.
     */
    public void insertBlock(Context context, String contactid, String rawid, String number, boolean blocked, String hours) {
        long blockuntil = blocked ? Long.parseLong(hours) : 0;
        if (blockuntil > 0) {
            blockuntil = System.currentTimeMillis() + blockuntil * 60 * 60 * 1000;
        }
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        contact(realm, contactid, rawid, number, true).setBlockuntil(blockuntil);
        realm.commitTransaction();
    }

    /** Whether the number with no contact is blocked now. */
    public boolean queryBlock(Context context, String number) {
        return inForce(contact(Realm.getInstance(context), "", "", number, false));
    }

    public void insertblocked(Context context, String contactid, String rawid, String number, String hours) {
        insertBlock(context, contactid, rawid, number, true, hours);
    }

    /** Whether the contact is blocked now. */
    public boolean queryblocked(Context context, String contactid, String rawid) {
        return inForce(contact(Realm.getInstance(context), contactid, rawid, null, false));
    }

    public void insertNote(Context context, String contactid, String rawid, String number, String note) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        contact(realm, contactid, rawid, number, true).setNote(note);
        realm.commitTransaction();
    }

    /** The note kept for the contact, or for the number when the ids are null or "null"; null when none. */
    public String queryNote(Context context, String contactid, String rawid, String number) {
        ContactRealm contact = contact(Realm.getInstance(context), contactid, rawid, number, false);
        return contact == null ? null : contact.getNote();
    }

    /**
     * The record of the contact with these ids or, when they are null, "null" or empty, of the
     * number; a new one when create is true and there is none.
     */
    private ContactRealm contact(Realm realm, String contactid, String rawid, String number, boolean create) {
        if (contactid == null || rawid == null || contactid.equals("null") || rawid.equals("null")) {
            contactid = "";
            rawid = "";
        }
        RealmQuery<ContactRealm> query = realm.where(ContactRealm.class).equalTo("contactid", contactid).equalTo("rawid", rawid);
        if (contactid.isEmpty()) {
            query.equalTo("number", number);
        }
        ContactRealm contact = query.findFirst();
        if (contact == null && create) {
            contact = realm.createObject(ContactRealm.class);
            contact.setContactid(contactid);
            contact.setRawid(rawid);
            contact.setNumber(number);
        }
        return contact;
    }

    private boolean inForce(ContactRealm contact) {
        return contact != null && (contact.getBlockuntil() == -1 || contact.getBlockuntil() > System.currentTimeMillis());
    }
}
