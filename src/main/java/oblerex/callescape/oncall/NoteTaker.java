package oblerex.callescape.oncall;

import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/** SKELETON (issue 7): the note window. */
public class NoteTaker extends StandOutWindow {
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
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        return new StandOutLayoutParams(id);
    }
}
