/*
 * Hosts the main screen: a three-tab bar, a PagerFragment added into the content area, a
 * collapsing toolbar, and a floating action button that first opens a DialerFragment and then,
 * once slid to the horizontal centre, places a call with the typed number. Static flags such as
 * isbuttoncall and isGoDownafterscroll carry the button's mode between taps, the dialer's
 * onComplete callback and the back key. On API 23 and up, startup hands off to WaitActivity unless
 * every base permission is granted, and overlay permission is requested through the system
 * settings page. A Realm opened in onCreate is exposed by getRealm and closed in onDestroy.
 */
package oblerex.callescape;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.warkiz.widget.IndicatorSeekBar;

import oblerex.callescape.audio.AudioList;
import oblerex.callescape.contact.ContanctAdapter;
import oblerex.callescape.dialer.DialerFragment;
import oblerex.callescape.splash.WaitActivity;
import oblerex.callescape.user.PreferenceUser;
import oblerex.callescape.util.Interfaces;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the contact adapter and a replacement floating button through
 * Interfaces.mylistenercontact, and the dialer's completion through
 * DialerFragment.OnCompleteListener.
 */
public class MainActivity extends AppCompatActivity implements Interfaces.mylistenercontact, DialerFragment.OnCompleteListener {

    public static final int NUMBER_OF_ADS = 5;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * True while the dialer is open and the floating button acts as a call button; launchDialer
     * and goleftwithoutlaunch set it, onBackPressed clears it.
     */
    public static boolean isbuttoncall = false;
    /**
     * When true, a button tap reuses the open dialer through goleftwithoutlaunch instead of adding
     * a new one; goleft and goleftwithoutlaunch clear it.
     */
    public static boolean isGoDownafterscroll = false;
    public static boolean isCallFromLogs = false;
    public static ArrayList<Object> mRecyclerViewItems = new ArrayList<Object>();
    public static boolean isAudioplayed = false;
    public static boolean islinear_visible = false;
    public static boolean adFailedAudio = false;
    public static boolean adFailedCall = false;
    /**
     * width holds the screen width in pixels and is the basis of the centring offset computed in
     * goleft and goleftwithoutlaunch.
     */
    public static int mywidth, fableft, fabtop, fabwidth, fabhight,
            width, linearlayout_height;
    public static List<Object> list;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    public static String name = "", numero = "", contactid = "", rawid = "";
    public PagerFragment pagerFragment;
    public Realm theRealm;
    public int height;
    TextView progres;
    public FloatingActionButton floatingActionButton;
    Context context;
    ContanctAdapter contanctAdapter;
    TabLayout tabLayout;
    AppBarLayout.LayoutParams params;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView tv_name, tv_date, tv_number;
    /**
     * All of these must pass CheckPermission for onCreate to build the screen on API 23 and up.
     */
    String[] permissonsbase =
            {
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
    ImageButton imgBtnPlay;
    DialerFragment fragment;
    private FirebaseAnalytics mFirebaseAnalytics;
    IndicatorSeekBar indicatorSeekBar;
    AudioList audioList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        // On API 23+, if any of the base permissions is missing, control passes to WaitActivity,
        // and the rest of onCreate does not run for this finishing activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CheckPermission(context, permissonsbase)) {
                startactivity();
                return;
            }
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept open for the activity's lifetime and reached by other code through getRealm.
        theRealm = Realm.getInstance(getApplicationContext());

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.logs)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.contacts)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.records)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Fabric.with(this, new Crashlytics());

        checkpermissionfloat();

        pagerFragment = new PagerFragment();
        floatingActionButton = findViewById(R.id.floatbutton);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        floatingActionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_keyboard_white_24dp));

        params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // SCROLL with ENTER_ALWAYS lets the toolbar scroll away with content and come back on any
        // downward scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbarLayout.setLayoutParams(params);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 2 is the third tab added above; clearing the scroll flags keeps the
                // toolbar fixed while that tab is selected, and every other tab restores
                // scroll-away with enter-always.
                if (tab.getPosition() == 2) {

                    params.setScrollFlags(0);
                    collapsingToolbarLayout.setLayoutParams(params);

                } else {

                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    collapsingToolbarLayout.setLayoutParams(params);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Added without a back-stack entry, so the back-stack count stays zero until launchDialer
        // runs, and back then finishes the activity.
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, pagerFragment).commit();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mywidth = displayMetrics.widthPixels;
        // Read during onCreate, before the views are laid out; goleft and goleftwithoutlaunch read
        // fableft and fabwidth again before using them.
        fableft = getRelativeLeft(floatingActionButton);
        fabtop = getRelativeTop(floatingActionButton);
        fabwidth = floatingActionButton.getWidth();
        fabhight = floatingActionButton.getHeight();

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three modes: with no dialer open and no pending scroll state a new
                // DialerFragment is added; with isGoDownafterscroll set the open dialer is reused;
                // in call mode the typed number is dialled, and an empty string or a null fragment
                // does nothing.
                if (!isbuttoncall) {

                    if (!isGoDownafterscroll) {


                        if (islinear_visible) {

                        }

                        launchDialer();

                    } else {

                        goleftwithoutlaunch();
                    }
                } else {

                    if (fragment != null) {
                        String number = fragment.getExitTextString();
                        if (!number.equals("")) {
                            callNumber(number);
                        }


                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) floatingActionButton.getLayoutParams();
            parameters.setMargins(0, 0, 0, 0);
            floatingActionButton.setLayoutParams(parameters);
        }
    }

    public Realm getRealm() {
        return theRealm;
    }

    /**
     * Hands the button, toolbar and its layout params to the new fragment, adds it over the pager
     * with a back-stack entry that onBackPressed relies on, and executes the transaction at once
     * so the fragment is attached before call mode is switched on.
     */
    public void launchDialer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = new DialerFragment();
        fragment.getFloatbutton(floatingActionButton);
        fragment.getcollapsingToolbarLayout(collapsingToolbarLayout);
        fragment.getParams(params);
        fragmentManager.beginTransaction().add(R.id.content_fragment, fragment).addToBackStack(null).commit();
        fragmentManager.executePendingTransactions();
        isbuttoncall = true;
    }

    @Override
    public void onBackPressed() {
        // A non-zero count means a dialer is on the back stack; with none, back finishes the
        // activity.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {

            if (fragment != null) {
                if (fragment.linearLayout.getVisibility() == View.VISIBLE) {
                    // Slides the keypad panel down by its own height and hides it only once the
                    // slide ends.
                    fragment.linearLayout.animate().translationY(fragment.linearLayout.getHeight()).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fragment.linearLayout.setVisibility(View.GONE);
                        }
                    });

                }
            }

            collapsingToolbarLayout.setVisibility(View.VISIBLE);
            // The button returns to its laid-out position, translationX 0, and the fragment is
            // popped only after this 500 ms slide, together with restoring toolbar scrolling and
            // the keypad icon; isbuttoncall is cleared right away.
            floatingActionButton.animate().translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    getSupportFragmentManager().popBackStack();
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    collapsingToolbarLayout.setLayoutParams(params);
                    floatingActionButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_keyboard_white_24dp));

                    if (islinear_visible) {

                    }
                }
            });
            isbuttoncall = false;

        } else {
            finish();
        }
    }

    @Override
    public void getAdapterlistview(ContanctAdapter adapter) {
        this.contanctAdapter = adapter;

    }

    @Override
    public void getFloatButton(FloatingActionButton floatingActionButton) {

        // Later animations in goleft, goleftwithoutlaunch and onBackPressed act on the button
        // passed here.
        this.floatingActionButton = floatingActionButton;

    }

    public TabLayout getTable() {
        return tabLayout;
    }

    /**
     * Reached from onComplete; it centres the button and, when the slide ends, pins the toolbar
     * and shows the call icon, while call mode itself was already set by launchDialer.
     */
    public void goleft() {

        if (fragment != null) {
            if (!isGoDownafterscroll) {

            }
        }
        // getLeft excludes any current translation, so this is the absolute translationX that
        // centres the button: with width 1080, a relative left of 900 and a width of 168,
        // toposition = 540 - 900 - 84 = -444.
        int toposition = (width / 2) - getRelativeLeft(floatingActionButton) - floatingActionButton.getWidth() / 2;
        fableft = getRelativeLeft(floatingActionButton);
        fabwidth = floatingActionButton.getWidth();

        floatingActionButton.animate().translationX(toposition).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


                params.setScrollFlags(0);
                collapsingToolbarLayout.setLayoutParams(params);
                floatingActionButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_call_white_24dp));

            }
        });
        isGoDownafterscroll = false;
    }

    // Left offset of the view relative to the root view, summed over its ancestors
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing top offsets up to the child of the root view.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    public void callNumber(String numero) {

        // ACTION_CALL needs CALL_PHONE. That permission is not in permissonsbase, so it is checked
        // here, and the call is silently dropped when it is missing.
        // Encoded, so that a '#' in a code such as *#06# stays part of the number.
        String uri = "tel:" + Uri.encode(numero);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removes any notification this app posted under id 100 whenever the screen comes back to
        // the foreground.
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Realm opened in onCreate; none was opened when the activity finished at once.
        if (theRealm != null)
            theRealm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // action_home opens the PreferenceUser screen; every other item goes to the default
        // handling.
        if (item.getItemId() == R.id.action_home) {

            Intent myIntent = new Intent(this, PreferenceUser.class);
            this.startActivity(myIntent);

            result = true;

        } else {

            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Opens the system overlay settings page for this package only when drawing over other apps is
     * not yet allowed; request code 112 ties the result to onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkpermissionfloat() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(getApplicationContext())) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 112);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (requestCode == 112) {

                if (Settings.canDrawOverlays(this)) {

                }
            }
        }
    }

    /**
     * Called by DialerFragment through OnCompleteListener once its work is done, which moves the
     * button to the centre.
     */
    @Override
    public void onComplete() {

        goleft();
    }

    /**
     * Used when a dialer is already open: if isGoDownafterscroll is set it shows the keypad panel
     * again, sliding it to translationY 0 at full alpha, then centres the button as goleft does,
     * but it also turns call mode on itself.
     */
    public void goleftwithoutlaunch() {

        if (fragment != null) {
            if (isGoDownafterscroll) {
                fragment.linearLayout.setVisibility(View.VISIBLE);
                fragment.linearLayout.animate().translationY(0).setDuration(500).alpha(1.0f).setListener(null);
            }
        }
        int toposition = (width / 2) - getRelativeLeft(floatingActionButton) - floatingActionButton.getWidth() / 2;
        fableft = getRelativeLeft(floatingActionButton);
        fabwidth = floatingActionButton.getWidth();

        floatingActionButton.animate().translationX(toposition).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


                params.setScrollFlags(0);
                collapsingToolbarLayout.setLayoutParams(params);
                floatingActionButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_call_white_24dp));

            }
        });
        isbuttoncall = true;
        isGoDownafterscroll = false;
    }

    /**
     * Returns true only when every permission is granted; the first denied one stops the loop with
     * false, so {granted, denied, granted} gives false, and an empty array also gives false
     * because check starts false.
     */
    public boolean CheckPermission(Context context, String[] Permission) {
        boolean check = false;
        for (String aPermission : Permission) {
            if (ContextCompat.checkSelfPermission(context, aPermission) != PackageManager.PERMISSION_GRANTED) {
                check = false;
                break;
            } else {
                check = true;
            }
        }
        return check;
    }

    /**
     * Finishing here removes this activity, so onCreate's early return leaves no half-built screen
     * behind WaitActivity.
     */
    public void startactivity() {
        Intent intent = new Intent(this, WaitActivity.class);
        startActivity(intent);
        finish();
    }
}
