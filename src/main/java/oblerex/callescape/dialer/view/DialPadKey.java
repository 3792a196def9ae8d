/*
 * A vertical, centered LinearLayout that inflates the dialpad key layout into itself and fills its
 * number and letter text views from XML attributes read through the theme. The two shorter
 * constructors chain into the three-argument one, so all setup happens there. The letter row is
 * hidden when it has no letters, unless the letters_gone attribute is set to false.
 */
package oblerex.callescape.dialer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import wei.mark.example.R;

/**
 * Custom layout for the dialpad key buttons.
 * <p/>
 * This includes the number and the letters associated with the key.
 */
public class DialPadKey extends LinearLayout {

	/**
	 * Used when the XML does not set letters_gone, so a key without letters collapses its letter
	 * row by default.
	 */
	private static final boolean DEFAULT_LETTER_GONE = true;

	public DialPadKey(Context context) {
		this(context, null);
	}

	public DialPadKey(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialPadKey(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Custom view setup
		LayoutParams layParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layParams.gravity = Gravity.CENTER;
		// This replaces the WRAP_CONTENT width given above, so the key fills its parent
		// horizontally while its height still wraps.
		layParams.width = LayoutParams.MATCH_PARENT;
		setLayoutParams(layParams);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		// Get the attributes (indices into R.styleable.DialPadKey)
		String number;
		String letters;
		boolean letterGone;
		// Values resolve from the XML attributes first and then from the theme style named by
		// defStyle; the array must be recycled, which the finally block does even if a read
		// throws.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DialPadKey, 0, defStyle);
		try {
			number = attributes.getString(R.styleable.DialPadKey_number);
			letters = attributes.getString(R.styleable.DialPadKey_letters);
			letterGone = attributes.getBoolean(R.styleable.DialPadKey_letters_gone, DEFAULT_LETTER_GONE);
		} finally {
			attributes.recycle();
		}

		// Inflate the dialpad key image and set its attributes
		inflate(getContext(), oblerex.callescape.R.layout.dialpad_key, this);

		DialpadTextView numberView = findViewById(oblerex.callescape.R.id.dialpad_key_number);
		numberView.setText(number);

		TextView letterView = findViewById(oblerex.callescape.R.id.dialpad_key_letters);
		// Both conditions are needed: when letters_gone is false, an empty or null letters value
		// still sets empty text, so the row keeps its space and keys stay the same height.
		if (letterGone && TextUtils.isEmpty(letters)) {
			letterView.setVisibility(View.GONE);
		} else {
			letterView.setText(letters);
		}

	}

}
