package oblerex.callescape.oncall;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import oblerex.callescape.R;
import oblerex.callescape.audio.AudioList;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.receiver.PhoneCallStateRecorder;

import mehdi.sakout.fancybuttons.FancyButton;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * Floating window that edits the note of one contact: the after-call window's contact when it was
 * opened from there, else the recording's contact chosen in AudioList.
 */
public class NoteTaker extends StandOutWindow {
    private Context context;
    private String contactid = "", rawid = "", num = "";
    DataBaseHolder dataBaseHolder;

    @Override
    public String getAppName() {
        return "NoteTaker";
    }

    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_edit;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        assert inflater != null;

        View view = inflater.inflate(R.layout.notetaker, frame, true);

        context = this;
        dataBaseHolder = new DataBaseHolder();

        // The flags are consumed here: a window opened from the call log takes CallLogAdapter's
        // contact, one opened from the after-call window takes the call's contact, any other
        // takes the recording's contact set by AudioList.
        if (CallLogAdapter.isfromLogcallforNote) {
            contactid = CallLogAdapter.contactid;
            rawid = CallLogAdapter.rawid;
            num = CallLogAdapter.numero;
            CallLogAdapter.isfromLogcallforNote = false;
            PhoneCallStateRecorder.isnoteopenfrommulti = false;
        } else if (PhoneCallStateRecorder.isnoteopenfrommulti) {
            contactid = PhoneCallStateRecorder.contactid;
            rawid = PhoneCallStateRecorder.rawid;
            num = PhoneCallStateRecorder.numero;
            PhoneCallStateRecorder.isnoteopenfrommulti = false;
        } else {
            contactid = AudioList.contactid;
            rawid = AudioList.rawid;
            num = AudioList.num;
        }

        TextView title = view.findViewById(R.id.notetitle);
        final EditText note = view.findViewById(R.id.notetext);
        FancyButton save = view.findViewById(R.id.savenote);
        ImageView close = view.findViewById(R.id.closenote);

        title.setText(context.getResources().getString(R.string.note) + " " + num);
        note.setText(dataBaseHolder.queryNote(context, contactid, rawid, num));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataBaseHolder.insertNote(context, contactid, rawid, num, note.getText().toString());
                closeAll(context, NoteTaker.class);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll(context, NoteTaker.class);
            }
        });
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Same width as the after-call window: the shorter screen side less 40 px, centred.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        StandOutLayoutParams params = new StandOutLayoutParams(id, width - 40, StandOutLayoutParams.WRAP_CONTENT,
                StandOutLayoutParams.CENTER, StandOutLayoutParams.CENTER);
        // Focusable, so that the note field gets the keyboard.
        params.setFocusFlag(true);
        return params;
    }
}
