/*
 * Tests the note window across its three ways of picking a contact: opened from the after-call
 * window through the receiver's fields, from the records tab through AudioList's fields, and from
 * the call log through CallLogAdapter's fields with its flag. Saving stores the note and closes
 * the window; closing drops the edit.
 */
package oblerex.callescape.oncall;

import static oblerex.callescape.oncall.MultiWindowTest.onScreen;
import static oblerex.callescape.oncall.MultiWindowTest.show;
import static oblerex.callescape.oncall.MultiWindowTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblerex.callescape.R;
import oblerex.callescape.audio.AudioList;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.receiver.PhoneCallStateRecorder;

@RunWith(RobolectricTestRunner.class)
public class NoteTakerTest {

    /**
     * The note's text box in the single window on screen.
     */
    static EditText note() {
        return (EditText) view(R.id.notetext);
    }

    @Test
    public void noteOfTheAfterCallWindowIsSavedAndShownAgainForTheSameContact() {
        MultiWindowTest.caller();
        show(MultiWindow.class);
        // Marks the note as opened from the after-call window; NoteTaker clears this flag when it
        // starts.
        PhoneCallStateRecorder.isnoteopenfrommulti = true;
        view(R.id.note).performClick();
        MultiWindowTest.start(NoteTaker.class);
        // The after-call window is gone and only the note window remains.
        assertEquals(1, onScreen().size());
        assertFalse(PhoneCallStateRecorder.isnoteopenfrommulti);
        assertEquals("", note().getText().toString());
        note().setText("call back after 6");
        view(R.id.savenote).performClick();
        assertTrue(onScreen().isEmpty());

        // The same contact's recording; close does not save.
        AudioList.num = "555123";
        AudioList.contactid = "7";
        AudioList.rawid = "70";
        show(NoteTaker.class);
        assertEquals("call back after 6", note().getText().toString());
        note().setText("not kept");
        view(R.id.closenote).performClick();
        assertTrue(onScreen().isEmpty());

        // From the call log's after-call window, while the records tab holds another contact.
        AudioList.contactid = "8";
        CallLogAdapter.contactid = "7";
        CallLogAdapter.rawid = "70";
        CallLogAdapter.isfromLogcallforNote = true;
        show(NoteTaker.class);
        assertEquals("call back after 6", note().getText().toString());
        assertFalse(CallLogAdapter.isfromLogcallforNote);
    }
}
