/*
 * Checks the Records tab, which lists AMR recordings from a folder on external storage. Each
 * file's name carries the caller, number, two ids and the time of the call, and its frames give
 * the duration. The tests write such files, open the tab with frames and background loads under
 * their control, and then work the list. They search it, play and pause from rows, swipe rows
 * aside to delete or take notes, and check what the note window shows. Helpers turn row positions
 * into window coordinates, so touches go through the whole view tree as a finger's would.
 */
package oblerex.callescape.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import oblerex.callescape.MainActivity;
import oblerex.callescape.MainActivityTest;
import oblerex.callescape.R;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.MultiWindowTest;
import oblerex.callescape.oncall.NoteTaker;
import oblerex.callescape.receiver.PhoneCallStateRecorder;

@RunWith(RobolectricTestRunner.class)
public class AudioListTest {
    /**
     * The folder the tab lists; tests create files in it before the tab opens.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "RecordDirName");
    /**
     * Taken once, so the times in the file names and the expected ages agree within a test.
     */
    private final long now = System.currentTimeMillis();
    private MainActivity activity;
    private AudioList audioList;
    private RecyclerView rv;

    /** A made-up AMR-NB recording: the header, then 20 ms frames of mode 7 (32 bytes each). */
    private File record(String name, int frames) throws IOException {
        // mkdirs does nothing if the folder already exists, so several records can share it.
        dir.mkdirs();
        File file = new File(dir, name + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes());
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[32];
                // Mode 7 in bits 3 to 6 of the frame's first byte; Util's size table gives 32
                // bytes for it, so each frame here is the header byte and 31 zeros.
                frame[0] = 7 << 3;
                out.write(frame);
            }
        }
        return file;
    }

    /** Alice's call an hour ago (5 s), then an unknown caller's just now (2 s). */
    private File[] twoRecords() throws IOException {
        // At 20 ms a frame, 250 frames are 5000 ms, shown as "0:05", and 100 frames are 2000 ms,
        // shown as "0:02". The fields after the number are what a note reads back: 7 and 8 come
        // back as contactid and rawid.
        return new File[]{record("Alice_555123_1_7_8_" + (now - 3600000), 250), record("Unknown_555999_2_0_0_" + now, 100)};
    }

    private void openRecords() {
        // frames come only as the clock is moved on, and the list loads as the fragment starts
        ShadowChoreographer.setPaused(true);
        // AsyncTasks then run at once on the thread that starts them, so the list is filled before
        // openRecords returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.BASE);
        activity = MainActivityTest.launch().get();
        activity.getTable().getTabAt(2).select();
        // The tab switch and the load need frames, which only come as idle moves the clock.
        idle(1000);
        // AudioList is a child of the pager's fragment, so it is found by type among that
        // fragment's children.
        for (Object f : activity.pagerFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof AudioList) {
                audioList = (AudioList) f;
            }
        }
        rv = audioList.getView().findViewById(R.id.rv_list);
    }

    /** Lets ms pass, drawing the screen every 16 ms. */
    private void idle(long ms) {
        // Steps of 16 ms, rounded up: idle(1000) runs 63 steps, or 1008 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private View row(int position) {
        // Null for a row that is not laid out, so only rows on screen can be read.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int progress(int position) {
        return ((ProgressBar) row(position).findViewById(R.id.row_progress)).getProgress();
    }

    private void touch(int action, float x, float y) {
        touch(rv, action, x, y);
    }

    private void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        // The event goes to the decor view, so the view's own x and y are shifted by its place in
        // the window.
        v.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // One frame after each event, so the list can react before the next one.
        idle(16);
    }

    /** Drags the row to the left with the finger, then taps the button drawn under it (0 Delete, 1 Note). */
    private void swipeAndTap(int position, int button) {
        View row = row(position);
        // getTop is relative to the list, which is what touch(rv, ...) expects.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = rv.getWidth() * 0.9f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // 40 moves of 2% each carry the finger from 90% to 10% of the list's width.
        for (int i = 0; i < 40; i++) {
            x -= rv.getWidth() * 0.02f;
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, x, y);
        // Lets the row settle in its open place before it is measured.
        idle(1000);
        // the row stays aside over its two buttons
        float aside = row.getTranslationX();
        assertTrue(aside < 0);
        // The revealed strip runs from right plus aside to right. With right 1000 and aside -300
        // it is 700 to 1000: Delete is hit at 775, Note at 925.
        x = row.getRight() + aside * (button == 0 ? 0.75f : 0.25f);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void listsNewestFirstFiltersAndPlaysPausesResumesThroughTheRow() throws IOException {
        for (File record : twoRecords()) {
            // The player's media info claims 5000 ms for both files; the rows still show 0:02 and
            // 0:05, so the list's durations come from the files' frames.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        openRecords();

        assertEquals(2, rv.getAdapter().getItemCount());
        // Newest first; the unknown caller's row shows the number in place of a name.
        assertEquals("555999", text(0, R.id.row_name));
        assertEquals("0:02", text(0, R.id.row_duration));
        assertEquals("Alice", text(1, R.id.row_name));
        assertEquals("0:05", text(1, R.id.row_duration));
        assertEquals("1 hour ago", text(1, R.id.row_time));

        EditText search = audioList.getView().findViewById(R.id.extended_edit_text);
        // Upper-case "ALI" still finds "Alice": the search ignores case.
        search.setText("ALI");
        idle(100);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Alice", text(0, R.id.row_name));
        // "5559" is in 555999 but not in 555123, so numbers are searched too. These counts are
        // read with no idle, so the filter needs no frame to apply.
        search.setText("5559");
        assertEquals(1, rv.getAdapter().getItemCount());
        search.setText("bob");
        assertEquals(0, rv.getAdapter().getItemCount());
        search.setText("");
        idle(100);
        assertEquals(2, rv.getAdapter().getItemCount());

        row(1).findViewById(R.id.row_play).performClick();
        idle(500);
        assertTrue(audioList.mMediaPlayer.isPlaying());
        // The bar counts in ms: after 500 ms of play it is past 300.
        assertTrue(progress(1) > 300);

        row(1).findViewById(R.id.row_play).performClick();
        idle(500);
        assertFalse(audioList.mMediaPlayer.isPlaying());
        int paused = progress(1);
        // On pause the bar stays at the player's position.
        assertEquals(audioList.mMediaPlayer.getCurrentPosition(), paused);

        row(1).findViewById(R.id.row_play).performClick();
        idle(300);
        assertTrue(audioList.mMediaPlayer.isPlaying());
        // Playing again resumes from the paused position rather than from the start.
        assertTrue(audioList.mMediaPlayer.getCurrentPosition() >= paused + 200);
        assertTrue(progress(1) > paused);

        // stopped from the row, resumed from the player's button: the row goes on with it
        row(1).findViewById(R.id.row_play).performClick();
        idle(100);
        paused = progress(1);
        // The player's own button, not the row's, resumes the same player.
        audioList.getView().findViewById(R.id.img_btn_play).performClick();
        idle(300);
        assertTrue(progress(1) > paused);

        MediaPlayer first = audioList.mMediaPlayer;
        row(0).findViewById(R.id.row_play).performClick();
        // Playing another row ends the first player, so one plays at a time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void amongManyRecordingsThoseWithoutATimeComeLast() throws IOException {
        for (int i = 10; i < 50; i++) {
            // 40 names carry a time, i minutes old, and 40 end after the number with no time.
            record("Ann_5550" + i + "_1_7_8_" + (now - i * 60000), 1);
            record("Ann_5550" + i, 1);
        }
        openRecords();
        for (int i = 0; i < 80; i++) {
            String name = ((AudioFile) audioList.list.get(i)).name;
            // The timed names come first, newest first, so i 10 leads; names with two parts fill
            // positions 40 to 79.
            assertTrue(name, i < 40 ? name.equals("Ann_5550" + (10 + i) + "_1_7_8_" + (now - (10 + i) * 60000)) : name.split("_").length == 2);
        }
    }

    @Test
    public void leavingWhileTheListLoadsCrashesNothing() throws IOException {
        twoRecords();
        List<Runnable> loads = new ArrayList<>();
        // Loads are held back, so they can run after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.BASE);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        controller.get().getTable().getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is torn down while its loads are still queued.
        controller.pause().stop().destroy();
        for (Runnable load : loads) {
            load.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that a load was in fact queued, so running them after the teardown really took
        // place.
        assertFalse(loads.isEmpty());
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndRowAndNoteOpensTheWindow() throws IOException {
        File[] records = twoRecords();
        openRecords();

        // Row 0 is the unknown caller's file, records[1], which is deleted after the dialog is
        // confirmed.
        swipeAndTap(0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertFalse(records[1].exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Alice", text(0, R.id.row_name));

        swipeAndTap(0, 1);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NoteTaker.class.getName(), service.getComponent().getClassName());
        // The note takes its number and ids from the fields of Alice's file name.
        assertEquals("555123", AudioList.num);
        assertEquals("7", AudioList.contactid);
        assertEquals("8", AudioList.rawid);
    }

    @Test
    public void failedDeleteKeepsFileAndRow() throws IOException {
        // a folder with a file in it cannot be deleted
        File stuck = new File(dir, "Bob_555777_1_3_4_" + now + ".amr");
        new File(stuck, "inside").mkdirs();
        // The folder's name parses as a recording, so it is listed like one.
        openRecords();

        swipeAndTap(0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(stuck.exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        // The row stays and a toast reports that the file could not be removed.
        assertEquals(activity.getString(R.string.cannot_remove), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFolderShowsNoRecordsView() {
        // The folder exists but holds no file.
        dir.mkdirs();
        openRecords();

        assertEquals(View.VISIBLE, audioList.getView().findViewById(R.id.norecords).getVisibility());
        assertEquals(View.VISIBLE, audioList.getView().findViewById(R.id.noview).getVisibility());
        // With nothing to list, both empty views show and the list itself is hidden.
        assertEquals(View.GONE, rv.getVisibility());
    }

    private EditText search() {
        return audioList.getView().findViewById(R.id.extended_edit_text);
    }

    @Test
    public void aTapFocusesTheSearchAndATapOnItsIconClearsIt() throws IOException {
        twoRecords();
        openRecords();
        search().setText("ali");
        // A tap near the left edge focuses the field and keeps the typed filter.
        touch(search(), MotionEvent.ACTION_DOWN, 20, 10);
        touch(search(), MotionEvent.ACTION_UP, 20, 10);
        assertTrue(search().isFocused());
        assertEquals(1, rv.getAdapter().getItemCount());
        // 5 px from the right edge falls on the field's clear icon.
        float icon = search().getWidth() - 5;
        touch(search(), MotionEvent.ACTION_DOWN, icon, 10);
        touch(search(), MotionEvent.ACTION_UP, icon, 10);
        assertEquals("", search().getText().toString());
        // Clearing through the icon also lifts the filter.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void deleteUnderASearchKeepsTheOtherRowsOnceItIsCleared() throws IOException {
        File alice = twoRecords()[0];
        openRecords();
        // Under this filter Alice's row is at position 0, so the swipe deletes her file.
        search().setText("ali");
        idle(100);
        swipeAndTap(0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertFalse(alice.exists());
        search().setText("");
        idle(100);
        // Once the search is cleared only 555999 is left: the deletion reached the unfiltered list
        // as well.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("555999", text(0, R.id.row_name));
    }

    @Test
    public void noteOfAnUnknownCallersRecordingIsTheOneKeptForItsNumber() throws IOException {
        // Here the fields after the number are "incomming", "null" and "null", so no contact ids
        // come with this file.
        record("Unknown_555999_incomming_null_null_" + now, 100);
        // kept by the after-call window, which has no ids for an unknown caller
        new DataBaseHolder().insertNote(RuntimeEnvironment.getApplication(), null, null, "555999", "wrong number");
        openRecords();
        swipeAndTap(0, 1);
        MultiWindowTest.start(NoteTaker.class);
        // The note window shows the note stored under the number.
        assertEquals("wrong number", MultiWindowTest.text(R.id.notetext));
    }

    @Test
    public void noteOpensForTheTappedRowOrWindowWhateverWindowsCameBefore() throws IOException {
        twoRecords();
        openRecords();
        // a call from 555000 has ended
        MultiWindowTest.caller();
        // Leaves the recorder's statics as a finished call from 555000 would.
        PhoneCallStateRecorder.numero = "555000";
        PhoneCallStateRecorder.isnoteopenfrommulti = true;
        swipeAndTap(0, 1);
        MultiWindowTest.start(NoteTaker.class);
        // A tap on a row's Note button opens that row's note, whatever the recorder's statics say.
        assertEquals("Note 555999", MultiWindowTest.text(R.id.notetitle));
        idle(100);
        MultiWindowTest.view(R.id.closenote).performClick();

        // 555999's call log window closed without a note, then 555000's after-call window
        CallLogAdapter.isfromLogcallforNote = true;
        // The after-call window is shown while the call log flag is still set.
        MultiWindowTest.show(MultiWindow.class);
        idle(100);
        MultiWindowTest.view(R.id.note).performClick();
        MultiWindowTest.start(NoteTaker.class);
        // The window's own Note button opens the note of the call just ended, not that of the row
        // seen before.
        assertEquals("Note 555000", MultiWindowTest.text(R.id.notetitle));
    }
}
