package oblerex.callescape.audio;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** SKELETON (issue 10): the recordings adapter. */
public class AudioFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface AudioFileAdapterCallback {
        void onClickPlay(int currentProgress, int position);

        void onClickStop(int position);
    }

    public List<Object> mDataSet;
    public List<Object> arraylist = new ArrayList<>();

    public AudioFilesAdapter(AudioList fragment, Activity activity, List<Object> dataSet, AudioList callback) {
        mDataSet = dataSet;
        arraylist.addAll(dataSet);
    }

    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    public Boolean filter(String text) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
