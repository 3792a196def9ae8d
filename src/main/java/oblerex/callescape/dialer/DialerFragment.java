package oblerex.callescape.dialer;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

/** SKELETON (issue 6): the dialer. */
public class DialerFragment extends Fragment {
    public interface OnCompleteListener {
        void onComplete();
    }

    public LinearLayout linearLayout;

    public String getExitTextString() {
        return "";
    }

    public void getFloatbutton(FloatingActionButton floatingActionButton) {
    }

    public void getcollapsingToolbarLayout(CollapsingToolbarLayout collapsingToolbarLayout) {
    }

    public void getParams(AppBarLayout.LayoutParams params) {
    }
}
