/*
 * Drives whole games through the TorvaVo activity under Robolectric, moving time on with
 * TestHost.idle and reading dialogs, toasts and the saved profile. lastRound fixes a round's
 * outcome by rewriting every cup after the shake, so each test controls who wins and when a game
 * ends. Dialogs are found through ShadowDialog, and menus are rebuilt on demand so their titles
 * follow the saved settings.
 */
package com.torvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dice.diceplayer;
import com.torvavo.main.MainCover;
import com.torvavo.main.RulesDialog;
import com.torvavo.story.StoryLineDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Story, master, the game's menu, dialogs, tips, the back key and the profile. */
@RunWith(RobolectricTestRunner.class)
public class StoryMasterTest {

	@Before
	public void setUp() {
		TestHost.install();
	}

	private static String str(int id) {
		return TestHost.context().getString(id);
	}

	private static String[] arr(int id) {
		return TestHost.context().getResources().getStringArray(id);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * A single ACTION_DOWN at the view's centre with no UP; the intro pages and story dialogs here
	 * close on it.
	 */
	private static MotionEvent touch(View v) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
	}

	/**
	 * A fresh menu on each call, so item titles show the settings at the time it is built.
	 */
	private static RoboMenu menu(Activity a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	private static Dialog showing(Class<?> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message names the expected type and the dialog actually found, which may be null.
		assertTrue(type.getSimpleName() + " " + d, type.isInstance(d) && d.isShowing());
		return d;
	}

	/** Messages of the AlertDialogs shown so far: tips, and "Continue?". */
	private static List<String> alerts() {
		// Reads every dialog shown so far, so messages pile up over a whole test.
		List<String> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				shown.add(shadowOf((AlertDialog) d).getMessage().toString());
		return shown;
	}

	/** A vs game as the settings dialog starts it, up to the shake prompt. */
	private static TorvaVo startVs() {
		TorvaVo a = TestHost.startGame(0);
		showing(GameSettingsDialog.class).findViewById(R.id.ok_settings).performClick();
		TestHost.idle(500);
		return a;
	}

	/**
	 * The last round of a game against one computer: the loser-to-be has lost four rounds, the
	 * cups hold five ones each (a win for the user) or none, the user calls ten ones through the
	 * call button and count picker, and the computer, left no higher call, opens.
	 */
	private static void lastRound(TorvaVo a, boolean userWins) {
		// Four losses of 20 leave 20 life, so this round's loss ends the game.
		a.cur_game.game.players.get(userWins ? 1 : 0).damage_life(80);
		assertEquals(str(R.string.shake), ((TextView) a.findViewById(R.id.TxtShake)).getText().toString());
		click(a, R.id.TxtShake);
		for (diceplayer p : a.cur_game.game.players) {
			// Set after the shake has rolled, so the roll cannot overwrite them. Five ones per cup
			// count 6 each, 12 against the call of ten, so the opener loses; five twos count no
			// ones, so the caller loses.
			p.getdices().dice_numbers = userWins ? new int[] { 5, 0, 0, 0, 0, 0 } : new int[] { 0, 5, 0, 0, 0, 0 };
			p.check_special_cases(); // as the shake does
		}
		click(a, R.id.ok1);
		// Eight steps reach the ten of the call, the cap for two seats (2 × 5), so min_count
		// leaves the computer no face to raise and it opens.
		for (int i = 0; i < 8; i++)
			click(a, R.id.increment);
		click(a, R.id.ok1);
		// The computer's open lands within a second, the pause before its move.
		TestHost.idle(1000);
		assertTrue(((TextView) a.findViewById(R.id.TxtShake)).getText().toString().startsWith(str(R.string.lost)));
		assertEquals(0, a.cur_game.get_life(userWins ? 1 : 0));
	}

	@Test
	public void storyIntroChaptersLossAndEnding() {
		// Story mode starts on its intro pages with the table, the shake text and the life bar
		// hidden.
		TorvaVo a = TestHost.startGame(1);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.dicer_table).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TxtShake).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progress_MyLife).getVisibility());
		a.dispatchTouchEvent(touch(a.getWindow().getDecorView())); // skips the first of four pages
		// The remaining intro pages still take over 29.5 s, and the first chapter's dialog appears
		// within the next second.
		TestHost.idle(29500);
		assertNull(ShadowDialog.getLatestDialog());
		TestHost.idle(1000);

		String[] begin = arr(R.array.story_player_begin_array), reply = arr(R.array.story_me_begin_array);
		String[] after = arr(R.array.story_player_after_array);
		// Each chapter shows its opening line, then the reply after 1.5 s, and closes on a touch;
		// the same dialog later shows the closing line.
		for (int chapter = 0; chapter < 9; chapter++) {
			Dialog story = showing(StoryLineDialog.class);
			assertEquals(begin[chapter], text(story, R.id.player2_dialogue));
			TestHost.idle(1500);
			assertEquals(reply[chapter], text(story, R.id.player1_dialogue));
			story.dispatchTouchEvent(touch(story.getWindow().getDecorView()));
			assertFalse(story.isShowing());
			// Chapter 1 is lost first: "Continue?" replays it from its opening line, with the
			// saved chapter still 1.
			if (chapter == 1) {
				lastRound(a, false);
				TestHost.idle(2000);
				AlertDialog ask = (AlertDialog) showing(AlertDialog.class);
				assertEquals("Continue?", shadowOf(ask).getMessage().toString());
				ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				TestHost.idle(100);
				assertEquals(begin[1], text(showing(StoryLineDialog.class), R.id.player2_dialogue));
				assertEquals(1, TestHost.profile().getInt("story", -1));
				story.dispatchTouchEvent(touch(story.getWindow().getDecorView()));
				TestHost.idle(500);
			}
			lastRound(a, true);
			TestHost.idle(2000);
			assertTrue(story.isShowing());
			assertEquals(after[chapter], text(story, R.id.player2_dialogue));
			// The saved chapter advances on each win and wraps to 0 after the ninth.
			assertEquals((chapter + 1) % 9, TestHost.profile().getInt("story", -1));
			// This is the wait into the next chapter; the ending after chapter 8 is timed below.
			if (chapter < 8)
				TestHost.idle(5000);
		}
		// Finishing chapter 8 marks the story completed; five seconds later the dialog is gone and
		// the shake text and menu button are hidden.
		assertEquals(1, TestHost.profile().getInt("completed", 0));
		TestHost.idle(5000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TxtShake).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_menu).getVisibility());
		// master1 unlocks only after another 15 s, with a toast naming the first master, and the
		// activity then ends at the cover.
		assertFalse(TestHost.profile().getBoolean("master1", false));
		TestHost.idle(15000);
		assertTrue(TestHost.profile().getBoolean("master1", false));
		assertEquals(str(R.string.master_unlocked).replace("____", arr(R.array.master_players)[0]),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString());
		TestHost.atCover(a);
	}

	@Test
	public void masterWinTeachesPeepThenTheCoverReturns() {
		// A finished story with master1 unlocked, so master mode opens on the first master's line.
		TestHost.profile().edit().putInt("keyExp", 90).putInt("completed", 1).putBoolean("master1", true).commit();
		TorvaVo a = TestHost.startGame(2);
		Dialog master = showing(StoryLineDialog.class);
		assertEquals(arr(R.array.master_player_begin_array)[0], text(master, R.id.player2_dialogue));
		master.dispatchTouchEvent(touch(master.getWindow().getDecorView()));
		TestHost.idle(500);
		lastRound(a, true);
		TestHost.idle(2000);
		assertTrue(master.isShowing());
		assertEquals(arr(R.array.master_player_after_array)[0], text(master, R.id.player2_dialogue));
		// Beating this master grants 100 peep exp and a toast naming the learned special.
		assertEquals(100, TestHost.profile().getInt("peepExp", 0));
		assertEquals(str(R.string.learnSpecial) + " " + str(R.string.strPeep),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString());
		// After the 2 s wait the activity runs 9.9 s more and is at the cover by 10 s.
		TestHost.idle(9900);
		assertFalse(a.isFinishing());
		TestHost.idle(100);
		TestHost.atCover(a);
	}

	/** The menu's profile and rules items are tested with their dialogs below. */
	@Test
	public void gameMenuSavesMusicAndVibrationAndGoesBack() {
		TorvaVo a = startVs();
		RoboMenu menu = menu(a);
		assertEquals(str(R.string.music_on), menu.findItem(R.id.menu_music).getTitle());
		// Music off releases the media player, leaving it in END, and saves soundOff.
		a.onOptionsItemSelected(menu.findItem(R.id.menu_music));
		assertEquals(str(R.string.music_off), menu.findItem(R.id.menu_music).getTitle());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
		assertTrue(TestHost.profile().getBoolean("soundOff", false));
		// Vibration off changes its title and saves vibrateOff; back then leaves for the cover.
		a.onOptionsItemSelected(menu.findItem(R.id.menu_vibe));
		assertEquals(str(R.string.vibrate_off), menu.findItem(R.id.menu_vibe).getTitle());
		assertTrue(TestHost.profile().getBoolean("vibrateOff", false));
		a.onOptionsItemSelected(menu.findItem(R.id.menu_back));
		TestHost.atCover(a);
	}

	@Test
	public void profileDialogShowsTheSavedLevelExpAndSpecials() {
		// Each special's bar shows its exp within the current hundred: 250, 130 and 270 give 50,
		// 30 and 70.
		TestHost.profile().edit().putInt("keyExp", 130).putInt("luckyExp", 250).putInt("exchangeExp", 130)
				.putInt("peepExp", 270).commit();
		TorvaVo a = startVs();
		a.onOptionsItemSelected(menu(a).findItem(R.id.menu_profile));
		Dialog p = showing(ProfileDialog.class);
		// Lets the dialog lay out so that widths are measured.
		TestHost.idle(100);
		View bar = p.findViewById(R.id.progress_lucky); // each bar gets a third of the dialog, or more
		assertTrue(bar.getWidth() > p.getWindow().getDecorView().getWidth() / 3);
		assertEquals("Level 4", text(p, R.id.tv_mylvl));
		assertEquals("Exp 130 / 200", text(p, R.id.tv_myexp));
		int[][] specials = { { R.id.tv_lucky, R.id.progress_lucky, 1, 50 },
				{ R.id.tv_exchange, R.id.progress_exchange, 1, 30 }, { R.id.tv_peep, R.id.progress_peep, 2, 70 } };
		for (int[] s : specials) {
			assertEquals("Level " + s[2], text(p, s[0]));
			assertEquals(s[3], ((ProgressBar) p.findViewById(s[1])).getProgress());
		}
		p.findViewById(R.id.Button_profileview_close).performClick();
		assertFalse(p.isShowing());
	}

	private static void tapRulesClosed() {
		Dialog rules = showing(RulesDialog.class);
		// The click target is the first child of the content view's first child, and clicking it
		// closes the dialog.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0);
		scroll.getChildAt(0).performClick();
		assertFalse(rules.isShowing());
	}

	@Test
	public void rulesOnceAtANewPlayersFirstShakeAndFromTheGameMenu() {
		TorvaVo a = startVs();
		// A new player's first shake shows the rules and saves instructions, so the next game's
		// first shake shows none.
		click(a, R.id.TxtShake);
		tapRulesClosed();
		assertTrue(TestHost.profile().getBoolean("instructions", false));
		a.onOptionsItemSelected(menu(a).findItem(R.id.menu_rules));
		tapRulesClosed();
		click(startVs(), R.id.TxtShake);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // the calling tip, no rules
	}

	@Test
	public void tipsForCallingDiceAndNewlyLearnedSpecials() {
		TorvaVo a = startVs();
		click(a, R.id.TxtShake);
		// The first shake shows only the calling tip; ok1 adds the dice tip, which its positive
		// button closes.
		assertEquals(Arrays.asList(str(R.string.tipDiceCall)), alerts());
		click(a, R.id.ok1);
		AlertDialog tip = (AlertDialog) showing(AlertDialog.class);
		assertEquals(Arrays.asList(str(R.string.tipDiceCall), str(R.string.tipDice)), alerts());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(100);
		assertFalse(tip.isShowing());

		// With peep and exchange exp, the next game's first shake adds their tips after the two
		// already shown in this test.
		TestHost.profile().edit().putInt("keyExp", 10).putInt("peepExp", 100).putInt("exchangeExp", 100).commit();
		click(startVs(), R.id.TxtShake);
		assertEquals(Arrays.asList(str(R.string.tipDiceCall), str(R.string.tipDice), str(R.string.tipPeep),
				str(R.string.tipExchange)), alerts());
	}

	@Test
	public void backKeyClosesTheStoryDialogAndReturnsToTheCover() {
		// With a saved chapter of 4, the game opens straight on a chapter dialog.
		TestHost.profile().edit().putInt("keyExp", 40).putInt("story", 4).commit();
		TorvaVo a = TestHost.startGame(1);
		Dialog story = showing(StoryLineDialog.class);
		story.dispatchTouchEvent(touch(story.getWindow().getDecorView()));
		TestHost.idle(500);
		lastRound(a, true);
		TestHost.idle(2000);
		assertTrue(story.isShowing()); // the chapter's closing dialogue
		// The back key is consumed: it closes the closing dialogue and leaves for the cover.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(story.isShowing());
		TestHost.atCover(a);
		TestHost.idle(5000);
		assertFalse(story.isShowing()); // the next chapter does not start behind the cover
	}

	@Test
	public void profileLastsAcrossLaunchesUntilReset() {
		// From target 24 on, the platform refuses preferences that other apps may read.
		TestHost.context().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// Music off set from the cover menu is saved and read by the next game, which then has no
		// media player.
		MainCover cover = TestHost.start(MainCover.class, null);
		cover.onOptionsItemSelected(menu(cover).findItem(R.id.menu_music));
		TorvaVo game = TestHost.startGame(0);
		assertNull(game.mediaPlayer);
		assertEquals(str(R.string.music_off), menu(game).findItem(R.id.menu_music).getTitle());
		// resetProfile empties the saved preferences, so the next cover shows music on again.
		game.my_profile.resetProfile();
		assertTrue(TestHost.profile().getAll().isEmpty());
		game.onOptionsItemSelected(menu(game).findItem(R.id.menu_back));
		cover = TestHost.start(MainCover.class, TestHost.atCover(game));
		assertEquals(str(R.string.music_on), menu(cover).findItem(R.id.menu_music).getTitle());
	}
}
