package oblerex.callescape.dialer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import oblerex.callescape.MainActivity;
import oblerex.callescape.R;
import oblerex.callescape.calllogs.CallLogAdapter;
import oblerex.callescape.calllogs.CallLogs;
import oblerex.callescape.db.DataBaseHolder;

/**
 * The dialer: a pad that types a number, over the call log rows whose name or number contains it.
 * MainActivity hands it the floating button, the collapsing toolbar and its params before adding
 * it, and places the call itself with getExitTextString.
 */
public class DialerFragment extends Fragment {

    private static final int[] KEYS = {R.id.dialpad_one, R.id.dialpad_two, R.id.dialpad_three,
            R.id.dialpad_four, R.id.dialpad_five, R.id.dialpad_six, R.id.dialpad_seven,
            R.id.dialpad_eight, R.id.dialpad_nine, R.id.dialpad_star, R.id.dialpad_zero,
            R.id.dialpad_pound};

    public interface OnCompleteListener {
        void onComplete();
    }

    public LinearLayout linearLayout;
    EditText editText;
    CallLogAdapter callLogAdapter;
    FloatingActionButton floatingActionButton;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout.LayoutParams params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialer, container, false);
        linearLayout = rootView.findViewById(R.id.dialpad);
        editText = rootView.findViewById(R.id.digits);

        // The adapter gets its own list of the call log's rows, since its filter clears and refills
        // the list it is given.
        RecyclerView recyclerView = rootView.findViewById(R.id.dialer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        callLogAdapter = new CallLogAdapter(getActivity(), getActivity(), R.layout.calllog_item, CallLogs.getCallLogs(getActivity()), new DataBaseHolder(), recyclerView, null);
        recyclerView.setAdapter(callLogAdapter);

        // A key types the character it shows.
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.append(((TextView) v.findViewById(R.id.dialpad_key_number)).getText());
            }
        };
        for (int key : KEYS) {
            rootView.findViewById(key).setOnClickListener(keyListener);
        }

        rootView.findViewById(R.id.dialpad_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = editText.length();
                if (length > 0) {
                    editText.getText().delete(length - 1, length);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callLogAdapter.filter(s.toString());
            }
        });

        // Dragging the list while the pad is up slides the pad away and sends the button back to
        // the right as a keyboard button; its next tap runs goleftwithoutlaunch.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && MainActivity.isbuttoncall) {
                    hidePad();
                }
            }
        });

        collapsingToolbarLayout.setVisibility(View.GONE);

        // The activity centres the button once the dialer has been laid out.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((OnCompleteListener) getActivity()).onComplete();
            }
        });
        return rootView;
    }

    private void hidePad() {
        linearLayout.animate().translationY(linearLayout.getHeight()).alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                linearLayout.setVisibility(View.GONE);
            }
        });
        floatingActionButton.animate().translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                floatingActionButton.setImageDrawable(ContextCompat.getDrawable(floatingActionButton.getContext(), R.drawable.ic_keyboard_white_24dp));
            }
        });
        MainActivity.isGoDownafterscroll = true;
        MainActivity.isbuttoncall = false;
    }

    // A pad hidden after a scroll belongs to this dialer, so the flag ends with it: otherwise the
    // button would re-show a dialer that back has closed.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.isGoDownafterscroll = false;
    }

    public String getExitTextString() {
        return editText.getText().toString();
    }

    public void getFloatbutton(FloatingActionButton floatingActionButton) {
        this.floatingActionButton = floatingActionButton;
    }

    public void getcollapsingToolbarLayout(CollapsingToolbarLayout collapsingToolbarLayout) {
        this.collapsingToolbarLayout = collapsingToolbarLayout;
    }

    public void getParams(AppBarLayout.LayoutParams params) {
        this.params = params;
    }
}
