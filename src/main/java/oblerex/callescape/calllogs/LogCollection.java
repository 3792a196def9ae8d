package oblerex.callescape.calllogs;

import java.util.ArrayList;

/**
 * One row of the call log. Dates are in ms and durations in seconds, both as decimal strings.
 */
public class LogCollection {
    public static ArrayList<Object> logCollectionArr = new ArrayList<>();

    public String call_id;
    public String name;
    public String phone_no;
    public String call_type;
    public String call_date_st;
    public String call_duration;
}
