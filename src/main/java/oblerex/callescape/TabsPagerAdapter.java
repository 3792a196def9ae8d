/*
 * Supplies one fragment per pager page: call logs, phone contacts and audio recordings at
 * positions 0, 1 and 2, matching the tab order built in MainActivity.
 */
package oblerex.callescape;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import oblerex.callescape.audio.AudioList;
import oblerex.callescape.calllogs.CallLogs;
import oblerex.callescape.contact.PhoneContacts;

public class TabsPagerAdapter extends FragmentPagerAdapter {


    private int mNumOfTabs;


    TabsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);

        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // Any position above 2 gets null, so the count given to the constructor must not exceed
        // three.
        switch (position) {
            case 0:
                fragment = new CallLogs();
                break;

            case 1:
                fragment = new PhoneContacts();
                break;

            case 2:
                fragment = new AudioList();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
