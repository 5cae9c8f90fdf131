/*
 * Keeps the player's saved profile: readProfile loads it from the private "Profile" shared
 * preferences into myProfile, the update and enable methods change experience, level, skills,
 * story progress and master unlocks in memory, and write_to_Profile commits them back. readProfile
 * must run first, since it sets the context, the static preferences and the myProfile object that
 * every other method uses. Level-up and unlock messages go through showToast, which inflates a
 * custom layout and needs the context to be an Activity; one static toast is shared, so each new
 * message cancels the one showing.
 */
package com.torvavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

public class DicerProfile {

	public Profile myProfile;
	private static SharedPreferences pref;
	private Context mcontext;
	/**
	 * Skill values keep the tier in the hundreds and win progress in the tens; these are the
	 * ceilings where updateWin and the enable methods stop raising them.
	 */
	final int MAX_LUCKY = 600;
	final int MAX_EXCHANGE = 500;
	final int MAX_PEEP = 500;
	// level up thresholds with player's exp.
	int[] levels = { 0, 20, 60, 120, 200, 300, 420, 560, 720, 900 };
	/**
	 * Static, so a toast shown by any instance is cancelled before the next one appears.
	 */
	private static Toast toast;

	public class Profile {
		public boolean vibrateOff;
		public boolean soundOff;
		public boolean master1;
		public boolean master2;
		public boolean master3;
		public boolean instructions;
		/**
		 * Story step from 0 to 8; updateWin wraps it back to 0 and counts a completion.
		 */
		public int story;
		public int exp; // multiple the number to represent 10 levels.
		public int level;
		/**
		 * 0 means not learned; enableLucky starts it at 200 and reports its level as hundreds
		 * minus one, so 300 shows as level 2.
		 */
		public int lucky;
		/**
		 * 0 means not learned; otherwise the hundreds digit is the tier and the tens count wins
		 * toward the next one, e.g. 130 is tier 1 after three wins.
		 */
		public int exchange;
		public int peep;
		public int completed;
	}

	/**
	 * Missing keys fall back to zero or false, so a first run gives a new player at level 1,
	 * because exp 0 matches the first threshold.
	 */
	public Profile readProfile(Context context) {
		mcontext = context;
		pref = mcontext.getSharedPreferences("Profile",
				Context.MODE_PRIVATE);
		myProfile = new Profile();
		myProfile.exp = pref.getInt("keyExp", 0);
		// Level is derived from exp on each load; write_to_Profile saves no level key.
		myProfile.level = expTolvl(myProfile.exp);
		myProfile.lucky = pref.getInt("luckyExp", 0);
		myProfile.exchange = pref.getInt("exchangeExp", 0);
		myProfile.peep = pref.getInt("peepExp", 0);
		myProfile.story = pref.getInt("story", 0);
		myProfile.completed = pref.getInt("completed", 0);
		myProfile.master1 = pref.getBoolean("master1", false);
		myProfile.master2 = pref.getBoolean("master2", false);
		myProfile.master3 = pref.getBoolean("master3", false);
		myProfile.vibrateOff = pref.getBoolean("vibrateOff", false);
		myProfile.soundOff = pref.getBoolean("soundOff", false);
		myProfile.instructions = pref.getBoolean("instructions", false);
		return myProfile;
	}

	/**
	 * Called after a win: adds 10 exp until exp reaches the last threshold of 900, shows a toast
	 * when that crosses a level, advances each learned skill and, for story games, the story step.
	 */
	public void updateWin(boolean story) {
		if (myProfile.exp < levels[9])
			myProfile.exp += 10;
		// Example: exp 50 becomes 60, which matches levels[2], so expTolvl gives 3 instead of 2
		// and the level-up toast fires.
		if (myProfile.level != expTolvl(myProfile.exp)) {
			myProfile.level = expTolvl(myProfile.exp);
			showToast(String.format(mcontext.getResources().getString(
					R.string.levelup), "", myProfile.level),
					0, 0, Toast.LENGTH_LONG, true);
		}

		// A skill grows only if learned (non-zero), under its cap and not already at x90; at x90
		// it waits for its enable method to move it to the next hundred. Example: peep 180 becomes
		// 190, then stays there.
		if (myProfile.peep != 0 && myProfile.peep < MAX_PEEP
				&& myProfile.peep % 100 < 90)
			myProfile.peep += 10;
		if (myProfile.lucky != 0 && myProfile.lucky < MAX_LUCKY
				&& myProfile.lucky % 100 < 90)
			myProfile.lucky += 10;
		if (myProfile.exchange != 0 && myProfile.exchange < MAX_EXCHANGE
				&& myProfile.exchange % 100 < 90)
			myProfile.exchange += 10;
		if (story) {
			// Step 8 is the last: the next story win resets to 0 and counts a full completion,
			// which master_mode_enabled checks.
			if (myProfile.story == 8) {
				myProfile.story = 0;
				myProfile.completed++;
			} else {
				myProfile.story++;
			}
		}
	}

	/**
	 * Unlocks master players in order: with exactly one completion the first is unlocked;
	 * otherwise the second, then the third, each unlocks with chance level/9, so a level-3 player
	 * has a one in three chance per call.
	 */
	protected void enableMaster() {
		
		String unlocked = mcontext.getResources().getString(R.string.master_unlocked);
		
		if (myProfile.completed == 1) {
			myProfile.master1 = true;
			
			// The ____ marker in the unlocked message is replaced by the master's name from the
			// string array, index 0 to 2.
			showToast(unlocked.replace("____", mcontext.getResources().getStringArray(R.array.master_players)[0]), 0, 0, Toast.LENGTH_LONG,
					true);
		} else if (myProfile.master2 == false) {
			Random r = new Random();
			if (r.nextDouble() < (double) myProfile.level / 9) {
				showToast(unlocked.replace("____",mcontext.getResources().getStringArray(R.array.master_players)[1]), 0, 0, Toast.LENGTH_LONG,
						true);
				myProfile.master2 = true;
			}

		} else if (myProfile.master3 == false) {
			Random r = new Random();
			if (r.nextDouble() < (double) myProfile.level / 9) {
				showToast(unlocked.replace("____", mcontext.getResources().getStringArray(R.array.master_players)[2]), 0, 0, Toast.LENGTH_LONG,
						true);
				myProfile.master3 = true;
			}
		}
	}

	/**
	 * The first call teaches the skill at 200 and adds 10 exp; later calls act only at x90, moving
	 * to the next hundred. Example: 290 becomes 300 and the toast reports level 300/100-1 = 2.
	 */
	public void enableLucky() {
		if (myProfile.lucky == 0) {
			myProfile.lucky = 200;
			myProfile.exp += 10;
			showToast(mcontext.getResources().getString(R.string.learnSpecial) +" "+mcontext.getResources().getString(R.string.strLucky),0,0,Toast.LENGTH_LONG,true);
		} else if (myProfile.lucky % 100 == 90) {// may reached the max
			myProfile.lucky += 10;
			showToast(String.format(mcontext.getResources().getString(
					R.string.levelup), mcontext.getResources().getString(
					R.string.strLucky), myProfile.lucky / 100 - 1), 0, 0,
					Toast.LENGTH_LONG, true);
		}

	}

	/**
	 * Same pattern as enableLucky but starting at 100 and reporting the tier as exchange/100, so
	 * 190 becomes 200 and shows level 2.
	 */
	public void enableExchange() {
		if (myProfile.exchange == 0) {
			myProfile.exchange = 100;
			myProfile.exp += 10;
			showToast(mcontext.getResources().getString(R.string.learnSpecial) +" "+mcontext.getResources().getString(R.string.strExchange), R.drawable.exchange, 0, Toast.LENGTH_LONG,true);
		} else if (myProfile.exchange % 100 == 90) {// may reached the max
			myProfile.exchange += 10;
			showToast(String.format(mcontext.getResources().getString(
					R.string.levelup), mcontext.getResources().getString(
					R.string.strExchange), myProfile.exchange / 100), 0, 0,
					Toast.LENGTH_LONG, true);
		}

	}

	/**
	 * Follows the exchange scheme: learned at 100 with the peep drawable, then one tier up each
	 * time it reaches x90, up to 500.
	 */
	public void enablePeep() {
		if (myProfile.peep == 0) {
			myProfile.peep = 100;
			myProfile.exp += 10;
			showToast(mcontext.getResources().getString(R.string.learnSpecial) +" "+mcontext.getResources().getString(R.string.strPeep),R.drawable.peep,  0, Toast.LENGTH_LONG,true);
		} else if (myProfile.peep % 100 == 90) {// may reached the max
			myProfile.peep += 10;
			showToast(String.format(mcontext.getResources().getString(
					R.string.levelup), mcontext.getResources().getString(
					R.string.strPeep), myProfile.peep / 100), 0, 0,
					Toast.LENGTH_LONG, true);
		}
	}

	/**
	 * Saves every stored field and commits synchronously.
	 */
	public void write_to_Profile() {

		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("keyExp", myProfile.exp);
		editor.putInt("luckyExp", myProfile.lucky);
		editor.putInt("exchangeExp", myProfile.exchange);
		editor.putInt("peepExp", myProfile.peep);
		editor.putInt("story", myProfile.story);
		editor.putInt("completed", myProfile.completed);

		editor.putBoolean("master1", myProfile.master1);
		editor.putBoolean("master2", myProfile.master2);
		editor.putBoolean("master3", myProfile.master3);
		editor.putBoolean("vibrateOff", myProfile.vibrateOff);
		editor.putBoolean("soundOff", myProfile.soundOff);
		editor.putBoolean("instructions", myProfile.instructions);
		editor.commit();
	}

	/**
	 * True once the story has been completed at least once.
	 */
	public boolean master_mode_enabled() {
		if (myProfile.completed > 0)
			return true;
		else
			return false;
	}

	/**
	 * Clears all keys in the preferences, then deletes a preferences file at a fixed path.
	 */
	public void resetProfile() {
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
		File file = new File("/data/data/com.costumerdicer/shared_prefs/Profile.xml");
		file.delete();
	}

	// custom toast
	public void showToast(String msg, int resid, int resid_right, int duration,
			boolean center) {
		// Cancelling first makes messages replace rather than queue; resid is a left image and
		// resid_right an image right of the text, with 0 meaning none for either.
		if (toast != null)
			toast.cancel();
		// The context must be an Activity, because its inflater and views are used.
		LayoutInflater inflater = ((Activity) mcontext).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_general,
				(ViewGroup) ((Activity) mcontext)
						.findViewById(R.id.layout_toast_general));

		ImageView image = (ImageView) layout.findViewById(R.id.imgToast);

		// With no left image the image view is only resized to 40 by 40.
		if (resid != 0)
			image.setImageResource(resid);
		else
			image.setLayoutParams(new LinearLayout.LayoutParams(40, 40));

		TextView text = (TextView) layout.findViewById(R.id.txtToast);
		text.setText(msg);

		if (resid_right != 0) {
			Drawable img = mcontext.getResources().getDrawable(resid_right);
			// setCompoundDrawables draws with the drawable's own bounds, so the right image is
			// given 80 by 80 here.
			img.setBounds(0, 0, 80, 80);
			text.setCompoundDrawables(null, null, img, null);
		}

		toast = new Toast(mcontext);
		toast.setDuration(duration);
		// Centred only when asked; otherwise the default toast position is used.
		if (center)
			toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * This overload shows a long, centred plain toast and also replaces any current one.
	 */
	public void showInstructionDialog(String msg) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(mcontext, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	/**
	 * Uses the app name as the dialog title.
	 */
	public void showInstructionDialog(String msg, int resid) {
		showInstructionDialog(msg,mcontext.getResources().getString(R.string.app_name),resid);
	}

	/**
	 * Builds a cancelable dialog whose only button closes it; resid 0 keeps the help icon, any
	 * other value replaces it.
	 */
	public void showInstructionDialog(String msg, String title, int resid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);

		builder.setMessage(msg)
				.setCancelable(true)
				.setTitle(title)
				.setIcon(R.drawable.menu_help_btn)
				.setPositiveButton(
						mcontext.getResources().getString(
								android.R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		if (resid == 0) {
			builder.setIcon(R.drawable.menu_help_btn);
		} else
			builder.setIcon(resid);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Binary search returns the index for an exact match and -(insertion point)-1 otherwise;
	 * abs(lvl+1) turns both into the count of thresholds not above exp. Examples: exp 0 gives 1,
	 * exp 30 gives 2, exp 900 gives 10 and is capped at 9.
	 */
	private int expTolvl(int exp) {
		int lvl = Arrays.binarySearch(levels, exp);
		lvl = Math.abs(lvl + 1);
		if (lvl > 9)
			lvl = 9;
		return lvl;
	}

	/**
	 * Returns the threshold just above the current exp, e.g. level 2 (exp 20 to 59) gives 60; at
	 * level 9 it returns 900.
	 */
	public int getNextLvl() {
		return levels[Math.min(9, myProfile.level)];
	}
}
