/*
 * The cover screen reads the player profile and picks the window background: finish art when
 * master mode is enabled, otherwise the plain cover. It animates the start button, wires the two
 * share buttons and loads an ad. The start button opens MenuDialog, which calls startGame with a
 * mode number; startGame passes that number to TorvaVo in the "MODE" extra and closes this screen.
 * The looping intro music is created on window focus gain or from the options menu, and released
 * on focus loss, pause, destroy and game start. The options menu toggles the sound and vibrate
 * flags and saves them in the profile. The back key and the menu's back item both ask for
 * confirmation before exiting.
 */
package com.torvavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.torvavo.TorvaVo;
import com.torvavo.DicerProfile;
import com.torvavo.DicerView2;
import com.torvavo.ProfileDialog;
import com.torvavo.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MainCover extends Activity
    {

	/**
	 * Looping intro player. Code that creates it checks for null first, and most release paths set
	 * it back to null.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * MenuDialog reads this directly to decide whether the master-mode button is enabled.
	 */
	protected DicerProfile my_profile;		// me profile class
	protected ProfileDialog mProfileDiag;   // profile dialog window
	private ImageButton mButtonStart;	// start this game
	private MenuDialog mMenuDialog;		// mode picker
	private AdView mAdView;
	ImageButton mButtonFB, mButtonTweet;
	private C2Share c2share;

	@Override
	public void onCreate(Bundle savedInstanceState)
	    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_cover);
		my_profile = new DicerProfile();
		// Must run first, because the background choice below and the menu states depend on the
		// loaded profile.
		my_profile.readProfile(this);

		try
		    {
			// The background decode below can exhaust memory, so an OutOfMemoryError is caught
			// rather than allowed to crash.
			System.gc();

			if (my_profile.master_mode_enabled())
			    {
				// The rater hook is called only in this branch, so launches are reported to it
				// only once master mode is enabled.
				AppRater.app_torvavo_launched(this);
				getWindow().setBackgroundDrawable(
				    DicerView2.decodeSampledDrawableFromResource(getResources(), R.drawable.cover_finish_bg));

			    }
			else
			    {
				getWindow().setBackgroundDrawable(
				    DicerView2.decodeSampledDrawableFromResource(getResources(), R.drawable.cover_bg));

			    }
		    }
		catch (OutOfMemoryError e)
		    {
			// The window keeps its default background, and the rest of onCreate still runs.
			Log.w(getClass().getSimpleName(), "set cover bg failed");

		    }

		// set start button
		mButtonStart = (ImageButton) findViewById(R.id.ButtonStart);
		mButtonStart.setOnClickListener(new View.OnClickListener()
		    {
			public void onClick(View v)
			    {
				// Stops the pulsing start animation before the mode picker appears.
				mButtonStart.clearAnimation();
			    	ButtonStart_OnClick();
			    }
		    });
		// onStart runs this same animation again, because it follows onCreate and also runs
		// whenever the activity becomes visible again.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.start_set);
		anim.reset();
		mButtonStart.clearAnimation();
		mButtonStart.startAnimation(anim);

		// share on facebook and twitter
		c2share = new C2Share();
		mButtonFB = (ImageButton) findViewById(R.id.share_fb);
		mButtonFB.setOnClickListener(new View.OnClickListener()
		    {
			public void onClick(View v)
			    {
				// The activity is passed as context, so C2Share can show the post-result toast on
				// it.
				c2share.C2FacebookShare(MainCover.this);

			    }
		    });

		mButtonTweet = (ImageButton) findViewById(R.id.share_tweet);
		mButtonTweet.setOnClickListener(new View.OnClickListener()
		    {
			public void onClick(View v)
			    {
				c2share.C2Tweet(MainCover.this);
			    }
		    });

		// loadAds runs last, after the content view holding the ad view has been set.
		loadAds();

	    }

	/**
	 * Creates one MenuDialog on first use and reuses it for the activity's life. The isShowing
	 * check stops a second tap from showing it again.
	 */
	public void ButtonStart_OnClick()
	    {
		// show the mode picker, or do nothing if already showing
		if (mMenuDialog == null)
			mMenuDialog = new MenuDialog(this);

		if (mMenuDialog != null)
		    {
			if (!mMenuDialog.isShowing())
			    {
				try
				    {
					// show runs the dialog's onStart, which decodes its background, so a memory
					// failure there surfaces here and is logged.
					mMenuDialog.show();
				    }
				catch (OutOfMemoryError e)
				    {
					Log.w(getClass().getSimpleName(), "show menu failed");

				    }

			    }

		    }
	    }



	/**
	 * MenuDialog calls this with 0 for vs, 1 for story or 2 for master. The number reaches TorvaVo
	 * as the int extra "MODE".
	 */
	public void startGame(int which_mode)
	    {
		if (mediaPlayer != null)
		    {
			// Released so the intro music does not keep playing into the game.
			mediaPlayer.release();
			mediaPlayer = null;
		    }

		// free start press button
		mButtonStart.clearAnimation();

		// start dicer game !
		Bundle b = new Bundle();
		b.putInt("MODE", which_mode);
		Intent playDicer = new Intent(MainCover.this, TorvaVo.class);
		playDicer.putExtras(b);
		MainCover.this.startActivity(playDicer);
		if (mMenuDialog != null)
		    if (mMenuDialog.isShowing())
			mMenuDialog.dismiss();
		// Finishing removes the cover from the back stack, and onPause and onDestroy then release
		// whatever is left.
		finish();
	    }

	/**
	 * Opens the game page with any app that handles the URL. If no app handles it, the
	 * ActivityNotFoundException is ignored and nothing happens.
	 */
	public void Fb_OnClick()
	    {
		String facebookUrl = "http://www.facebook.com/pages/Sample-Game-Page/000000000000000";
		Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		try
		    {
			startActivity(facebookIntent);
		    }
		catch (ActivityNotFoundException ex)
		    {
		    }
	    }

	public void loadAds()
	    {
		mAdView = (AdView) findViewById(R.id.ad);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		// Only the emulator is marked as a test device, so it receives test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		mAdView.loadAd(adRequest);
	    }

	/**
	 * The dialog cannot be cancelled, so the user must choose. Yes finishes the activity and ends
	 * the process with System.exit(0); No just closes the dialog.
	 */
	private void exit()
	    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.exit)).setCancelable(false)
		    .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int id)
				{
				    MainCover.this.finish();
				    System.exit(0);
				}
			})
		    .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int id)
				{
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	    {
		// Inflate the menu
		getMenuInflater().inflate(R.menu.android_menu, menu);

		MenuItem item_music = menu.findItem(R.id.menu_music);
		// Titles and icons are set from the saved flags, so the menu opens showing the current
		// state. onOptionsItemSelected updates them after each toggle.
		if (my_profile.myProfile.soundOff)
		    {
			item_music.setTitle(getResources().getString(R.string.music_off));
			item_music.setIcon(getResources().getDrawable(R.drawable.menu_volume_off_btn));
		    }
		else
		    {
			item_music.setTitle(getResources().getString(R.string.music_on));
			item_music.setIcon(getResources().getDrawable(R.drawable.menu_volume_on_btn));

		    }

		MenuItem item_vibe = menu.findItem(R.id.menu_vibe);
		if (my_profile.myProfile.vibrateOff)
		    {
			item_vibe.setTitle(getResources().getString(R.string.vibrate_off));
			item_vibe.setIcon(getResources().getDrawable(R.drawable.menu_vibration_off_btn));
		    }
		else
		    {
			item_vibe.setTitle(getResources().getString(R.string.vibrate_on));
			item_vibe.setIcon(getResources().getDrawable(R.drawable.menu_vibration_on_btn));
		    }

		return true;
	    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	    {

		// Handle item selection
		switch (item.getItemId())
		    {
		    case R.id.menu_profile:
			mProfileDiag = new ProfileDialog(this, my_profile);
			mProfileDiag.show();
			break;
		    case R.id.menu_music:
			// Turning sound off stops and releases the player. Turning it on creates a new looping
			// intro player and starts it at once.
			if (!my_profile.myProfile.soundOff)
			    {
				if (mediaPlayer != null)
				    {
					if (mediaPlayer.isPlaying())
					    mediaPlayer.stop();
					mediaPlayer.release();
				    }
				my_profile.myProfile.soundOff = true;
				item.setTitle(getResources().getString(R.string.music_off));
				item.setIcon(getResources().getDrawable(R.drawable.menu_volume_off_btn));
			    }
			else
			    {
				mediaPlayer = MediaPlayer.create(MainCover.this, R.raw.intro);
				mediaPlayer.setLooping(true);
				if (!mediaPlayer.isPlaying())
				    mediaPlayer.start();
				my_profile.myProfile.soundOff = false;
				item.setTitle(getResources().getString(R.string.music_on));
				item.setIcon(getResources().getDrawable(R.drawable.menu_volume_on_btn));
			    }
			// Saving the flag here means the next readProfile restores the same sound setting.
			my_profile.write_to_Profile(); // save sound status
			break;
		    case R.id.menu_vibe:
			if (!my_profile.myProfile.vibrateOff)
			    {
				my_profile.myProfile.vibrateOff = true;
				item.setTitle(getResources().getString(R.string.vibrate_off));
				item.setIcon(getResources().getDrawable(R.drawable.menu_vibration_off_btn));
			    }
			else
			    {
				my_profile.myProfile.vibrateOff = false;
				item.setTitle(getResources().getString(R.string.vibrate_on));
				item.setIcon(getResources().getDrawable(R.drawable.menu_vibration_on_btn));
			    }
			my_profile.write_to_Profile(); // save vibrate status
			break;
		    case R.id.menu_rules:
			// A new rules dialog is created on each selection.
			RulesDialog mRulesDialog = new RulesDialog(MainCover.this);
			mRulesDialog.show();

			break;
		    case R.id.menu_back:
			// close all game
			exit();
			break;
		    default:
			// Items this menu does not define are passed to Activity's default handling.
			return super.onOptionsItemSelected(item);
		    }
		return true;
	    }

	@Override
	public void onStart()
	    {
		super.onStart();
		// This restarts the pulse every time the activity becomes visible, for example when
		// returning from another app.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.start_set);
		anim.reset();
		mButtonStart.clearAnimation();
		mButtonStart.startAnimation(anim);

	    }

	@Override
	public void onResume()
	    {
		super.onResume();

	    }

	@Override
	public void onPause()
	    {
		super.onPause();
		// The picker is dismissed so it does not stay attached while the activity is paused.
		if (mMenuDialog != null)
		    if (mMenuDialog.isShowing())
			mMenuDialog.dismiss();

		if (mediaPlayer != null)
		    {
			mediaPlayer.release();
			// Setting the field to null lets the next focus gain create a new player.
			mediaPlayer = null;
		    }
		// Forces collection and finalization to release decoded bitmaps before another screen
		// takes over.
		System.gc();
		System.runFinalization();
		System.gc();
		Runtime.getRuntime().gc();
	    }

	@Override
	public void onDestroy()
	    {
		super.onDestroy();

		// Releases the ad view's resources along with the activity.
		mAdView.destroy();
		if (mMenuDialog != null)
		    if (mMenuDialog.isShowing())
			mMenuDialog.dismiss();
		if (mediaPlayer != null)
		    {
			mediaPlayer.release();
			mediaPlayer = null;
		    }
		System.gc();
		System.runFinalization();
		System.gc();
		Runtime.getRuntime().gc();

	    }

	public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
		// For the back key, super.onKeyDown is not called, so Activity's default back handling
		// there does not run; the confirmation dialog takes its place.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		    {
			// close all game
			exit();
			return false;
		    }
		return super.onKeyDown(keyCode, event);

	    }

	/**
	 * Music follows window focus. Gaining focus creates a new looping intro player unless sound is
	 * off or the options menu already started one, and losing focus releases it, so the dialogs
	 * and the options menu silence it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	    {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		    {
			if (my_profile != null)
			    {
				if (!my_profile.myProfile.soundOff && mediaPlayer == null)
				    {
					mediaPlayer = MediaPlayer.create(MainCover.this, R.raw.intro);
					mediaPlayer.setLooping(true);
					if (!mediaPlayer.isPlaying())
					    mediaPlayer.start();
				    }
			    }
		    }
		else
		    {
			if (mediaPlayer != null)
			    {
				mediaPlayer.release();
				mediaPlayer = null;
			    }
		    }
	    }

    }
