package oblerex.callescape;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the pager of the three tabs, joined both ways to MainActivity's TabLayout: choosing a tab
 * turns the page, and turning the page selects the tab.
 */
public class PagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pager, container, false);
        ViewPager viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), 3));

        TabLayout tabLayout = ((MainActivity) getActivity()).getTable();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return rootView;
    }
}
