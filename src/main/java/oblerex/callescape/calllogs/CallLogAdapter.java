/*
 * Shows call log entries in a RecyclerView as cards that can be swiped and expanded, and acts on
 * them. onBindViewHolder fills each row from a LogCollection: the call type sets the corner label
 * and avatar colour, and a missed call adds its stored ring time and mode from DataBaseHolder.
 * Swiping a row right past half of MainActivity.mywidth places a call, and a tap expands one row
 * at a time. The expanded row loads its contact ids and block state into static fields, which the
 * block and SMS handlers read. filter narrows the shown list using an unfiltered copy that
 * updateAdapter refreshes.
 */
package oblerex.callescape.calllogs;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.czy1121.view.CornerLabelView;

import de.hdodenhof.circleimageview.CircleImageView;

import oblerex.callescape.MainActivity;
import oblerex.callescape.R;
import oblerex.callescape.db.CalllogRealm;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.util.CardViewTouchThief;
import oblerex.callescape.util.Interfaces;
import oblerex.callescape.util.LinearLayoutThief;
import oblerex.callescape.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import wei.mark.standout.StandOutWindow;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag for the contact lookups in getContactInfromation.
     */
    private static final String TAG = "AudioFilesAdapter";


    private static final int MENU_ITEM_VIEW_TYPE = 0;


    /**
     * getItemViewType returns this for positions 3, 14, 25 and so on. onCreateViewHolder inflates
     * the same row layout for either type.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    static public Interfaces.linearClick mylister;
    /**
     * Contact details of the row last bound while expanded, or last opened by info. Being static,
     * they are shared by every adapter instance and read by the SMS and block handlers.
     */
    static public String name = "";
    static public String numero = "";
    static public String contactid = "";
    static public String rawid = "";
    /**
     * Flags that the info button sets before it opens the floating window.
     */
    static public boolean isfromLogcall = false;
    static public boolean isfromLogcallforoutgoingcall = false;
    static public boolean isfromLogcallforNote = false;
    /**
     * Static copy of isblocked, set on each bind and when info is pressed.
     */
    static public boolean isblockedpass = false;
    /**
     * The row whose block button last opened changeBlock; the dialog's click handler reads it.
     */
    LogCollection list_obj;
    /**
     * Hours chosen for the latest block, as a string; "-1" means always.
     */
    private String choise = "-1";
    /**
     * Adapter position of the single expanded row, or -1 when no row is expanded.
     */
    private int mExpandedPosition = -1;
    private Context context;
    /**
     * The shown list. It is the caller's own list object, so filter changes that list in place.
     */
    private ArrayList<Object> myDataset;
    DataBaseHolder dataBaseHolder;
    /**
     * Last measured card height plus 16, used to size the swipe background.
     */
    private int cardHeight;
    RecyclerView recyclerView;
    Activity activity;
    String[] contactinformation;
    /**
     * Block state of the expanded row's number or contact. It is one field for the whole adapter,
     * updated by binding and by the block actions.
     */
    boolean isblocked;
    private ViewHolder viewHolder;
    /**
     * Unfiltered copy of the entries, which filter searches.
     */
    private ArrayList<Object> arraylist;
    /**
     * Duration in ms of the row bound most recently.
     */
    public static long lastDurationInMs = -1;
    private CallLog callLog;
    private CallLogs calllogs;
    /**
     * Keeps viewList itself as the shown list and copies it as the full list for filter.
     */
    public CallLogAdapter(Context context, Activity activity, int viewResourceId, ArrayList<Object> viewList, DataBaseHolder dataBaseHolder, RecyclerView recyclerView, CallLogs calllogs) {
        this.context = context;
        myDataset = viewList;
        arraylist = new ArrayList<>();
        this.dataBaseHolder = dataBaseHolder;
        arraylist.addAll(viewList);
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.calllogs=calllogs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = null;


        // Every view type gets the same calllog_item layout. attachToRoot is false because the
        // RecyclerView attaches the row itself.
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calllog_item, viewGroup, false);


        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The row's own entry: the listeners below act on it, whatever row is bound after.
        final LogCollection list_obj = (LogCollection) myDataset.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // call_date_st must parse as a long, or Long.valueOf throws. The duration below falls back
        // to 0 instead.
        long calldate = Long.valueOf(list_obj.call_date_st);
        String status = Util.getTimeAgo2(calldate, context);
        long timecall = 0;
        try {
            timecall = Long.parseLong(list_obj.call_duration);
        } catch (Exception ignored) {

        }

        // The duration text is in seconds; for example, "75" becomes 75000 ms.
        long callduressinms = timecall * 1000;
        lastDurationInMs = callduressinms;
        int color = 0;
        String time = Util.formateMilliSeccond(callduressinms);
        // The call type picks the label corner and the colour. Outgoing is orange at zero duration
        // and green otherwise, incoming is blue, missed is red, and anything else is grey. The
        // fill colours have 0x33 alpha, about 20% opacity.
        if (list_obj.call_type.equals("Outgoing")) {
            viewHolder.mClv.top();
            if (callduressinms == 0) {
                viewHolder.mClv.setFillColor(0x33FF9800);
                color = context.getResources().getColor(R.color.priamry_orange);
            } else {
                viewHolder.mClv.setFillColor(0x338BC34A);
                color = context.getResources().getColor(R.color.primary_green);
            }

        } else if (list_obj.call_type.equals("Incomming")) {
            viewHolder.mClv.bottom();
            viewHolder.mClv.setFillColor(0x333F51B5);
            color = context.getResources().getColor(R.color.primary_blue);
        } else if (list_obj.call_type.equals("Missed")) {
            viewHolder.mClv.bottom();
            viewHolder.mClv.setFillColor(0x33F44336);
            color = context.getResources().getColor(R.color.primary_red);
            // A missed call shows no duration, but if the stored record exists, its timestamp and
            // ring mode are shown instead.
            time = "";
            // queryCallLog looks up the entry by call_id; a null result keeps the empty text.
            CalllogRealm item = dataBaseHolder.queryCallLog(context, list_obj.call_id);
            if (item != null) {
                long timeofthecall = item.getTimestampcall();
                String timeisRing = this.RingType(item.getRing());
                time = (Util.formateMilliSeccond(timeofthecall)) + " " + timeisRing;

            }


        } else {
            viewHolder.mClv.bottom();
            viewHolder.mClv.setFillColor(0x33D3D3D3);
            color = context.getResources().getColor(R.color.primary_grey);
            time = "";
        }
        viewHolder.tv_type.setText(status);
        viewHolder.tv_duration.setText(time);
        // Only the row at mExpandedPosition shows its detail panel, and its activated state
        // matches.
        final boolean isExpanded = position == mExpandedPosition;
        viewHolder.detail.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        viewHolder.itemView.setActivated(isExpanded);

        // Full swipe distance. Releasing past half of it finishes the swipe and places the call.
        final float mTouchSlop = MainActivity.mywidth;
        final String num = list_obj.phone_no;
        // Offsets are measured from LinearLayoutThief.mLastX. Move events widen the slide layout
        // to the finger's offset, and release animates it either to the full width or back to
        // zero.
        viewHolder.linearLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float endup = event.getX();
                        // The distance is taken as an absolute value.
                        float endDelta = Math.abs(endup - LinearLayoutThief.mLastX);
                        // Lets the RecyclerView intercept touches again, undoing the request made
                        // when the swipe began.
                        viewHolder.linearLayout2.requestDisallowInterceptTouchEvent(false);

                        // For example, with mywidth 1080, a release 600 px from the start animates
                        // from 600 to 1080 and then calls, while a release at 400 px animates back
                        // to 0.
                        if (endDelta > mTouchSlop / 2) {
                            ValueAnimator va = ValueAnimator.ofFloat(endDelta, mTouchSlop);
                            va.setInterpolator(new AccelerateDecelerateInterpolator());
                            va.setDuration(500);
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    viewHolder.linearLayout.requestLayout();
                                    // requestLayout and the new width run on every animation tick,
                                    // so the slide panel follows the animated value.
                                    viewHolder.linearLayout.getLayoutParams().width = (int) value;
                                }
                            });

                            va.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    // Only a finished swipe places the call. Both endings show the
                                    // card again and hide the swipe background.
                                    CallIntent(context, num);
                                    viewHolder.cardView.setVisibility(View.VISIBLE);
                                    viewHolder.relativeLayout.setVisibility(View.GONE);


                                }
                            });

                            va.start();

                        } else {
                            ValueAnimator vas = ValueAnimator.ofFloat(endDelta, 0);
                            vas.setInterpolator(new AccelerateDecelerateInterpolator());
                            vas.setDuration(500);
                            vas.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    viewHolder.linearLayout.requestLayout();
                                    viewHolder.linearLayout.getLayoutParams().width = (int) value;
                                }
                            });

                            vas.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    viewHolder.cardView.setVisibility(View.VISIBLE);
                                    viewHolder.relativeLayout.setVisibility(View.GONE);

                                }
                            });

                            vas.start();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float xDelta = x - LinearLayoutThief.mLastX;


                        // A swipe starts only after more than 5 px to the right, and never on the
                        // expanded row. It hides the card, shows the background and stops the
                        // parent from scrolling.
                        if (xDelta > 5 && mExpandedPosition != position) {
                            viewHolder.linearLayout2.requestDisallowInterceptTouchEvent(true);
                            viewHolder.cardView.setVisibility(View.GONE);
                            viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                            LinearLayoutThief.mStartX = x;
                            viewHolder.linearLayout.requestLayout();
                            viewHolder.linearLayout.getLayoutParams().width = (int) xDelta;

                        }


                        break;

                }

                return true;
            }
        });
        // A tap collapses any other expanded row and toggles this one. Each notifyItemChanged
        // rebinds that row, which shows or hides its detail.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((SimpleItemAnimator) recyclerView.getItemAnimator())
                        .setSupportsChangeAnimations(false);

                // Change animations are turned off just above, so these rebinds swap the row
                // without a cross-fade. The previously expanded row is rebound collapsed.
                if (mExpandedPosition >= 0
                        && mExpandedPosition != position) {
                    final int prev = mExpandedPosition;
                    notifyItemChanged(prev);


                }
                // isExpanded was captured at bind time, so a tap on the expanded row sets -1 and a
                // tap on any other row sets its position.
                mExpandedPosition = isExpanded ? -1 : position;
                notifyItemChanged(position);

            }
        });
        String letter = "";
        // Copies the state left by earlier binds, before this row's own lookup below.
        this.isblockedpass = isblocked;


        // For an unknown caller, the number stands in for the name. While the row is expanded, the
        // contact ids are cleared and the block state is looked up by number only, so collapsed
        // rows neither query on every bind nor change the expanded row's contact.
        if (list_obj.name.equals(context.getResources().getString(R.string.unknow))) {
            viewHolder.tv_name.setText(list_obj.phone_no);
            // An unknown caller's avatar shows the inconnu string instead of a letter.
            letter = context.getResources().getString(R.string.inconnu);

            if (viewHolder.detail.getVisibility() == View.VISIBLE) {
                name = null;
                contactid = null;
                rawid = null;
                numero = num;
                try {

                    isblocked = dataBaseHolder.queryBlock(context, list_obj.phone_no);
                    if (isblocked) {
                        viewHolder.block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
                    } else {
                        viewHolder.block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
                    }
                } catch (Exception ignored) {

                }
            }
        } else {
            try {
                viewHolder.tv_name.setText(list_obj.name);
                // The first character of the name is the avatar letter. An empty name throws here,
                // and the catch skips the detail lookup for the row.
                letter = Character.toString(list_obj.name.charAt(0));
                if (viewHolder.detail.getVisibility() == View.VISIBLE) {
                    // Resolves the number to contact id, Phone._ID and display name; these slots
                    // stay null when no contact matches.
                    contactinformation = getContactInfromation(context, num);
                    name = contactinformation[2];
                    contactid = contactinformation[0];
                    rawid = contactinformation[1];
                    numero = num;

                    isblocked = dataBaseHolder.queryblocked(context, contactid, rawid);
                    if (isblocked) {
                        viewHolder.block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
                    } else {
                        viewHolder.block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
                    }
                }
            } catch (Exception ignored) {

            }
        }

        // Round avatar showing the letter on the call-type colour.
        TextDrawable drawable1 = TextDrawable.builder().buildRound(letter, color);


        viewHolder.image.setImageDrawable(drawable1);
        // Every bind shows the letter drawable and hides the circle image view.
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.letterImageView.setVisibility(View.GONE);

        viewHolder.tv_phone.setText(list_obj.phone_no);

        viewHolder.setClickListener(new Interfaces() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });


        // After layout, sizes the swipe background to the card's height plus 16 and then removes
        // itself, so it runs once per bind.
        ViewTreeObserver vto = viewHolder.cardView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                cardHeight = viewHolder.cardView.getHeight() + 16;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        cardHeight);

                viewHolder.relativeLayout.setLayoutParams(params);

                ViewTreeObserver obs = viewHolder.cardView.getViewTreeObserver();
                // Before Jelly Bean, only the older removeGlobalOnLayoutListener exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    obs.removeOnGlobalLayoutListener(this);
                } else {

                    obs.removeGlobalOnLayoutListener(this);
                }


            }
        });


        viewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call button calls straight away, with no swipe.
                callNumber(context, num);
            }
        });
        viewHolder.sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the static name from the last expanded bind, not this row's list_obj.name.
                sendsmschoice(CallLogAdapter.name, num);
            }
        });
        viewHolder.block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not blocked, the handler stores this row in list_obj and asks for a
                // duration. When blocked, it writes an unblock with "0": contacts by contactid and
                // rawid from the static fields, unknown numbers by number alone. Then it turns the
                // icon blue.
                if (!isblocked) {

                    CallLogAdapter.this.list_obj = list_obj;
                    changeBlock(viewHolder.block);
                } else {
                    if (!(list_obj.name.equals(context.getResources().getString(R.string.unknow)))) {
                        dataBaseHolder.insertblocked(context, contactid, rawid, num, "0");
                        viewHolder.block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
                        isblocked = false;
                    } else {
                        dataBaseHolder.insertBlock(context, "", "", list_obj.phone_no, false, "0");
                        viewHolder.block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_blue_500_24dp));
                        isblocked = false;
                    }


                }
            }
        });
        viewHolder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the static flags. For an unknown caller it looks the number up again before
                // opening MultiWindow as a StandOutWindow with the default id. Known contacts keep
                // the fields from the expanded bind.
                isfromLogcall = true;
                isfromLogcallforoutgoingcall = true;
                isblockedpass = isblocked;
                isfromLogcallforNote = true;

                if (list_obj.name.equals(context.getResources().getString(R.string.unknow))) {
                    contactinformation = getContactInfromation(context, num);
                    name = contactinformation[2];
                    contactid = contactinformation[0];
                    rawid = contactinformation[1];
                    numero = num;
                }
                StandOutWindow.show(context, MultiWindow.class, StandOutWindow.DEFAULT_ID);
            }
        });


    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every 11th position from 3 is the second type: 3 gives 0 % 11 and 14 gives 11 % 11.
        // Position 0 gives -3 % 11, which is -3 in Java, and the position > 0 check also rules it
        // out.
        return (((position - 3) % 11 == 0) && position > 0)
                ? UNIFIED_NATIVE_AD_VIEW_TYPE
                : MENU_ITEM_VIEW_TYPE;
    }

    // Returns the call log entry at the given position in the data set.
    public Object getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * Starts the call only when CALL_PHONE is granted and does nothing otherwise. The permission
     * is checked on the adapter's context, and the activity argument starts the call after
     * MainActivity.isCallFromLogs is set.
     */
    public void CallIntent(Context activity, String number) {


        String uri = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            MainActivity.isCallFromLogs = true;
            activity.startActivity(intent);


        }

    }

    /**
     * Rebuilds the shown list from the full copy. Empty text restores everything; otherwise it
     * keeps entries whose name or number contains the text, ignoring case in the default locale.
     * It returns false only when a non-empty query matched nothing; for example, "06" keeps every
     * number that contains 06.
     */
    public boolean filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // myDataset is the caller's list, so clearing it also empties that list.
        myDataset.clear();
        boolean isLine;
        if (charText.length() == 0) {
            myDataset.addAll(arraylist);
            isLine = true;
        } else {
            for (Object wpn : arraylist) {
                LogCollection wp = (LogCollection) wpn;
                if (wp.name.toLowerCase(Locale.getDefault()).contains(charText) || (wp.phone_no.toLowerCase(Locale.getDefault()).contains(charText))) {
                    myDataset.add(wp);
                }
            }
            if (myDataset.size() > 0) {
                isLine = true;
            } else {
                isLine = false;
            }
        }
        notifyDataSetChanged();
        return isLine;
    }

    /**
     * Works like CallIntent but starts the call from the given context and ignores failures to
     * start it.
     */
    public void callNumber(Context context, String number) {


        String uri = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            try {
                MainActivity.isCallFromLogs = true;
                context.startActivity(intent);

            } catch (Exception ignored) {
            }

        }


    }

    /**
     * Asks for a block duration and writes it. Choices map to hours 1, 4, 8, 24 and 168, and "-1"
     * is used for always. The dialog does not block, so the returned value is whatever choise held
     * before this dialog opened.
     */
    public String changeBlock(final FancyButton block) {
        final String[] items = {
                context.getResources().getString(R.string.onehour),
                context.getResources().getString(R.string.fourhour),
                context.getResources().getString(R.string.eighthour),
                context.getResources().getString(R.string.tfhour),
                context.getResources().getString(R.string.week),
                context.getResources().getString(R.string.always)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(context.getResources().getString(R.string.timeblock));

        // Picking an item applies the block at once. The index maps to hours in the switch below.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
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
                // Unknown callers are blocked by number alone. Contacts are blocked by contactid,
                // rawid and numero, taken from the shared fields. list_obj is the row whose block
                // button opened this dialog.
                if (list_obj.name.equals(context.getResources().getString(R.string.unknow))) {

                    dataBaseHolder.insertBlock(context, "", "", list_obj.phone_no, true, choise);
                    block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
                    // isblocked is adapter-wide, so the row's block button handler sees the new
                    // state on its next tap.
                    isblocked = true;
                } else {

                    dataBaseHolder.insertblocked(context, contactid, rawid, numero, choise);
                    block.setIconResource(context.getResources().getDrawable(R.drawable.ic_block_red_500_24dp));
                    isblocked = true;


                }
                // Dismissing on the first pick means one tap both selects and confirms.
                dialog.dismiss();
            }


        });

        AlertDialog alert = builder.create();

        alert.show();
        return choise;
    }

    /**
     * Finds the contact for a number and returns its contact id, Phone._ID, display name and
     * stored number as strings. First a PhoneLookup query gives the number as stored and its
     * normalized form; then the phone data table is searched for any of five forms, and the first
     * match is used.
     */
    public String[] getContactInfromation(Context context, String num) {
        // Four slots, each null until a match fills it.
        String[] results2 = new String[4];
        String numberforlookup = num;
        String numbge164 = numberforlookup;
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.NORMALIZED_NUMBER};
        Cursor cur_ = null;
        try {
            // A failed query is ignored and leaves the cursor null, so both lookup values stay
            // equal to num.
            cur_ = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        } catch (Exception ignored) {

        }

        if (cur_ != null) {
            if (cur_.moveToFirst()) {
                numberforlookup = cur_.getString(0);
                // A number with no normalized form keeps num, since a null argument fails the query.
                if (cur_.getString(1) != null) numbge164 = cur_.getString(1);
                Log.d(TAG, "number=" + numberforlookup + ", e164=" + numbge164);
            } else {
                Log.d(TAG, "couldn't find number");
            }
            cur_.close();
        }
        ContentResolver cr = context.getContentResolver();
        String number = "";


        if (num != null) {
            // Keeps only the digits, then adds a dash after the fourth: "+33 612345678" becomes
            // "33612345678" and then "3361-2345678".
            number = num.replaceAll("[^0-9]", "");
        }
        String autrenum = "";
        if (number != null) {
            if (number.length() > 4) {

                autrenum = number.substring(0, 4) + "-" + number.substring(4, number.length());
            } else {
                autrenum = number;
            }
        }

        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};

        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ?";


        // Five forms in order: num twice (as number and as normalized number), the dashed digits,
        // the looked-up number and its normalized form.
        String[] selectionArgs = {num, num, autrenum, numberforlookup, numbge164};


        Cursor cur = null;
        try {
            cur = cr.
                    query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                            selection, selectionArgs, null);
        } catch (Exception ignored) {

        }


        if (cur != null) {
            Log.d(TAG, "cur " + cur.getCount() + "  numero " + autrenum);
        } else {

            Log.d(TAG, "cur is null");
        }


        // Only the first matching row is read; the cursor is closed either way.
        if (cur != null && cur.moveToNext()) {
            long id = cur.getLong(0);
            long idr = cur.getLong(1);
            String name = cur.getString(2);
            String phone = cur.getString(3);

            results2[0] = Long.toString(id);
            results2[1] = Long.toString(idr);
            results2[2] = name;
            results2[3] = phone;

            Log.d(TAG, "got " + id + ", " + idr + ", " + name + ", " + phone);
            cur.close();
        } else if (cur != null) {
            cur.close();
        }
        return results2;
    }


    /**
     * Offers to text the number or to send the name and number to someone else, while cancel just
     * closes. It returns choise, which this dialog never changes.
     */
    public String sendsmschoice(final String name, final String num) {
        final String[] items = {
                context.getResources().getString(R.string.sendsms),
                context.getResources().getString(R.string.sendsmsto),
                context.getResources().getString(R.string.cancel)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(context.getResources().getString(R.string.smsoption));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {


                switch (item) {
                    case 0:
                        sendsms(num);
                        break;
                    case 1:
                        sendSmsto(name, num);
                        break;
                    case 2:
                        break;


                }

                dialog.dismiss();
            }


        });

        AlertDialog alert = builder.create();

        alert.show();
        return choise;
    }

    /**
     * Opens an SMS composer addressed to num through an sms: URI.
     */
    public void sendsms(String num) {

        String uri = "sms:" + num;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));

        activity.startActivity(intent);

    }

    /**
     * Opens an SMS composer with no recipient and the contact as body text, such as "name num", or
     * just num when name is null or empty.
     */
    public void sendSmsto(String name, String num) {
        String message = num;
        if (name != null) {
            if (!name.equals("")) {
                message = name + " " + num;
            }
        }

        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        String uri = "sms:";
        smsIntent.setData(Uri.parse(uri));
        smsIntent.putExtra("sms_body", message);
        activity.startActivity(smsIntent);


    }

    /**
     * Maps the stored ring mode to its label, and any other value gets othersound. A null ring
     * throws NullPointerException in the string switch.
     */
    public String RingType(String ring) {
        String timeisRing;
        switch (ring) {
            case "normal":
                timeisRing = context.getResources().getString(R.string.normalsound);
                break;
            case "vibrate":
                timeisRing = context.getResources().getString(R.string.vibratesound);
                break;
            case "silent":
                timeisRing = context.getResources().getString(R.string.silentsound);
                break;
            default:
                timeisRing = context.getResources().getString(R.string.othersound);
                break;
        }
        return timeisRing;
    }

    /**
     * Replaces only the full copy that filter uses. The shown list and the view stay as they are
     * until filter runs.
     */
    public void updateAdapter(ArrayList<Object> thisarray) {
        arraylist.clear();
        arraylist.addAll(thisarray);
    }


    /**
     * Holds the views of one row, which ButterKnife binds in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        @BindView(R.id.iv_avatardrawable)
        ImageView image;

        @BindView(R.id.tv_name)
        TextView tv_name;

        @BindView(R.id.tv_phone)
        TextView tv_phone;

        @BindView(R.id.tv_type)
        TextView tv_type;

        @BindView(R.id.tv_duration)
        TextView tv_duration;
        @BindView(R.id.iv_avatar)
        CircleImageView letterImageView;

        @BindView(R.id.label)
        CornerLabelView mClv;


        @BindView(R.id.card_view)
        CardViewTouchThief cardView;

        /**
         * slide is the panel widened during a swipe, relative is the background behind it, and
         * LinearLayout1 receives the swipe touches.
         */
        @BindView(R.id.slide)
        LinearLayout linearLayout;

        @BindView(R.id.detail)
        LinearLayout detail;

        @BindView(R.id.relative)
        RelativeLayout relativeLayout;

        @BindView(R.id.LinearLayout1)
        LinearLayoutThief linearLayout2;

        @BindView(R.id.call)
        FancyButton call;
        @BindView(R.id.sms)
        FancyButton sms;
        @BindView(R.id.block)
        FancyButton block;
        @BindView(R.id.info)
        FancyButton info;


        int audioId = -1;
        boolean isPlaying = false;
        int totDuration = -1;
        int progress = 0;


        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The row view consumes touches that reach it; the card, the swipe layout and the
            // buttons have their own listeners set in onBindViewHolder.
            v.setOnTouchListener(this);

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        public void setClickListener(Interfaces itemClickListener) {

        }
    }

}
