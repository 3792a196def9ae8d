/*
 * Shows the saved recordings as rows with the caller, how long ago the call was, the duration and
 * a progress bar, and narrows them by search text. Playback runs elsewhere. A tap on a row's
 * button goes to the callback as onClickPlay or onClickStop. The row learns its state back through
 * the receiver, which updates that row's progress and playingPosition and then redraws only that
 * row. The receiver and the clicks both index the shown list, so a position always means a row as
 * it is filtered at that moment.
 */
package oblerex.callescape.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import oblerex.callescape.R;
import oblerex.callescape.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter of the records list. mDataSet is the caller's own list (the rows shown, changed by
 * filter) and arraylist a copy of it that filter searches. A row learns whether it plays and how
 * far only from AudioList's audio_play_broadcaster broadcast.
 */
public class AudioFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onClickPlay receives the row's stored progress, so playback can resume where the bar stands.
     * onClickStop is sent only for the row that is marked playing.
     */
    public interface AudioFileAdapterCallback {
        void onClickPlay(int currentProgress, int position);

        void onClickStop(int position);
    }

    public List<Object> mDataSet;
    public List<Object> arraylist;
    private Activity activity;
    private AudioFileAdapterCallback callback;
    /**
     * -1 means no row is playing. Only the receiver changes this value, so the pause icon follows
     * broadcasts, not taps.
     */
    private int playingPosition = -1;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position extra reads as -1 and falls into the early return below.
            int position = intent.getIntExtra(AudioList.ARG_POSITION, -1);
            // playCycle also reports STOPED for position -1 once no row is current.
            if (position < 0 || position >= mDataSet.size()) {
                return;
            }
            // Every item in the list must be an AudioFile, or this cast throws.
            AudioFile audioFile = (AudioFile) mDataSet.get(position);
            audioFile.progress = intent.getIntExtra(AudioList.ARG_PLAY_PROGRESSING, 0);
            // A row played to the end keeps the full duration, so that its play starts from 0.
            int duration = intent.getIntExtra(AudioList.ARG_DURATION, -1);
            // For a 30000 ms file, a report of 30120 is stored as 30000. A missing or zero
            // duration skips this clamp.
            if (duration > 0 && audioFile.progress > duration) {
                audioFile.progress = duration;
            }
            // A missing status counts as STOPED, so only an explicit PLAYING marks the row. A stop
            // for another row leaves the current mark alone.
            if (intent.getIntExtra(AudioList.ARG_AUDIO_STATUS, AudioList.STOPED) == AudioList.PLAYING) {
                playingPosition = position;
            } else if (playingPosition == position) {
                playingPosition = -1;
            }
            // The payload only asks for a partial rebind. Since only the two-argument
            // onBindViewHolder is overridden, the row is bound in full.
            notifyItemChanged(position, AudioList.ARG_PLAY_PROGRESSING);
        }
    };

    /**
     * The copy is taken once, here. Items added to dataSet later are never seen by filter.
     */
    public AudioFilesAdapter(AudioList fragment, Activity activity, List<Object> dataSet, AudioList callback) {
        this.activity = activity;
        this.callback = callback;
        mDataSet = dataSet;
        arraylist = new ArrayList<>();
        arraylist.addAll(dataSet);
    }

    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Keeps the rows whose name or number holds the text, case-insensitive; an empty text shows
     * them all. Returns whether rows are shown.
     */
    public Boolean filter(String text) {
        // Both the text and the fields are lowered with the default locale, so the match ignores
        // case in that locale.
        text = text.toLowerCase(Locale.getDefault());
        // The rows are rebuilt in arraylist order, so filtering keeps the original order.
        mDataSet.clear();
        for (Object object : arraylist) {
            String[] nameNumber = getNameNumber((AudioFile) object);
            // For example, "ann" matches a name "Joanne" or a number holding "ann". A row whose
            // fields fell back to the unknow text matches when that text holds the query.
            if (text.length() == 0 || nameNumber[0].toLowerCase(Locale.getDefault()).contains(text)
                    || nameNumber[1].toLowerCase(Locale.getDefault()).contains(text)) {
                mDataSet.add(object);
            }
        }
        notifyDataSetChanged();
        return mDataSet.size() > 0;
    }

    /**
     * {name, number} from the file name's fields name_number_type_contactid_rawid_timestamp; the
     * unknow text for both with fewer than six fields, as AudioList reads them.
     */
    private String[] getNameNumber(AudioFile audioFile) {
        // This fallback text is also what onBindViewHolder compares against to choose what to
        // show.
        String unknow = activity.getResources().getString(R.string.unknow);
        // "Ann_5551234_in_12_34_99" splits into six fields and yields {"Ann", "5551234"}.
        String[] strinarray = audioFile.name.split("_");
        if (strinarray.length >= 6) {
            return new String[]{strinarray[0], strinarray[1]};
        }
        return new String[]{unknow, unknow};
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The receiver is registered here and removed in onDetachedFromRecyclerView, so rows
        // update only while the adapter is attached. Each attach must be matched by exactly one
        // detach, since unregistering a receiver that is not registered throws.
        activity.registerReceiver(receiver, new IntentFilter(activity.getResources().getString(R.string.audio_play_broadcaster)));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        activity.unregisterReceiver(receiver);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final AudioFile audioFile = (AudioFile) mDataSet.get(position);
        String[] nameNumber = getNameNumber(audioFile);
        // A recording with no stored name shows its number instead.
        if (nameNumber[0].equals(activity.getResources().getString(R.string.unknow))) {
            viewHolder.name.setText(nameNumber[1]);
        } else {
            viewHolder.name.setText(nameNumber[0]);
        }
        String timeago = "";
        // A timestamp that does not parse leaves the time text empty instead of failing the bind.
        try {
            timeago = Util.getTimeAgo2(Long.parseLong(audioFile.timestamp), activity);
        } catch (Exception e) {
        }
        viewHolder.time.setText(timeago);
        // fileName holds the duration in ms.
        int duration = 0;
        try {
            // A fileName that does not parse gives a 0 duration and a bar with max 0.
            duration = Integer.parseInt(audioFile.fileName);
        } catch (Exception e) {
        }
        viewHolder.duration.setText(Util.formateMilliSeccond2(duration));
        // The max is set before the progress because ProgressBar clamps progress to its current
        // max. A recycled view may still hold a smaller max from another row.
        viewHolder.progress.setMax(duration);
        viewHolder.progress.setProgress(audioFile.progress);
        if (position == playingPosition) {
            viewHolder.play.setImageResource(R.drawable.ic_pause_circle_filled_blue_500_48dp);
        } else {
            viewHolder.play.setImageResource(R.drawable.ic_play_circle_filled_blue_500_48dp);
        }
        viewHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, because a filter may have moved the row
                // since it was bound.
                int position = viewHolder.getAdapterPosition();
                if (position == playingPosition) {
                    callback.onClickStop(position);
                } else {
                    // audioFile was captured at bind time, but the receiver updates its progress
                    // field in place, so the click sends the latest value.
                    callback.onClickPlay(audioFile.progress, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Finds the row's views once, so that rebinding only sets their contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, time, duration;
        ImageButton play;
        ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.row_name);
            time = itemView.findViewById(R.id.row_time);
            duration = itemView.findViewById(R.id.row_duration);
            play = itemView.findViewById(R.id.row_play);
            progress = itemView.findViewById(R.id.row_progress);
        }
    }
}
