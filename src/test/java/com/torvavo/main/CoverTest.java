/*
 * Tests the cover activity: its launch background, the looping music and animated start button,
 * the mode menu, the options menu, sharing and the rate prompt. Each test builds a fresh cover
 * with TestHost.start. The cover finishes when it starts a game, so the tests launch it again for
 * every mode. The saved profile decides whether the finished-story background and the master mode
 * appear, and it keeps the music and vibration choices between launches. Preferences under
 * "AppRater" decide whether the rate prompt shows again.
 */
package com.torvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.torvavo.ProfileDialog;
import com.torvavo.R;
import com.torvavo.TestHost;
import com.torvavo.TorvaVo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives decoded and drawn bitmaps real pixels, which the background check and the
 * screenshot depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverTest {

	@Before
	public void setUp() {
		TestHost.install();
	}

	private static MainCover launch() {
		return TestHost.start(MainCover.class, null);
	}

	private static void assertBackground(MainCover cover, int drawable) {
		Bitmap shown = ((BitmapDrawable) cover.getWindow().getDecorView().getBackground()).getBitmap();
		Bitmap expected = BitmapFactory.decodeResource(cover.getResources(), drawable);
		// Only the top-left pixel is compared, as a cheap check of which drawable is the window
		// background.
		assertEquals(expected.getPixel(0, 0), shown.getPixel(0, 0));
	}

	private static void finishStory() {
		// Together these keys mark the story as finished, which unlocks master mode and the
		// finished cover background.
		TestHost.profile().edit().putInt("completed", 1).putBoolean("master1", true).commit();
	}

	/** The README's start command: a picture of the cover in target/screenshots/cover.png. */
	@Test
	public void coverOpens() throws Exception {
		MainCover cover = launch();
		assertBackground(cover, R.drawable.cover_bg);
		assertNotNull(cover.findViewById(R.id.ButtonStart).getAnimation());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.share_fb).getVisibility());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.share_tweet).getVisibility());
		assertNotNull(cover.findViewById(R.id.ad));
		assertTrue(cover.mediaPlayer.isPlaying());

		View root = cover.getWindow().getDecorView();
		// The bitmap takes its size from the decor view after the layout that setup() ran.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The system property "screenshot.dir" overrides the default folder.
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Dialog pick(MainCover cover, int button) {
		cover.findViewById(R.id.ButtonStart).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof MenuDialog && menu.isShowing());
		menu.findViewById(button).performClick();
		return menu;
	}

	private static int startedMode(MainCover cover) {
		Intent started = shadowOf(cover).getNextStartedActivity();
		assertEquals(TorvaVo.class.getName(), started.getComponent().getClassName());
		assertTrue(cover.isFinishing());
		// Returns -1 when the intent carries no "MODE" extra.
		return started.getIntExtra("MODE", -1);
	}

	@Test
	public void modePickerStartsEachModeAndMasterWaitsForTheStory() {
		MainCover cover = launch();
		pick(cover, R.id.vs_mode);
		assertEquals(0, startedMode(cover));
		cover = launch();
		Dialog menu = pick(cover, R.id.story_mode);
		// Master mode stays disabled until the story is finished.
		assertFalse(menu.findViewById(R.id.master_mode).isEnabled());
		assertEquals(1, startedMode(cover));

		cover = launch();
		menu = pick(cover, R.id.options_mode);
		// Options only closes the menu and starts no activity.
		assertFalse(menu.isShowing());
		assertNull(shadowOf(cover).getNextStartedActivity());

		finishStory();
		cover = launch();
		menu = pick(cover, R.id.master_mode);
		assertTrue(menu.findViewById(R.id.master_mode).isEnabled());
		assertEquals(2, startedMode(cover));
	}

	@Test
	public void optionsMenuSavesMusicAndVibrationAndOpensDialogs() {
		MainCover cover = launch();
		RoboMenu menu = new RoboMenu(cover);
		// The cover fills the menu itself, so its titles show the saved choices.
		cover.onCreateOptionsMenu(menu);
		assertEquals(cover.getString(R.string.music_on), menu.findItem(R.id.menu_music).getTitle());

		cover.onOptionsItemSelected(menu.findItem(R.id.menu_music));
		assertEquals(cover.getString(R.string.music_off), menu.findItem(R.id.menu_music).getTitle());
		assertTrue(TestHost.profile().getBoolean("soundOff", false));
		// The open menu holds the window's focus; music turned on there plays once after it closes.
		cover.onWindowFocusChanged(false);
		cover.onOptionsItemSelected(menu.findItem(R.id.menu_music));
		MediaPlayer music = cover.mediaPlayer;
		cover.onWindowFocusChanged(true);
		// Turning music back on reuses the same player, which plays once focus returns.
		assertSame(music, cover.mediaPlayer);
		assertTrue(music.isPlaying());
		cover.onOptionsItemSelected(menu.findItem(R.id.menu_music));
		cover.onOptionsItemSelected(menu.findItem(R.id.menu_vibe));
		assertEquals(cover.getString(R.string.vibrate_off), menu.findItem(R.id.menu_vibe).getTitle());
		assertTrue(TestHost.profile().getBoolean("vibrateOff", false));

		cover.onOptionsItemSelected(menu.findItem(R.id.menu_profile));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileDialog);
		cover.onOptionsItemSelected(menu.findItem(R.id.menu_rules));
		assertTrue(ShadowDialog.getLatestDialog() instanceof RulesDialog);

		cover.onOptionsItemSelected(menu.findItem(R.id.menu_back));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cover.getString(R.string.exit), shadowOf(exit).getTitle().toString());
		// Choosing the negative button closes the exit dialog and leaves the cover running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle(100);
		assertFalse(exit.isShowing());
		assertFalse(cover.isFinishing());

		cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key asks again with a new exit dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != exit && ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Music stays off on the next launch.
		assertNull(launch().mediaPlayer);
	}

	@Test
	public void shareReportsNothingPostedAndTweetsTheEncodedStatus() {
		MainCover cover = launch();
		cover.findViewById(R.id.share_fb).performClick();
		assertEquals("No message posted on the wall.", ShadowToast.getTextOfLatestToast());

		cover.findViewById(R.id.share_tweet).performClick();
		Intent tweet = shadowOf(cover).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// Spaces around the hyphen are percent-encoded as %20, and getQueryParameter decodes them
		// back.
		assertTrue(tweet.getDataString().contains("%20-%20"));
		String status = tweet.getData().getQueryParameter("status");
		assertTrue(status.startsWith("#" + cover.getString(R.string.app_name) + " - " + cover.getString(R.string.app_share)));
	}

	private static AlertDialog launchThrice() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 3; i++)
			assertBackground(launch(), R.drawable.cover_finish_bg);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when none of the three launches showed a new alert dialog. Every launch
		// must show the finished cover background.
		return asked == before ? null : asked;
	}

	@Test
	public void ratePromptRatesLaterOrNever() {
		finishStory();
		AlertDialog rate = launchThrice();
		assertEquals(TestHost.context().getString(R.string.str_rater2), shadowOf(rate).getMessage().toString());
		// "Later" closes the prompt, and the next three launches ask again.
		rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestHost.idle(100);
		rate = launchThrice();
		// "No" stops the prompt, so three more launches ask nothing.
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle(100);
		assertNull(launchThrice());

		// Clearing the rater's preferences makes the next three launches ask again.
		TestHost.context().getSharedPreferences("AppRater", 0).edit().clear().commit();
		rate = launchThrice();
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(100);
		Intent store = shadowOf(TestHost.context()).getNextStartedActivity();
		// "Rate" opens the app's store page and stops the prompt.
		assertEquals(Uri.parse("market://details?id=com.torvavo"), store.getData());
		assertNull(launchThrice());
	}
}
