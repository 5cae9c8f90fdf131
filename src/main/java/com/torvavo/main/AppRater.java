/*
 * Keeps its state in the AppRater preferences: a launch count committed on every launch and a done
 * flag that stops all further counting.
 */
package com.torvavo.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torvavo.R;

/**
 * Counts launches and, from the third on, asks for a store rating: rate (asks no more), later
 * (counts again from zero) or never.
 */
public class AppRater {

	private static final String PREFS = "AppRater";
	private static final String KEY_COUNT = "launch_count";
	private static final String KEY_DONE = "dont_show_again";
	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	public static void app_torvavo_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONE, false))
			return;
		// Committed before the dialog, so the count stands however the dialog ends.
		int count = prefs.getInt(KEY_COUNT, 0) + 1;
		prefs.edit().putInt(KEY_COUNT, count).commit();
		if (count < LAUNCHES_UNTIL_PROMPT)
			return;

		// Shown on launch three and later; leaving without a button keeps the count at three or
		// more, so the next launch asks again.
		new AlertDialog.Builder(context)
			.setTitle(R.string.str_rater1)
			.setMessage(R.string.str_rater2)
			.setPositiveButton(R.string.rate_1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is set before the store opens, so a missing store app, whose error
					// is swallowed, still ends the prompts.
					prefs.edit().putBoolean(KEY_DONE, true).commit();
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					} catch (ActivityNotFoundException e) {
					}
				}
			})
			.setNeutralButton(R.string.rate_2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Back to zero, so the next prompt comes three launches later.
					prefs.edit().putInt(KEY_COUNT, 0).commit();
				}
			})
			.setNegativeButton(R.string.rate_3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(KEY_DONE, true).commit();
				}
			})
			.show();
	}
}
