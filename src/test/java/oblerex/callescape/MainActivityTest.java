/*
 * Checks how MainActivity opens. launch() starts the activity the manifest names as the launcher
 * and fully sets it up; the other tests in the app use it too, with the BASE permissions. With
 * those permissions the toolbar, the three tabs and the pager's fragments are checked, along with
 * the toolbar's scroll flags for each tab. Without them the activity must hand over to
 * WaitActivity and finish.
 */
package oblerex.callescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import oblerex.callescape.audio.AudioList;
import oblerex.callescape.calllogs.CallLogs;
import oblerex.callescape.contact.PhoneContacts;
import oblerex.callescape.splash.WaitActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permissions that let MainActivity get past its permission gate; tests that call need
     * CALL_PHONE on top of these.
     */
    public static final String[] BASE = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /** Opens the launcher activity of the manifest, as the launcher does. */
    public static ActivityController<MainActivity> launch() {
        // Makes Settings.canDrawOverlays report true before the activity is created.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher entry is not MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void opensWithToolbarAndThreeTabsOverThePager() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BASE);
        MainActivity activity = launch().get();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.getSupportActionBar() != null);
        TabLayout tabs = activity.getTable();
        assertEquals(3, tabs.getTabCount());
        assertEquals("Logs", tabs.getTabAt(0).getText());
        assertEquals("Contacts", tabs.getTabAt(1).getText());
        assertEquals("Records", tabs.getTabAt(2).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        // getItem builds the fragment for each position, so its type can be checked without
        // scrolling the pager.
        TabsPagerAdapter adapter = (TabsPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof CallLogs);
        assertTrue(adapter.getItem(1) instanceof PhoneContacts);
        assertTrue(adapter.getItem(2) instanceof AudioList);

        // Taken once: the same params object is read after each tab change, so the activity must
        // change the flags on it in place.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) activity.findViewById(R.id.collapsing_toolbar).getLayoutParams();
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // On the Records tab the flags are 0, so the toolbar does not collapse as the list
        // scrolls.
        assertEquals(0, params.getScrollFlags());
        tabs.getTabAt(0).select();
        // The Logs tab sets scroll and enter-always: the toolbar scrolls off and comes back on any
        // scroll up.
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS, params.getScrollFlags());
    }

    @Test
    public void withoutThePermissionsOpensWaitActivityAndFinishes() {
        // No permissions are granted here, unlike in the other tests.
        ShadowSettings.setCanDrawOverlays(true);
        // Only create runs; the activity must already have started WaitActivity and asked to
        // finish by then.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WaitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
