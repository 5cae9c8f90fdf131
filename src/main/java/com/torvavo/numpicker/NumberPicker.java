/*
 * Inflates number_picker into this layout, wires its two buttons to step the value, and shows
 * every value it is set to in timepicker_input.
 */
package com.torvavo.numpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavo.R;

/**
 * A vertical picker: increment button, value, decrement button. The buttons step the value by
 * one within [start, end].
 */
public class NumberPicker extends LinearLayout {

	private TextView mText;
	private int mStart;
	private int mEnd;
	private int mCurrent;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		mText = (TextView) findViewById(R.id.timepicker_input);
		findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurrent < mEnd)
					setCurrent(mCurrent + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurrent > mStart)
					setCurrent(mCurrent - 1);
			}
		});
		// Before setRange, both bounds are 0 like the value, so neither button moves it.
		setCurrent(mCurrent);
	}

	/** Sets the range and moves the value to start. */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		setCurrent(start);
	}

	/**
	 * Does not clamp; from outside the range only the button that steps toward the range works.
	 */
	public void setCurrent(int current) {
		mCurrent = current;
		mText.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return mCurrent;
	}
}
