/*
 * Lists the call recordings (.amr files) stored in the RecordDirName folder on external storage.
 * The user can play one track at a time in a bottom player panel, search the list, and swipe a row
 * to delete the file or open a note window. On every start and resume a LogTask builds the list in
 * the background, either by scanning the folder or by reusing MainActivity.list; aftreload then
 * sorts it newest first and wires the adapter, swipe buttons and search listeners on the UI
 * thread. Playback state lives in mMediaPlayer, currentPosition, mycurrentPosition and
 * durationtrack, and each change is broadcast through updateAdapter so rows can draw their own
 * progress. Recording names are split on underscores, with index 0 as name, 1 as number, 3 as
 * contact id, 4 as raw id and 5 as timestamp.
 */
package oblerex.callescape.audio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.warkiz.widget.IndicatorSeekBar;

import oblerex.callescape.MainActivity;
import oblerex.callescape.PagerFragment;
import oblerex.callescape.R;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.calllogs.LogCollection;
import oblerex.callescape.oncall.NoteTaker;
import oblerex.callescape.receiver.PhoneCallStateRecorder;
import oblerex.callescape.util.AnimationAudio;
import oblerex.callescape.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import wei.mark.standout.StandOutWindow;

/**
 * Acts as the adapter's callback, so the play and stop buttons on each row reach onClickPlay and
 * onClickStop here.
 */
public class AudioList extends Fragment implements AudioFilesAdapter.AudioFileAdapterCallback {
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    public static final int NUMBER_OF_ADS=5;

    /**
     * Broadcast action string, read from resources in onCreateView; updateAdapter needs it, so no
     * broadcast can be sent before the view is created.
     */
    private String broadcaster;
    private FirebaseAnalytics mFirebaseAnalytics;

    private RecyclerView rvList;
    /**
     * Extra keys and status codes carried by every broadcast that updateAdapter sends.
     */
    public static final String ARG_PLAY_PROGRESSING = "PROGRESSING";
    public static final String ARG_POSITION = "AUDIO_POSITION";
    public static final String ARG_DURATION = "AUDIO_DURATION";
    public static final String ARG_AUDIO_STATUS = "AUDIO_STATUS";
    public static final int PLAYING = 200;
    public static final int STOPED = 400;
    public static final int PLAYED_SELECTED = 300;

    private AudioFilesAdapter mAdapter;
    ImageButton imgBtnPlay;
    LinearLayout details;
    TextView tv_date, tv_name, tv_number;
    TextView progres;
    IndicatorSeekBar indicatorSeekBar;
    EditText editsearch;
    TextView thename,norecords;
   ImageView im_language;
    TextView uitotalduration;
    /**
     * The full loaded list. aftreload and EditTextSearching sort it in place.
     */
    List<Object> list;
    Handler mHandler;
    Runnable mRunnable;
    public static AnimationAudio animationAudio;
    LottieAnimationView animationView;
LottieAnimationView noview;
    AudioList audioList;
   MediaPlayer mMediaPlayer;
   /**
    * These three are filled from the swiped row's file name just before the note window is shown.
    */
   public static String contactid = "";
    public static String rawid = "";
   public static String num = "";
    /**
     * Replaced with fresh, empty collections on every aftreload.
     */
    public static List<SwipeHelper.UnderlayButton> buttons;
    public static Map<Integer, List<SwipeHelper.UnderlayButton>> buttonsBuffer;
   public static FileObserver fileObserver;
    private int listsize = 0;
    public static boolean isSweaped = false;
    public static int swipedPos = -1;
    ItemTouchHelper itemTouchhelper;
    SwipeController swipeController = null;
    LottieAnimationView waiting;
    /**
     * Length of the selected track in milliseconds, or -1 before any track is chosen; it serves as
     * the seek bar maximum and as the duration in broadcasts.
     */
    int durationtrack = -1;
    String totalduration = "0:00";
    long longdur = 0;
    public LinearLayout linearLayout;
    PagerFragment pagerFragment;
    FrameLayout frameLayout;
    /**
     * currentPosition is the row whose progress playCycle broadcasts, or -1. mycurrentPosition is
     * the row paused through its own stop button, so the panel's play button can resume reporting
     * for that row.
     */
    int currentPosition = -1;
    int mycurrentPosition = -1;
    /**
     * Kept so aftreload can detach the previous watcher before adding a new one; otherwise each
     * reload would stack another watcher and run the filter several times per keystroke.
     */
    TextWatcher textWatcher;

    /**
     * Loads the list off the UI thread, then builds the views on the UI thread in onPostExecute.
     */
    public class LogTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            // Resets the shared call-log collection to an empty list before every load.
            LogCollection.logCollectionArr = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only assigns list; every view change is left to onPostExecute, because views may
            // only be touched on the UI thread.
            initRecyclerView();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
           // A screen left during the load has no activity left to show the list in.
           if(AudioList.this.getActivity()!=null) aftreload();
        }

    }
    /**
     * Reuses MainActivity.list when it is already set, and that is the same object, so the sorting
     * in aftreload reorders it as well; otherwise the folder is scanned.
     */
    public void initRecyclerView(){

        if(list!=null){

        }

        if(MainActivity.list==null){
            list = getListItems();


        }else{
            list = MainActivity.list;



        }
    }

    /**
     * Shows either the populated list with search or the empty state. The populated branch also
     * rebuilds the adapter and re-registers every listener, which is why old listeners are removed
     * first.
     */
    public void aftreload(){
        listsize = list.size();
        if (list!=null&&list.size()!=0) {
            noview.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.VISIBLE);
            editsearch.setVisibility(View.VISIBLE);
            norecords.setVisibility(View.GONE);
            // Newest recordings first
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object t1, Object t2) {
                    int i=0;
                    Long first=0l;
                    Long second = 0l;
                    try {

                        AudioFile o1 = (AudioFile)t1;

                        first = Long.parseLong(o1.timestamp);
                    }catch (Exception e){}
                    try {
                        AudioFile o2 = (AudioFile)t2;
                        second = Long.parseLong(o2.timestamp);
                    }catch (Exception e){}
                    // Descending by timestamp, one that does not parse counting as 0; e.g. first
                    // 1200 and second 1500 returns 1, so the 1500 entry is placed ahead.
                    if (first< second ) {
                        i= 1;
                    }else if( first.equals( second) ){
                        i= 0;
                    }else if(first > second  ){
                        i= -1;
                    }

                    return i;
                }
            });
            // The fragment is passed both as the callback and as the audioList argument.
            mAdapter = new AudioFilesAdapter(this,getActivity(), list, audioList);
            rvList.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvList.setAdapter(mAdapter);
            buttons = new ArrayList<>();
            buttonsBuffer = new HashMap<>();

            // Each row gets two underlay buttons, Delete and then Note. Delete goes through a
            // confirmation dialog before any file is touched.
            SwipeHelper swipeHelper = new SwipeHelper(getActivity(), rvList) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            AudioList.this.getContext(), "Delete", R.drawable.ic_delete_white_24dp, Color.parseColor("#FF3C30"),

                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    alertBox(AudioList.this.getContext(), pos);


                                }


                            }
                    ));
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            AudioList.this.getContext(), "Note", R.drawable.ic_note_add_white_24dp, Color.parseColor("#0288d1"),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {

                                    // Parses number, contact id and raw id out of the swiped row's
                                    // file name and stores them in the static fields. It clears
                                    // both flags before opening NoteTaker as a floating window
                                    // with the default id.
                                    String[] contactinfo = getContactinfo(mAdapter, pos);
                                    AudioList.num = contactinfo[0];
                                    AudioList.contactid = contactinfo[1];
                                    AudioList.rawid = contactinfo[2];
                                    CallLogAdapter.isfromLogcallforNote = PhoneCallStateRecorder.isnoteopenfrommulti = false;
                                    StandOutWindow.show(AudioList.this.getContext(), NoteTaker.class, StandOutWindow.DEFAULT_ID);
                                }

                            }
                    ));
                }
            };
            // Detaches the watcher from the previous reload before adding the new one.
            editsearch.removeTextChangedListener(textWatcher);
            editsearch.addTextChangedListener(textWatcher = new TextWatcher() {

                @Override

                public void beforeTextChanged(CharSequence s, int start,

                                              int count, int after) {

                }
                @Override

                public void onTextChanged(CharSequence s, int start, int before,

                                          int count) {

                }
                @Override

                public void afterTextChanged(Editable s) {
                    // Every edit re-filters the list and updates the clear icon.
                    AudioList.this.EditTextSearching();

                }

            });


            editsearch.setOnTouchListener(new View.OnTouchListener() {

                @Override

                public boolean onTouch(View v, MotionEvent event) {

                    // Index 2 of getCompoundDrawables is the right-hand drawable. For example,
                    // with a right edge of 1000 and a drawable 48 wide, a release at x 952 or more
                    // clears the text.
                    final int DRAWABLE_RIGHT = 2;

                    boolean touch = false;
                    // A tap released on the right drawable clears the search text
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && event.getRawX() >= (editsearch.getRight() - editsearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        // Returning true consumes the tap that cleared the text.
                        touch = true;
                        editsearch.setText("");
                        editsearch.setLongClickable(false);

                    }else{
                        editsearch.setLongClickable(true);
                    }
                    return touch;
                }

            });

            editsearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Hides the keyboard once the search box loses focus.
                    if (!hasFocus) {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert imm != null;
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    }

                }

            });

            // Hides the clear icon (alpha 0) when the query is empty and shows it otherwise, the
            // same rule EditTextSearching applies while typing.
            try {
                if (editsearch != null) {
                    if (editsearch.getCompoundDrawables()[2] != null) {
                        if (editsearch.getText().toString().toLowerCase(Locale.getDefault()).equals("")) {


                            editsearch.getCompoundDrawables()[2].setAlpha(0);

                        } else {
                            editsearch.getCompoundDrawables()[2].setAlpha(255);
                        }
                    }
                }
            }catch (Exception e){


            }

            // Listeners are cleared first so reloads do not stack them. Any scroll state change
            // hides the keyboard.
            rvList.clearOnScrollListeners();
            rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert imm != null;
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            });

        }else {
            // An empty list shows the no-records view and hides the player panel, the list and the
            // search box.
            noview.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            rvList.setVisibility(View.GONE);
            editsearch.setVisibility(View.GONE);
            norecords.setVisibility(View.VISIBLE);

        }

    }
    /**
     * Scans only the top level of the folder: the queue is filled once and nothing is added back.
     * It keeps .amr files as "name:duration", e.g. "a_b.amr" with duration "5000" gives
     * "a_b.amr:5000". The result is empty when listFiles returns null, such as for a missing
     * folder.
     */
    private List<String> getListFiles2() {
        List<String> itemuri = new ArrayList<>();
        File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RecordDirName/");

        File[] listOfFiles = parentDir.listFiles();
        if (listOfFiles != null) {
            Queue<File> files = new LinkedList<File>();
            files.addAll(Arrays.asList(parentDir.listFiles()));
            while (!files.isEmpty()) {
                File file = files.remove();
                // Only the .amr extension is matched, and case matters.
                if (file.getName().endsWith(".amr")) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RecordDirName/" + file.getName();
                    String duration = Util.getAMRDuration(path);
                    String fileinfo = file.getName()+":"+duration;
                    itemuri.add(fileinfo);


                }
            }
        }

        return itemuri;
    }




    /**
     * Builds one Uri per .amr file in the same folder, from the folder path and the file name.
     */
    private List<Uri> getListUri2() {
        List<Uri> itemuri = new ArrayList<>();
        File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RecordDirName/");

        Queue<File> files = new LinkedList<File>();
        files.addAll(Arrays.asList(parentDir.listFiles()));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (file.getName().endsWith(".amr")) {
                itemuri.add(Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RecordDirName/" + file.getName()));
            }
        }

        return itemuri;
    }

    /**
     * Turns each "name:duration" entry into an AudioFile whose id is its scan index. The name
     * drops the extension, fileName holds the duration string, and the timestamp comes from the
     * sixth underscore field. Example: "n_555_x_12_34_1200.amr:5000" gives name
     * "n_555_x_12_34_1200", timestamp "1200" and fileName "5000".
     */
    private List<Object> getListItems() {
        List<Object> itemList = new ArrayList<>();
        final List<String> fileNames = new ArrayList<String>(getListFiles2());


        if (fileNames.size() > 0) {
            for (int i = 0; i < fileNames.size(); i++) {
                // A name containing ':' splits into extra parts, and only parts 0 and 1 are read.
                String[] fileinfo = fileNames.get(i).split(":");
                String filename = fileinfo[0];
                String fileduration = fileinfo[1];
               String time = "";
               if(this.getActivity()!=null) {time = this.getActivity().getResources().getString(R.string.unknow);}
                int pos = filename.lastIndexOf(".");
                if (pos > 0){
                    filename= filename.substring(0, pos);
                }


                String[] strinarray = filename.split("_");
                // With fewer than six fields, the timestamp stays the localized unknown text, or
                // empty when detached; the sort then counts it as 0.
                if(strinarray.length>=6){

                    time =strinarray[5];


                }
                AudioFile item = new AudioFile();
                item.id = i;
                item.name =filename;
                item.fileName = fileduration;
                item.timestamp = time;
               item.progress = 0;

                itemList.add(item);
            }
        }




        return itemList;
    }

    /**
     * Binds the views, creates the Handler that playCycle posts to, and resets the player panel to
     * an empty state with the details section hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.audiolist, container, false);

        broadcaster = this.getResources().getString(R.string.audio_play_broadcaster);
        this.mHandler = new Handler();
        if(this.getActivity()!=null) {this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());}
        this.audioList = this;
        this.imgBtnPlay = rootView.findViewById(R.id.img_btn_play);
        this.rvList = rootView.findViewById(R.id.rv_list);
        this.tv_name = rootView.findViewById(R.id.tv_name);
        this.tv_number = rootView.findViewById(R.id.tv_number);
        this.tv_date = rootView.findViewById(R.id.tv_date);
        this.progres = rootView.findViewById(R.id.progres);
        this.indicatorSeekBar = rootView.findViewById(R.id.seek_bar);
        this.details = rootView.findViewById(R.id.details);
        this.linearLayout = rootView.findViewById(R.id.LinearLayout);
        this.editsearch = rootView.findViewById(R.id.extended_edit_text);
        this.thename = rootView.findViewById(R.id.name);
        this.im_language = rootView.findViewById(R.id.im_language);
        this.uitotalduration = rootView.findViewById(R.id.uitotalduration);
        this.animationView = rootView.findViewById(R.id.btn_play_pause);
        this.noview = rootView.findViewById(R.id.noview);
        this.frameLayout = rootView.findViewById(R.id.fl_adplaceholder);
        this.norecords = rootView.findViewById(R.id.norecords);
        onClick();
        // The maximum is -1 here; startPlay sets the real duration once a track is chosen.
        this.indicatorSeekBar.setMax(durationtrack);
        this.indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // playCycle's own setProgress calls also land here, but with fromUserTouch false,
                // so only a user drag seeks the player.
                if (fromUserTouch) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(progress);
                    }
                    progres.setText(updateprogres(progress));
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        String theTitle = "";
        if(this.getActivity()!=null) {theTitle = this.getActivity().getResources().getString(R.string.play_track);}
        this.thename.setText("");
        this.tv_number.setText("");
        this.tv_date.setText("");
        this.progres.setText("0:00");
        this.uitotalduration.setText("");
        this.indicatorSeekBar.setVisibility(View.VISIBLE);
        this.indicatorSeekBar.setProgress(0);
        this.imgBtnPlay.setVisibility(View.VISIBLE);
        this.im_language.setVisibility(View.VISIBLE);
        this.animationView.setVisibility(View.VISIBLE);
        this.details.setVisibility(View.GONE);
        this.noview.setVisibility(View.GONE);







        return  rootView;

    }

    /**
     * The panel button toggles the existing player. With no player yet (no track chosen) it shows
     * a toast asking the user to pick one.
     */
    private void onClick() {

        this.imgBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AudioList.this.mMediaPlayer != null) {
                    if (AudioList.this.mMediaPlayer.isPlaying()) {
                        imgBtnPlay.setImageResource(R.drawable.ic_play_circle_filled_blue_500_48dp);
                        mMediaPlayer.pause();
                        // Pausing here broadcasts STOPED only for a row paused earlier through its
                        // own button. Otherwise the pending playCycle pass sees the player stopped
                        // and broadcasts STOPED for currentPosition.
                        if(mycurrentPosition != -1) {
                            updateAdapter(mycurrentPosition,mMediaPlayer.getCurrentPosition(),STOPED,durationtrack);


                        }
                    } else {
                        mMediaPlayer.start();
                        MainActivity.isAudioplayed = true;
                        playCycle();
                        imgBtnPlay.setImageResource(R.drawable.ic_pause_circle_filled_blue_500_48dp);
                        if(mycurrentPosition != -1) {
                            // Restores currentPosition so the new playCycle loop reports progress
                            // for that row again.
                            currentPosition = mycurrentPosition;
                            updateAdapter(mycurrentPosition, mMediaPlayer.getCurrentPosition(), PLAYING, durationtrack);

                        }
                    }
                } else {
                    if(AudioList.this.getActivity()!=null){
                        Toast.makeText(AudioList.this.getContext(), AudioList.this.getActivity().getResources().getString(R.string.choose_track), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // onResume starts another LogTask, so a fresh start loads the list twice.
        new LogTask().execute("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.getActivity()!=null) {
            this.mFirebaseAnalytics.setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        }

        new LogTask().execute("");
    }
    @Override
    public void onPause() {
        super.onPause();
        // The player is kept; the next playCycle pass sees it paused, switches the icon and
        // broadcasts STOPED.
        if (mMediaPlayer != null) {

            mMediaPlayer.pause();

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.isAudioplayed = false;

        // Releases the player and drops the pending playCycle runnable, which would otherwise run
        // against a released player.
        if (mMediaPlayer != null) {

                mMediaPlayer.release();


            AudioList.this.mHandler.removeCallbacks(AudioList.this.mRunnable);
        }
    }

    // Updates seek bar and progress every 10 ms while playing
    private void playCycle() {
        try{
            this.indicatorSeekBar.setProgress(AudioList.this.mMediaPlayer.getCurrentPosition());
            this.progres.setText(updateprogres(AudioList.this.mMediaPlayer.getCurrentPosition()));
            if(this.currentPosition != -1) {
                    updateAdapter(this.currentPosition, AudioList.this.mMediaPlayer.getCurrentPosition(), PLAYING, this.durationtrack);
            }
            if (this.mMediaPlayer.isPlaying()) {


                AudioList.this.imgBtnPlay.setImageResource(R.drawable.ic_pause_circle_filled_blue_500_48dp);

                this.mRunnable = new Runnable() {

                    public void run() {
                        AudioList.this.playCycle();


                    }
                };
                // A new Runnable is stored on every pass, so mRunnable always refers to the latest
                // post, the one onDestroy removes.
                this.mHandler.postDelayed(this.mRunnable, 10);
            } else {

                AudioList.this.imgBtnPlay.setImageResource(R.drawable.ic_play_circle_filled_blue_500_48dp);

                 updateAdapter(this.currentPosition,AudioList.this.mMediaPlayer.getCurrentPosition(),STOPED,durationtrack);

            }

        }catch(Exception e){


        }
    }



    @Override
    public void onClickPlay(int currentProgress, int position) {
        if (this.currentPosition != -1) {
            if(this.mMediaPlayer!=null) {
                updateAdapter(this.currentPosition, this.mMediaPlayer.getCurrentPosition(), STOPED, durationtrack);
                mAdapter.notifyDataSetChanged();
            }
        }
        this.mycurrentPosition = -1;
        startPlay(position, currentProgress);

    }

    @Override
    public void onClickStop(int position) {
        updateAdapter(position,mMediaPlayer.getCurrentPosition(),STOPED,durationtrack);
        mMediaPlayer.pause();
        mycurrentPosition = currentPosition;
        currentPosition = -1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the selected row's file as name + ".amr" in RecordDirName, reads its duration, fills
     * the panel from the name fields, then starts, seeks and begins polling.
     */
    private void startPlay(int position, int currentProgress) {

        // A playing track is stopped, and the player released, before a player is created for
        // the newly selected file.
        if(this.mMediaPlayer != null){
            if(this.mMediaPlayer.isPlaying()) {

                    mMediaPlayer.stop();

}
            mMediaPlayer.release();
          }

                    AudioFile  audioFile = (AudioFile) mAdapter.getItem(position);

                    String filename = audioFile.name;

                    try {
                        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+"/RecordDirName/"+filename+".amr");
                         // MediaPlayer.create returns null when the file cannot be opened. The
                         // next call then throws inside this try, and the start block below is
                         // skipped by its null check.
                         this.mMediaPlayer = MediaPlayer.create(this.getActivity(), uri);

                        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        // If parsing fails, durationtrack keeps its previous value, because the
                        // exception is caught.
                        this.durationtrack = Integer.parseInt(Util.getAMRDurationUri(uri.getPath()));
                        int pos = filename.lastIndexOf(".");
                        if (pos > 0){
                        filename= filename.substring(0, pos);}
                    }catch(Exception e){
                    }

                    // File name fields: name_number_?_contactid_rawid_timestamp
                    String[] strinarray = filename.split("_");
                    String unkwon = "";
                    if(this.getActivity()!=null) {unkwon = getActivity().getResources().getString(R.string.unknow);}
                    String name =unkwon;
                    String number =unkwon;
                    String time =unkwon;
                    String type = "0" ;
                    // With fewer than six fields, name, number and date all stay the localized
                    // unknown text.
                    if(strinarray.length>=6){
                        name = strinarray[0];
                        number =strinarray[1];
                        time =strinarray[5];

                    }
                    // type becomes relative-time text from Util.getTimeAgo2, and stays "0" when
                    // the timestamp is not numeric.
                    try {
                        long lt = Long.parseLong(time);
                        type = Util.getTimeAgo2(lt, getContext());
                    }catch (Exception e){}
                    // When the name field is the unknown text, the number is shown in its place.
                    if(name.equals(getActivity().getResources().getString(R.string.unknow))) {
                        this.tv_name.setText(number);
                        thename.setText(number);
                    }else{
                        this.tv_name.setText(name);
                        thename.setText(name);
                    }


                    this.tv_date.setText(type);
                    String laduree = getTotalduration();
                    this.uitotalduration.setText(laduree);

                            this.indicatorSeekBar.setMax(this.durationtrack);
setvisible(View.VISIBLE);

            if(this.mMediaPlayer != null){
                this.mMediaPlayer.start();
               MainActivity.isAudioplayed = true;

                // A row bar sitting at the full duration plays from the start instead of seeking
                // to the end. For example, with a duration of 5000, progress 5000 starts at 0,
                // while 2000 seeks to 2000.
                if(currentProgress!=this.durationtrack){
                    this.mMediaPlayer.seekTo(currentProgress);

                }
                playCycle();
                            this.currentPosition = position;
                           // This reports progress 0 right after a seek; the next playCycle pass,
                           // 10 ms later, sends the real position.
                           updateAdapter(position,0,PLAYING,durationtrack);
                            mAdapter.notifyDataSetChanged();

            }


    }
    /**
     * Sends the row status, progress, position and duration as extras under the broadcaster
     * action. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in stopped apps too. It needs
     * an attached activity.
     */
    private void updateAdapter(int position, int progress,int status,int duration) {


        Intent bordCaster = new Intent();


        bordCaster.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        bordCaster.setAction(broadcaster);
        bordCaster.putExtra(ARG_AUDIO_STATUS, status);
        bordCaster.putExtra(ARG_PLAY_PROGRESSING, progress);
        bordCaster.putExtra(ARG_POSITION, position);
        bordCaster.putExtra(ARG_DURATION, duration);





        getActivity().sendBroadcast(bordCaster);

    }
    /**
     * Formats milliseconds through Util, falling back to "0:00" if formatting throws.
     */
    private String updateprogres(long progres){
        String progressbar = "0:00";
        try {
            progressbar = Util.formateMilliSeccond2(progres);
        }catch (Exception e){}
        return progressbar;
    }

    /**
     * Same formatting, applied to durationtrack for the total-time label.
     */
    private String getTotalduration(){
        String totalduratio = "0:00";
        try {
            totalduratio = Util.formateMilliSeccond2(this.durationtrack);

        }catch (Exception e){}
        return totalduratio;
    }
    /**
     * Stops playback only when the row being deleted is the one playing. On success the item is
     * removed at its index from the rows shown and as itself from the full list, and the following
     * rows are rebound because their positions shift.
     */
    private void removeFile(int positionfile) {
        boolean deleted = false;
        AudioFile  audioFile = (AudioFile) mAdapter.getItem(positionfile);

        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/RecordDirName/"+audioFile.name+".amr";
        Toast.makeText(getContext(),filepath,Toast.LENGTH_LONG).show();
        if(this.mMediaPlayer != null) {
            if (this.currentPosition == positionfile){

                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                }
            }
        }
        try{
            File file = new File(filepath);
            // File.delete returns false rather than throwing for a missing file. In that case the
            // list is left as it is and the cannot_remove toast appears.
            deleted = file.delete();
        }catch (Exception e){
            Toast.makeText(getContext(),e.toString(),Toast.LENGTH_LONG).show();
        }
        if(deleted){

            mAdapter.mDataSet.remove(positionfile);
            mAdapter.arraylist.remove(audioFile);
            mAdapter.notifyItemRemoved(positionfile);
            mAdapter.notifyItemRangeChanged(positionfile, mAdapter.getItemCount());

            // Keeps the player panel visible after a removal.
            setvisible(View.VISIBLE);
        }else{
            if(getContext()!=null) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.cannot_remove), Toast.LENGTH_LONG).show();
            }
        }




    }

    /**
     * The position is fixed when the Delete button is tapped. Yes removes that row's file, and No
     * just closes the dialog.
     */
    public void alertBox(Context context, final int position){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.confirm_delete));
        alertDialog.setMessage(context.getResources().getString(R.string.are_you_sur));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AudioList.this.removeFile(position);
                    }
                });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.No),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Needs at least five underscore fields and returns number, contact id and raw id, in that
     * order. For example, "n_555_x_12_34_1200" gives {"555","12","34"}; with fewer fields, all
     * three are the unknown text.
     */
    private String [] getContactinfo(AudioFilesAdapter audioFilesAdapter, int position){
        AudioFile audioFile = (AudioFile)audioFilesAdapter.getItem(position);
        String[] result = new String[3];

        String filename =audioFile.name;
        int pos = filename.lastIndexOf(".");
        if (pos > 0){
            filename= filename.substring(0, pos);}


        String[] strinarray = filename.split("_");
        String unknow = "";
        if(this.getActivity()!=null){
            unknow=AudioList.this.getActivity().getResources().getString(R.string.unknow);
        }
        String number = unknow;
        String contactid =  unknow;
        String rawid =  unknow;

        if(strinarray.length>=5){
            number = strinarray[1];
            contactid = strinarray[3];
            rawid = strinarray[4];
        }
        result[0] = number;
        result[1]= contactid;
        result[2] = rawid;


        return result;
    }
    /**
     * GONE clears the texts, makes the panel transparent and clears the played flag. VISIBLE fades
     * the controls in over 50 ms. Both paths apply v to the seek bar and play button, hide the
     * animation and show the details section.
     */
    public void setvisible (int v){
        try {

            if (v == View.GONE) {
                this.thename.setText("");
                this.tv_number.setText("");
                this.tv_date.setText("");
                this.progres.setText("");
                this.uitotalduration.setText("");

                MainActivity.isAudioplayed = false;
                MainActivity.islinear_visible = false;
                this.linearLayout.setAlpha(0);

            }else{

                this.indicatorSeekBar.animate().alpha(1f).setDuration(50);
                this.imgBtnPlay.animate().alpha(1f).setDuration(50);
                this.im_language.animate().alpha(1f).setDuration(50);
               this.linearLayout.setVisibility(View.VISIBLE);
                this.linearLayout.setAlpha(1);
                MainActivity.islinear_visible = true;

            }

            this.indicatorSeekBar.setVisibility(v);
            this.imgBtnPlay.setVisibility(v);
            this.animationView.setVisibility(View.GONE);
            this.details.setVisibility(View.VISIBLE);
        }catch (Exception e){

        }
    }
    /**
     * Passes the lower-cased query to the adapter filter, toggles the clear icon on empty text,
     * then re-sorts the full list.
     */
    public void EditTextSearching(){
        String text = this.editsearch.getText().toString().toLowerCase(Locale.getDefault());

        if (mAdapter != null) {
            mAdapter.filter(text);
        }


        try {
            if (this.editsearch != null) {
                if (this.editsearch.getCompoundDrawables()[2] != null) {
                    if (text.equals("")) {


                        editsearch.getCompoundDrawables()[2].setAlpha(0);

                    } else {
                       this. editsearch.getCompoundDrawables()[2].setAlpha(255);
                    }
                }
            }
        }catch (Exception e){


        }
        // Uses the same newest-first comparator as aftreload; timestamps that do not parse count
        // as 0.
        if(list!=null) {
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object t1, Object t2) {
                    int i = 0;
                    Long first = 0l;
                    Long second = 0l;
                    try {

                        AudioFile o1 = (AudioFile) t1;

                        first = Long.parseLong(o1.timestamp);
                    } catch (Exception e) {
                    }
                    try {
                        AudioFile o2 = (AudioFile) t2;
                        second = Long.parseLong(o2.timestamp);
                    } catch (Exception e) {
                    }
                    if (first < second) {
                        i = 1;
                    } else if (first.equals(second)) {
                        i = 0;
                    } else if (first > second) {
                        i = -1;
                    }

                    return i;
                }
            });
        }
    }
}
