package oblerex.callescape.util;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import oblerex.callescape.contact.ContanctAdapter;

/**
 * Click callback of a list row, with the listeners that hand views and adapters to the activity.
 */
public interface Interfaces {
    void onClick(View view, int position, boolean isLongClick);

    interface mylistenercontact {
        void getAdapterlistview(ContanctAdapter adapter);

        void getFloatButton(FloatingActionButton floatingActionButton);
    }

    interface linearClick {
    }
}
