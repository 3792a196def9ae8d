/*
 * Shows the phone's call log in a list with a search box. Each onResume reads the log again
 * through getCallLogs, builds a new CallLogAdapter over those rows, and reapplies the text already
 * in the box. Typing in the box calls filter on whatever adapter is current. mAdapter stays null
 * until the first onResume, which is why the text watcher checks for null.
 */
package oblerex.callescape.calllogs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import oblerex.callescape.R;
import oblerex.callescape.db.DataBaseHolder;

import java.util.ArrayList;

/**
 * The call log tab. The rows are read again from CallLog.Calls, newest first, each time the tab
 * comes back to the screen; the search field filters them by name or number.
 */
public class CallLogs extends Fragment {

    RecyclerView recyclerView;
    EditText editsearch;
    CallLogAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calllogs, container, false);
        recyclerView = rootView.findViewById(R.id.rv_logs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        editsearch = rootView.findViewById(R.id.search_logs);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onCreateView runs before onResume, so text can change while no adapter exists
                // yet.
                if (mAdapter != null) {
                    mAdapter.filter(s.toString());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<Object> rows = getCallLogs(getContext());
        // A new adapter is built on every resume, so rows read now fully replace the ones from the
        // previous visit.
        mAdapter = new CallLogAdapter(getContext(), getActivity(), R.layout.calllog_item, rows, new DataBaseHolder(), recyclerView, this);
        recyclerView.setAdapter(mAdapter);
        // Keeps the search typed before the tab left the screen.
        mAdapter.filter(editsearch.getText().toString());
    }

    /**
     * Reads the call log, newest first. Without READ_CALL_LOG, or when the log cannot be read,
     * the list is empty.
     */
    public static ArrayList<Object> getCallLogs(Context context) {
        ArrayList<Object> rows = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return rows;
        }
        // The order of this projection fixes the column indexes 0 to 5 read below. Reordering it
        // changes which value lands in which field.
        String[] projection = {CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        // Sorting by DATE descending puts the newest call first.
        Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
        // The query can return null, for example when the provider cannot be reached, and that
        // gives an empty list.
        if (cur == null) {
            return rows;
        }
        while (cur.moveToNext()) {
            LogCollection row = new LogCollection();
            row.call_id = cur.getString(0);
            row.name = cur.getString(1);
            // CallLogAdapter tells unknown callers by this exact string.
            if (row.name == null || row.name.equals("")) {
                row.name = context.getResources().getString(R.string.unknow);
            }
            row.phone_no = cur.getString(2);
            // Types other than these three, such as rejected or voicemail, become "Other".
            switch (cur.getInt(3)) {
                case CallLog.Calls.OUTGOING_TYPE:
                    row.call_type = "Outgoing";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    row.call_type = "Incomming";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    row.call_type = "Missed";
                    break;
                default:
                    row.call_type = "Other";
                    break;
            }
            // DATE is milliseconds since the epoch and DURATION is seconds. A 95-second call is
            // kept as "95".
            row.call_date_st = Long.toString(cur.getLong(4));
            row.call_duration = Long.toString(cur.getLong(5));
            rows.add(row);
        }
        // The cursor can be closed here because the rows hold copied strings, not the cursor.
        cur.close();
        return rows;
    }
}
