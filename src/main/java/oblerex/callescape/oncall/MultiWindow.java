/*
 * Shows a floating overlay window, drawn by the StandOut library from a service, with the caller's
 * number, name and last recorded call or SMS status, plus buttons to call back, send an SMS, take
 * a note, block the number or add a contact. createAndAttachView takes the caller's identity from
 * static fields of PhoneCallStateRecorder, or from CallLogAdapter when the window is opened from
 * the call log. It then queries DataBaseHolder for status, time and block state, wires every
 * listener and starts a countdown that closes the window. Broadcasts tagged "oblerex.update" later
 * run one of the UpdateButton overloads to refresh the status line and the progress button. Each
 * action that leaves the window cancels the countdown before calling closeAll, and every dialog is
 * given the TYPE_SYSTEM_ALERT window type because it is shown from a service rather than from an
 * activity.
 */
package oblerex.callescape.oncall;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

import oblerex.callescape.MainActivity;
import oblerex.callescape.R;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.receiver.PhoneCallStateRecorder;
import oblerex.callescape.sms.SendSMS;
import oblerex.callescape.splash.WaitActivitySMS;
import oblerex.callescape.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mehdi.sakout.fancybuttons.FancyButton;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * The layout, identity and block state are all set up in createAndAttachView. The dialogs and
 * helper methods below read those fields, so they only work once a view has been created.
 */
public class MultiWindow extends StandOutWindow {
    public int width;
    public int height;
    AlertDialog alertDialog;
    private Context context;
    /**
     * The caller's identity as shown in the window. A null name means no contact matched, so
     * blocking goes through the number-only table; an empty name is only shown as unknown.
     */
    private String contactid = "", rawid = "", num = "", name = "";
    /**
     * Set from CallLogAdapter.lastDurationInMs only when the window is opened from the call log;
     * otherwise it stays at -1.
     */
    private long logTime = -1;
    TextView status;
    CircularProgressButton check;
    List<String> allnumber;
    /**
     * Number of hours chosen in changeBlock, kept as a string: "1", "4", "8", "24" or "168", and
     * "-1" for the always option, which is also the starting value.
     */
    String choise = "-1";
    /**
     * True when this window was opened from the call log. The note button copies it into
     * CallLogAdapter.isfromLogcallforNote before NoteTaker is shown.
     */
    public boolean isfromLogcall_forpermission = false;
    public SendSMS sendSMS;
    CountDownTimer countDownTimer;
    FrameLayout frameLayout;
    DataBaseHolder dataBaseHolder;
    /**
     * Current block state. It picks the red or blue block icon and decides whether the block
     * button opens the duration dialog or unblocks at once.
     */
    boolean isblocked;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the most recently created instance in a static field, assigned in createAndAttachView.
     */
    public static MultiWindow multiWindow;
    /**
     * Cleared when the window comes from the call log, which stops the auto-close countdown from
     * starting.
     */
    boolean iscountdownstart = true;
    LinearLayout countdownlayout;
    FancyButton block;
    Bundle extras;
    SharedPreferences prefs;
    CircleImageView im_language;
    TextView username,countdown;

    @Override
    public String getAppName() {
        return "MultiWindow";
    }

    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_add;
    }

    @Override
    public void createAndAttachView(final int id, FrameLayout frame) {
        // create a new layout from body.xml

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        assert inflater != null;

        // Inflating with attachToRoot set to true puts the body layout directly into the frame
        // that StandOut supplies for this window id.
        View view = inflater.inflate(R.layout.body, frame, true);

        context=this;
        multiWindow=this;
        sendSMS = new SendSMS();
        dataBaseHolder = new DataBaseHolder();
        // The analytics instance must exist before the select_content event below is logged, and
        // that event is logged on every view creation.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Registered on every view creation and unregistered in onDestroy. Status updates arrive
        // as "oblerex.update" with a "status" extra.
        registerReceiver(broadcastReceiver,new IntentFilter("oblerex.update"));

        Bundle params = new Bundle();
        params.putString("item_id", "MultiWindow");
        params.putString("item_name", "MultiWindow");
        params.putString("content_type", "image");
        params.putString("value", "MultiWindow");
        mFirebaseAnalytics.logEvent("select_content", params);


        // By default the caller comes from the static fields that PhoneCallStateRecorder filled
        // during the last call.
        contactid=PhoneCallStateRecorder.contactid;
        rawid=PhoneCallStateRecorder.rawid;
        num=PhoneCallStateRecorder.numero;
        name=PhoneCallStateRecorder.name;


        // The blocked lookup depends on whether a contact name is known. With a name it looks up
        // the contact and raw ids; without one it looks up the bare number.
        if(name!=null){
            isblocked=dataBaseHolder.queryblocked(context,contactid,rawid);

        }else{
            isblocked=dataBaseHolder.queryBlock(context,num);
        }

        // When opened from the call log, the adapter's entry replaces the recorder's data,
        // including the blocked state found above. The flag is reset here so the next window falls
        // back to the recorder again.
        if (CallLogAdapter.isfromLogcall) {

            contactid=CallLogAdapter.contactid;
            rawid=CallLogAdapter.rawid;
            num=CallLogAdapter.numero;
            name=CallLogAdapter.name;
            logTime = CallLogAdapter.lastDurationInMs;
            CallLogAdapter.isfromLogcall=false;
            isblocked=CallLogAdapter.isblockedpass;
            isfromLogcall_forpermission=true;
            iscountdownstart=false;

        }


        // Status and time are read only after the identity is settled, so they belong to the
        // call-log entry whenever the window was opened from there.
        String thestatus = dataBaseHolder.queryStatus(context,contactid,rawid);
        long thetime = dataBaseHolder.queryTime(context, contactid, rawid);
        String timeago = "";


        ImageView close = view.findViewById(R.id.close);
        check=view.findViewById(R.id.check);
        status=view.findViewById(R.id.status);
        username=view.findViewById(R.id.name);

        im_language=view.findViewById(R.id.im_languagestatus);
        FancyButton call=view.findViewById(R.id.call);
        FancyButton callother=view.findViewById(R.id.callother);
        FancyButton sms=view.findViewById(R.id.sms);
        FancyButton note=view.findViewById(R.id.note);
        block=view.findViewById(R.id.block);
        countdownlayout=view.findViewById(R.id.countdownlayout);
        FancyButton addcontact=view.findViewById(R.id.addcontact);
        FancyButton emptysms=view.findViewById(R.id.emptysms);
        FancyButton smsto=view.findViewById(R.id.smsto);
        FancyButton cancel=view.findViewById(R.id.cancel);

        LinearLayout sendsms=view.findViewById(R.id.sendsms);
        LinearLayout normalview=view.findViewById(R.id.normalview);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The icon has to match the initial block state, because the block listener switches icons
        // only after a toggle.
        if (isblocked) {
            block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
        } else {
            block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
        }




        // Hidden at first; it is shown further down only when the name is null or empty.
        addcontact.setVisibility(View.GONE);


        // Each action button follows the same steps: perform the action, cancel the countdown so
        // its onFinish cannot fire later, then close every MultiWindow window.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callNumber(num);
                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                closeAll(context,MultiWindow.class);
            }
        });


        // Shows the send-or-compose choice dialog and then closes the overlay straight away.
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendsmschoice();

                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                closeAll(context,MultiWindow.class);

            }
        });

        // Switches back from the send-SMS panel to the normal panel without closing the window or
        // touching the countdown.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                normalview.setVisibility(View.VISIBLE);
                sendsms.setVisibility(View.GONE);



            }
        });


        // Opens the messaging app with the caller's number as the recipient and an empty body.
        emptysms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendSms(num);
                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                closeAll(context,MultiWindow.class);

            }
        });

        // Opens the messaging app with no recipient and the caller's name and number as the
        // message body (see sendSmsto).
        smsto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendSmsto(num, name);

                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                closeAll(context,MultiWindow.class);

            }
        });


        // Tells CallLogAdapter and PhoneCallStateRecorder that the note comes from this window,
        // and from the call log when that applies, before showing NoteTaker with the default id.
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CallLogAdapter.isfromLogcallforNote = isfromLogcall_forpermission;
                PhoneCallStateRecorder.isnoteopenfrommulti = true;
                show(context, NoteTaker.class, StandOutWindow.DEFAULT_ID);
                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                closeAll(context,MultiWindow.class);

            }
        });

        addcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addcontact(num);

                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                closeAll(context,MultiWindow.class);

            }
        });



        TextView numerotel=view.findViewById(R.id.tv_language);
        // Kept in a field so that the countdown's onTick can update it.
        countdown=view.findViewById(R.id.id);

        numerotel.setText(num);
        String unknwon=context.getResources().getString(R.string.unknow);

        // A null name and an empty name both show the localized unknown text and reveal the
        // add-contact button; any other name is shown as it is.
        if(name!=null){
             if(name.equals("")){
                username.setText(unknwon);
                 addcontact.setVisibility(View.VISIBLE);
             }else{
                 username.setText(name);
             }

        }else{
            username.setText(unknwon);
            addcontact.setVisibility(View.VISIBLE);

        }


        // A stored time of 0 means there is no time, so timeago stays empty and the status text
        // ends in a trailing space.
        if (thetime != 0) {
            timeago = Util.getTimeAgo(thetime,context);
        }

        String newstatus;
        String mysms=context.getResources().getString(R.string.SMS);

        // Delivered and offline are matched against localized strings and prefixed with the
        // localized SMS label, for example "SMS: <delivered> <time ago>" in green. Incoming,
        // Outgoing and Missed are matched against fixed English values. Any other status is shown
        // unchanged on grey.
        if (thestatus.compareTo(context.getResources().getString(R.string.delivered)) == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
          newstatus=mysms+": "+thestatus +" "+timeago;

        }else if(thestatus.compareTo(context.getResources().getString(R.string.offline)) == 0){
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_red));
            newstatus=mysms+": "+thestatus +" "+timeago;

        } else if (thestatus.compareTo("Incoming") == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_blue));
            String st= context.getResources().getString(R.string.recieved);
           newstatus=st+" "+timeago;

        } else if (thestatus.compareTo("Outgoing") == 0) {

        // The stored duration is read only when CallLogAdapter raised its outgoing-call flag, and
        // that flag is cleared once read. A duration of "0" gives orange; any other value, or no
        // value, gives green.
        String callduration=null;
            if(CallLogAdapter.isfromLogcallforoutgoingcall){
                callduration=dataBaseHolder.queryCallDuration(context,contactid,rawid);
                CallLogAdapter.isfromLogcallforoutgoingcall=false;
            }

            if(callduration!=null) {
                if (callduration.equals("0")) {
                    im_language.setBackgroundColor(context.getResources().getColor(R.color.priamry_orange));
                } else {
                    im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
                }
            }else{
                im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
            }

            String st= context.getResources().getString(R.string.called);
            newstatus=st+" "+timeago;
        } else if (thestatus.compareTo("Missed") == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_red));
            String st= context.getResources().getString(R.string.missed);
            newstatus=st+" "+timeago;

        }else{
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_grey));
            newstatus=thestatus;
        }



        status.setText(newstatus);


        // Besides closing the window, the countdown is cancelled so its onFinish does not call
        // closeAll a second time.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Stop the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                closeAll(context,MultiWindow.class);
            }
        });



        // Puts the button into indeterminate progress at 50 and sends only when SEND_SMS is
        // granted. Without it, checkPermissions opens WaitActivitySMS and hides this window. A
        // null contactid selects the number-only send overload. The result comes back later as an
        // "oblerex.update" broadcast.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                check.setIndeterminateProgressMode(true); // turn on indeterminate progress
                check.setProgress(50);

                if(checkPermissions(context, num, contactid, rawid,name)){

                    if(contactid!=null){

                        sendSMS.send(context,num,contactid, rawid,name);
                    }else{
                        sendSMS.send(context,num);

                    }

                }

            }
        });

        // Initial progress state: notsent shows the error state (-1) for 3 s and then returns to
        // idle (0). Sent stays at 100 here, while the UpdateButton overloads reset it to 0 after 3
        // s.
        if (thestatus.compareTo(context.getResources().getString(R.string.notsent)) == 0) {

            check.setProgress(-1);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    check.setProgress(0);


                }
            }, 3000);
        }else if(thestatus.compareTo(context.getResources().getString(R.string.sent)) == 0){
            check.setProgress(100);

        }

        // When not blocked, the duration dialog in changeBlock decides the block. When blocked, an
        // unblock record is written at once: the number-only table with false and "0" if the name
        // is null, otherwise the contact table with "0".
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isblocked) {
                    changeBlock();
                } else {
                    if(name==null) {
                        dataBaseHolder.insertBlock(context, "", "", num, false, "0");
                        block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
                        isblocked = false;
                    }else{
                        dataBaseHolder.insertblocked(context, contactid, rawid, num,"0");
                        block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
                        isblocked = false;
                    }

                }

            }
        });

        // Only for outgoing calls with both ids known. After 2 s the code reads the newest
        // call-log row. If that read succeeds and the recorder's outgoing duration is "0", it
        // collects the contact's other numbers and shows the call-other button when there are any.
        if(PhoneCallStateRecorder.state!=null) {
            if (PhoneCallStateRecorder.state.equals("Outgoing") && contactid!=null && rawid!=null) {

                MainActivity.isCallFromLogs = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        String[] callloginfo = InsertCallduration(context);

                        if (callloginfo != null) {
                            String callduration = PhoneCallStateRecorder.OutgoingCallDuration;
                            if (callduration != null) {
                                if (callduration.equals("0")) {
                                    allnumber = sreachforOthercontact(context, contactid, rawid);
                                    if (allnumber != null && allnumber.size() > 0) {
                                        callother.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }
                }, 2000);

            }

            // The listener is attached whenever a call state exists, but it does nothing until the
            // delayed lookup above has filled allnumber.
            callother.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (allnumber != null) {
                        callnumberchoice(allnumber);

                    }
                }
            });
        }



        // The list_time preference holds milliseconds as a string, with a default of "10000",
        // which is 10 s. A value of 0 disables the countdown. Long.parseLong throws on a
        // non-numeric value.
        String list_time_s= prefs.getString("list_time", "10000");
        long listTime=Long.parseLong(list_time_s);


        if(listTime!=0& iscountdownstart) {

            countdownlayout.setVisibility(View.VISIBLE);
            // Ticks come once per second, and the text is the whole seconds left, truncated. For
            // example, 9980 ms remaining shows "9".
            countDownTimer = new CountDownTimer(listTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Update the countdown text
                    String second = ""+millisUntilFinished/1000;
                    countdown.setText(second);
                }

                @Override
                public void onFinish() {
                    // Close the window when the countdown finishes
                    closeAll(context,MultiWindow.class);


                }
            };
            countDownTimer.start();

        }else{

            countdownlayout.setVisibility(View.GONE);
        }

        // Tapping the countdown stops the auto-close and hides the counter, so the window stays
        // open until the user acts. It has no effect when no timer was created.
        countdownlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countdownlayout.setVisibility(View.GONE);
                }
            }
        });


    }



    /**
     * Any key event cancels the countdown and closes every MultiWindow window.
     */
    @Override
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        // Stop the countdown timer when the user presses a key
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Close the window
        closeAll(context,MultiWindow.class);
        return false;

    }



    @Override
    public boolean onFocusChange(int id, Window window, boolean focus) {
        return false;
    }

    /**
     * Width is taken as the shorter screen side and height as the longer one, so the size is the
     * same in either orientation. For example, 1920x1080 gives width 1080 and height 1920, so the
     * content width is 1040, x is (1080-1040)/2 = 20 and y is (1920-520)/2 = 700.
     */
    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int fwidth = metrics.widthPixels;
        int fheigh = metrics.heightPixels;
        if (fwidth < fheigh) {
            width = fwidth;
            height = fheigh;
        } else {
            width = fheigh;
            height = fwidth;
        }

        int offset=40;
        int contentWidth = width - offset;
        int contentheigth = 520;

                // Descripe the layout (for WindowManager)
        StandOutWindow.StandOutLayoutParams mParams = new StandOutWindow.StandOutLayoutParams(id);
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Dims everything behind the window to 0.8 and asks for outside-touch events. The two
        // StandOut flags turn off window focus and allow the window to be hidden.
        mParams.flags = mParams.FLAG_WATCH_OUTSIDE_TOUCH | mParams.FLAG_DIM_BEHIND | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
        mParams.dimAmount = 0.8f;
        mParams.setFocusFlag(false);
        mParams.width = contentWidth;
        mParams.height = StandOutWindow.StandOutLayoutParams.WRAP_CONTENT;
        mParams.x = (width - contentWidth)/2;
        mParams.y = (height - contentheigth)/2;
        // These parameters are set on the window directly. The object returned at the end
        // separately gives StandOut a centred contentWidth by 520 box.
        window.setLayoutParams(mParams);

        // Any touch that reaches this listener cancels the countdown and closes the window.
        window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stop the countdown timer when the user touches the window
                if (countDownTimer != null) {

                    countDownTimer.cancel();
                }
                // Close the window
                closeAll(context,MultiWindow.class);
                return false;
            }
        });

        return new StandOutWindow.StandOutLayoutParams(id, contentWidth, contentheigth,
                StandOutWindow.StandOutLayoutParams.CENTER, StandOutWindow.StandOutLayoutParams.CENTER);
    }


    /**
     * The persistent notification opens a new window under a fresh unique id, while the hidden
     * notification brings back the same id.
     */
    @Override
    public String getPersistentNotificationTitle(int id) {
        return getAppName() + " Running";
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to add a new " + getAppName();
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        return StandOutWindow.getShowIntent(this, getClass(), getUniqueId());
    }

    @Override
    public int getHiddenIcon() {
        return android.R.drawable.ic_menu_info_details;
    }

    @Override
    public String getHiddenNotificationTitle(int id) {
        return getAppName() + " Hidden";
    }

    @Override
    public String getHiddenNotificationMessage(int id) {
        return "Click to restore #" + id;
    }

    @Override
    public Intent getHiddenNotificationIntent(int id) {
        return StandOutWindow.getShowIntent(this, getClass(), id);
    }

    /**
     * Builds the notification with the legacy constructor, using a one-line "title: message"
     * ticker. The intent is wrapped with PendingIntent.getService because the show intent is
     * handled by this service, not by an activity.
     */
    @Override
    public Notification getHiddenNotification(int id) {
        int icon = getHiddenIcon();
        long when = System.currentTimeMillis();
        String contentTitle = getHiddenNotificationTitle(id);
        String contentText = getHiddenNotificationMessage(id);

        String shortText = String.format("%s: %s", contentTitle, contentText);
        Intent notificationIntent = getHiddenNotificationIntent(id);
        PendingIntent contentIntent = null;
        if (notificationIntent != null)
            contentIntent = PendingIntent.getService(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(icon, shortText, when);
        // A tap on the notification restores the hidden window.
        notification.contentIntent = contentIntent;
        return notification;
    }

    /**
     * Only ids that already exist, meaning windows being restored, slide in from the left; a new
     * window uses the default animation.
     */
    @Override
    public Animation getShowAnimation(int id) {
        if (isExistingId(id))
            return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        else
            return super.getShowAnimation(id);
    }

    @Override
    public Animation getHideAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
    }


    public void  onBackPressed() {
        // Shows a toast when the Back Button is pressed.
        Toast.makeText(context,"Back button You Clicked ", Toast.LENGTH_LONG).show();
    }



    /**
     * Reads the stored status for the current caller again. Unlike the status code in
     * createAndAttachView, it has no SMS prefix and no call-state colours. Both sent and notsent
     * return the button to 0 after 3 s.
     */
    public void UpdateButton(){
        String thestatus = dataBaseHolder.queryStatus(context,contactid,rawid);
        long thetime = dataBaseHolder.queryTime(context, contactid, rawid);
        String timeago = "";

        if (thetime != 0) {
            timeago = Util.getTimeAgo(thetime,context);
        }

        String newstatus;

        if (thestatus.compareTo(context.getResources().getString(R.string.delivered)) == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
            newstatus=thestatus +" "+timeago;

        }else if(thestatus.compareTo(context.getResources().getString(R.string.offline)) == 0){
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_red));
            newstatus=thestatus +" "+timeago;

        }else{
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_grey));
            newstatus=thestatus;
        }


        status.setText(newstatus);


        if (thestatus.compareTo(context.getResources().getString(R.string.notsent)) == 0) {

            check.setProgress(-1);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    check.setProgress(0);

                }
            }, 3000);
        }else if(thestatus.compareTo(context.getResources().getString(R.string.sent)) == 0){
            check.setProgress(100);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    check.setProgress(0);

                }
            }, 3000);

        }
    }



    /**
     * Uses the status string carried by the broadcast instead of the database. The time is taken
     * as now, so thetime is never 0 and timeago always describes the current moment. The colour
     * and text mapping is the same as in createAndAttachView.
     */
    public void UpdateButton(String thestatus){
         long thetime = System.currentTimeMillis();
        String timeago = "";

        if (thetime != 0) {
            timeago = Util.getTimeAgo(thetime,context);
        }

        String newstatus;
        String mysms=context.getResources().getString(R.string.SMS);

        if (thestatus.compareTo(context.getResources().getString(R.string.delivered)) == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
            newstatus=mysms+": "+thestatus +" "+timeago;

        }else if(thestatus.compareTo(context.getResources().getString(R.string.offline)) == 0){
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_red));
            newstatus=mysms+": "+thestatus +" "+timeago;

        } else if (thestatus.compareTo("Incoming") == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_blue));
            String st= context.getResources().getString(R.string.recieved);
            newstatus=st+" "+timeago;

        } else if (thestatus.compareTo("Outgoing") == 0) {

            String callduration=null;
            if(CallLogAdapter.isfromLogcallforoutgoingcall){
                callduration=dataBaseHolder.queryCallDuration(context,contactid,rawid);
                CallLogAdapter.isfromLogcallforoutgoingcall=false;
            }

            if(callduration!=null) {
                if (callduration.equals("0")) {
                    im_language.setBackgroundColor(context.getResources().getColor(R.color.priamry_orange));
                } else {
                    im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
                }
            }else{
                im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
            }

            String st= context.getResources().getString(R.string.called);
            newstatus=st+" "+timeago;
        } else if (thestatus.compareTo("Missed") == 0) {
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_red));
            String st= context.getResources().getString(R.string.missed);
            newstatus=st+" "+timeago;

        }else{
            im_language.setBackgroundColor(context.getResources().getColor(R.color.primary_grey));
            newstatus=thestatus;
        }


        status.setText(newstatus);


        if (thestatus.compareTo(context.getResources().getString(R.string.notsent)) == 0) {

            check.setProgress(-1);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    check.setProgress(0);

                }
            }, 3000);
        }else if(thestatus.compareTo(context.getResources().getString(R.string.sent)) == 0){
            check.setProgress(100);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    check.setProgress(0);

                }
            }, 3000);

        }

    }

    /**
     * A "no" status means the new value must be read from the database; any other string is shown
     * as it is. A broadcast with no extras or no status is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras=intent.getExtras();
            if(extras!=null){

            String mystatus=extras.getString("status");
            if(mystatus!=null){

                if(mystatus.equals("no")){

                    UpdateButton();

                }else{
                    UpdateButton(mystatus);

                }
            }
            }
        }
    };

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE. Without that permission nothing
     * happens, and any exception thrown while starting the dialer is swallowed.
     */
    public void callNumber(String number) {
        String uri = "tel:" + number;

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        int hasCallPhonePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {

            try {
                startActivity(intent);
            } catch (Exception e) {
            }

        }

    }



    /**
     * An "sms:" URI carrying the number opens the messaging app with that number as the recipient.
     */
    public void sendSms(String number) {
        String uri = "sms:" + number;


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);


    }

    /**
     * Puts the contact details into the message body so they can be forwarded. For example, a name
     * of "A" and number "123" give the body "A 123", while a null or empty name gives just "123".
     */
    public void sendSmsto(String number, String name) {
        String uri = "sms:";
        String number_name = number;


        if (name != null) {

            if (name.equals("")) {
                number_name = number;
            } else {
                number_name = name + " " + number;
            }
        } else {
            number_name = number;
        }


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        intent.putExtra("sms_body", number_name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);



    }

    /**
     * ACTION_INSERT_OR_EDIT lets the user pick a new or an existing contact, with the number
     * already filled in.
     */
    public void addcontact(String num) {

        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, num);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    /**
     * Maps the six options in order to hours: 1, 4, 8, 24, 168, and -1 for always. Tapping an item
     * writes the block, turns the icon red and dismisses the dialog in one step, with no
     * confirmation. For example, item 3 stores "24".
     */
    public void changeBlock() {
        final String items[];
        items = new String[]{context.getResources().getString(R.string.onehour), context.getResources().getString(R.string.fourhour), context.getResources().getString(R.string.eighthour),
                context.getResources().getString(R.string.tfhour), context.getResources().getString(R.string.week), context.getResources().getString(R.string.always)};

        int checkedItem = -1;


        alertDialog = new AlertDialog.Builder(this)
                .setTitle(context.getResources().getString(R.string.timeblock))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                choise = "1";
                                break;
                            case 1:
                                choise = "4";
                                break;
                            case 2:
                                choise = "8";
                                break;
                            case 3:
                                choise = "24";
                                break;
                            case 4:
                                choise = "168";
                                break;
                            case 5:
                                choise = "-1";
                                break;
                        }


                        if (name == null) {
                            dataBaseHolder.insertBlock(context, "", "", num, true, choise);
                            block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
                            isblocked = true;
                        } else {
                            dataBaseHolder.insertblocked(context, contactid, rawid, num, choise);
                            block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
                            isblocked = true;
                        }

                        alertDialog.dismiss();
                    }
                }).create();

        // TYPE_SYSTEM_ALERT lets the dialog appear on top from a service. A failure while setting
        // the type is swallowed and the dialog is shown anyway.
        try {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } catch (Exception e) {
        }

        alertDialog.show();
    }





    /**
     * The third option only dismisses the dialog. The alertDialog field is shared by all three
     * dialogs, so each one dismisses whichever dialog was created last.
     */
    public void sendsmschoice() {
        final String items[];
        items= new String[]{context.getResources().getString(R.string.sendsms), context.getResources().getString(R.string.sendsmsto), context.getResources().getString(R.string.cancel)};
        int checkedItem = -1;


        alertDialog = new AlertDialog.Builder(this)
                .setTitle(context.getResources().getString(R.string.smsoption))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                sendSms(num);
                               break;
                            case 1:
                                sendSmsto(num,name);
                               break;
                            case 2:
                            break;
                        }
                        alertDialog.dismiss();
                    }
                }).create();

        try {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } catch (Exception e) {
        }

        alertDialog.show();
    }


    /**
     * Returns the contact's other phone numbers. Each number is reduced to its digits, so "+1
     * 555-0100" and "15550100" count as one. The row whose Phone._ID equals rawid is left out, but
     * its digits are still recorded, so a later copy of that same number in another format is
     * skipped too. rawid must be non-null; the only caller checks this.
     */
    public List<String> sreachforOthercontact(Context context, String contactid, String rawid) {

        final Cursor phones = context.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactid}, null);

        final List<String> numbers = new ArrayList<>();

        //avoid duplicate numbers if they are same but in different format;
        Set<String> lastnum = new HashSet<>();

        if (phones != null) {
            while (phones.moveToNext()) {
                String thisnum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (lastnum.contains(thisnum.replaceAll("[^0-9]", ""))) {
                } else {
                    lastnum.add(thisnum.replaceAll("[^0-9]", ""));

                    String raw_id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    if (rawid.equals(raw_id)) {

                    } else {

                        numbers.add(thisnum);
                    }


                }

            }
            phones.close();
        }
        return numbers;
    }

    /**
     * Reads the newest call-log row by adding "limit 1" to the sort order and returns its id and
     * duration. It returns null without READ_CALL_LOG or when the query throws. If the query
     * returns no rows, the result is an array holding two nulls.
     */
    public String[] InsertCallduration(Context context) {
        String[] callloginfo = null;
        int hasReadCallLogPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (hasReadCallLogPermission == PackageManager.PERMISSION_GRANTED) {
            try {
                Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC limit 1;");
                if (cursor != null) {
                    int id = cursor.getColumnIndex(CallLog.Calls._ID);
                    int duration_id = cursor.getColumnIndex(CallLog.Calls.DURATION);

                    callloginfo = new String[2];
                    while (cursor.moveToNext()) {
                        callloginfo[0] = cursor.getString(id);
                        callloginfo[1] = cursor.getString(duration_id);

                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }

        return callloginfo;
    }

    /**
     * Copies the numbers into an array for the dialog, and the title appends the contact name.
     * Picking a number dials it, dismisses the dialog and closes the overlay.
     */
    public void callnumberchoice(final List<String> allnumber) {
        final String items[];
        items=new String[allnumber.size()];

        for(int i=0;i<allnumber.size();i++){
            items[i]=allnumber.get(i);
        }
        int checkedItem = -1;

        String title=context.getResources().getString(R.string.callothernumber)+" "+name;
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        callNumber(items[item]);
                        alertDialog.dismiss();
                        // Stop the countdown timer
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        closeAll(context,MultiWindow.class);

                    }
                }).create();

        try {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } catch (Exception e) {
        }

        alertDialog.show();
    }


    /**
     * Returns true only when SEND_SMS is granted. When it is not, it first launches the
     * permission-waiting activity as a side effect.
     */
    private boolean checkPermissions(Context context,String num, String contactid, String rawid,String name) {

        int permissionState1 = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        if (permissionState1 != PackageManager.PERMISSION_GRANTED) {


           startactivity(num,contactid,rawid,name);

            return false;

        }else {
            return true;
        }

    }



    /**
     * Passes the caller's identity to WaitActivitySMS as extras and hides, rather than closes, the
     * default window so that it can be restored.
     */
    public void startactivity(String num,String contactid,String rawid,String name) {

        Intent intent = new Intent(this, WaitActivitySMS.class);
        intent.putExtra("NUM",num);
        intent.putExtra("CONTACTID",contactid);
        intent.putExtra("RAWID",rawid);
        intent.putExtra("NAME",name);
        // started from a service, so it needs its own task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        hide(StandOutWindow.DEFAULT_ID);



    }




    /**
     * Uses the same send branching as the check button: the full contact overload when contactid
     * is non-null, otherwise the number-only overload.
     */
    public void SendWaiting(String num,String contactid,String rawid,String name) {

        if(contactid!=null){

            sendSMS.send(context,num,contactid, rawid,name);
        }else{
            sendSMS.send(context,num);

        }

    }

    /**
     * Pairs with the registerReceiver call in createAndAttachView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the receiver to prevent memory leaks
        unregisterReceiver(broadcastReceiver);
    }

}
