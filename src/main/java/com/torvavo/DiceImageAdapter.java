/*
 * Feeds dice images to an adapter view from its own copy of a face list; setAllItems replaces the
 * copy, setItem edits it, and each redraws the view.
 */
package com.torvavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows faces 0..5 as dice1..dice6; any other value, such as the engine's -1, shows the mask.
 */
public class DiceImageAdapter extends BaseAdapter {

	private static final int[] FACES = {
		R.drawable.dice1, R.drawable.dice2, R.drawable.dice3,
		R.drawable.dice4, R.drawable.dice5, R.drawable.dice6,
	};

	private Context mContext;
	private List<Integer> mDices;
	private int mSize;

	public DiceImageAdapter(Context context, List<Integer> dices) {
		this(context, dices, 0);
	}

	/** size is the image's width and height in px; 0 keeps the layout's own. */
	public DiceImageAdapter(Context context, List<Integer> dices, int size) {
		mContext = context;
		// A copy, so later changes to the caller's list show only after setAllItems.
		mDices = new ArrayList<Integer>(dices);
		mSize = size;
	}

	public void setAllItems(List<Integer> dices) {
		mDices = new ArrayList<Integer>(dices);
		notifyDataSetChanged();
	}

	public void setItem(int position, int face) {
		// Edits only the copy; the list first passed in, such as a mask in masked_dices, stays as
		// it was.
		mDices.set(position, face);
		notifyDataSetChanged();
	}

	public int getDiceItem(int position) {
		return mDices.get(position);
	}

	@Override
	public int getCount() {
		return mDices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(mContext).inflate(R.layout.spinner_row_dice, parent, false);
		ImageView img = (ImageView) row.findViewById(R.id.row_dice);
		// With mSize 0 the inflated layout's own size stands.
		if (mSize > 0) {
			ViewGroup.LayoutParams lp = img.getLayoutParams();
			lp.width = mSize;
			lp.height = mSize;
			img.setLayoutParams(lp);
		}
		int face = mDices.get(position);
		// Anything outside 0 to 5, such as HIDDEN, gets dice_mask, so FACES is never indexed out
		// of range.
		img.setImageResource(face >= 0 && face < FACES.length ? FACES[face] : R.drawable.dice_mask);
		return row;
	}
}
