/*
 * Plays vs games of TorvaVo the way a person would, through its views: the settings dialog, the
 * shake text, the face spinner and count picker, the seek bar that opens the cups, and taps on
 * dice for specials. After each shake dice() overwrites the engine's cups, so every outcome is
 * fixed, and with 900 exp the computers play at level 9 and raise predictably. TestHost.idle moves
 * the clock so computer turns, challenge countdowns, result delays and life-bar threads can
 * finish. The helpers share nothing but the activity passed in and the saved profile.
 */
package com.torvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dice.dicegame;
import com.dice.diceplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Vs games as a person plays them, from setup to the end, with specials, the count picker and the shake. */
@RunWith(RobolectricTestRunner.class)
public class VsGameTest {

	/** Dice per face for the engine's cups: five different dice count for no face. */
	private static final int[] DIFF = { 1, 1, 1, 1, 1, 0 };
	/** 2 2 2 3 3: a level 9 computer raises on twos. */
	private static final int[] TWOS = { 0, 3, 2, 0, 0, 0 };
	/** 3 4 5 6 6: two sixes, at most two of any other face. */
	private static final int[] SIXES = { 0, 0, 1, 1, 1, 2 };
	/**
	 * toasts() matches text exactly, so the trailing space is part of the message.
	 */
	private static final String LUCKY = "Yeah! LUCKY baby! ";

	@Before
	public void setUp() {
		TestHost.install();
	}

	/** A saved player past the rules dialog and the new player's tips. */
	private static void profile(int exp) {
		// commit() writes synchronously, so the activity started right after this sees the values.
		TestHost.profile().edit().putBoolean("instructions", true).putInt("keyExp", exp).commit();
	}

	/** Starts vs and confirms the settings with comps computers at the offered level. */
	private static TorvaVo vs(int comps) {
		TorvaVo a = TestHost.startGame(0);
		Dialog d = ShadowDialog.getLatestDialog();
		// The computer count starts at 1, so comps - 1 increments give comps computers.
		for (int i = 1; i < comps; i++)
			d.findViewById(R.id.comps).findViewById(R.id.increment).performClick();
		d.findViewById(R.id.ok_settings).performClick();
		// This lets the dialog close and the delayed setup run before the shake text is clicked.
		TestHost.idle(600);
		return a;
	}

	private static View v(Activity a, int id) {
		return a.findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String shown(View picker) {
		return text(picker.findViewById(R.id.timepicker_input));
	}

	private static void click(View picker, int button, int times) {
		for (int i = 0; i < times; i++)
			picker.findViewById(button).performClick();
	}

	/**
	 * Reads the adapter's values, which are die values, with -1 for a covered die.
	 */
	private static List<Integer> items(AdapterView<?> g) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			l.add((Integer) g.getAdapter().getItem(i));
		return l;
	}

	private static void tap(AdapterView<?> g, int pos) {
		// Clicks the child laid out at pos and uses pos as both position and id, so the view must
		// already be laid out.
		g.performItemClick(g.getChildAt(pos), pos, pos);
	}

	private static void select(TorvaVo a, int pos) {
		((Spinner) v(a, R.id.spinner1)).setSelection(pos);
		TestHost.idle(100);
	}

	/** Fixes an outcome: sets a cup after the shake. */
	private static void dice(TorvaVo a, int pid, int[] faces) {
		// Player 0 is the user and players 1 and up are the computers in seat order.
		diceplayer p = a.cur_game.game.players.get(pid);
		// faces holds counts per face from ones to sixes. For example SIXES copies {0,0,1,1,1,2},
		// giving the cup 3 4 5 6 6.
		System.arraycopy(faces, 0, p.getdices().dice_numbers, 0, 6);
		// Called after the copy so anything the engine derives from the cup matches the new
		// counts.
		p.check_special_cases();
	}

	/** Call, face at pos, the lowest count raised ups times, call again. */
	private static void call(TorvaVo a, int pos, int ups) {
		// The first click on ok1 opens the face and count controls and the second one confirms the
		// call. With ups at 0 the count stays at its lowest, which in these tests equals the
		// number of players: 2 with one computer, 3 with two and 4 with three.
		v(a, R.id.ok1).performClick();
		select(a, pos);
		click(v(a, R.id.numDice1), R.id.increment, ups);
		v(a, R.id.ok1).performClick();
	}

	private static void open(TorvaVo a) {
		((SeekBar) v(a, R.id.seekbar)).setProgress(100);
	}

	private static void yes(boolean yes) {
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle(100); // the dialog passes the click on through its handler
	}

	private static int toasts(String msg) {
		int n = 0;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Toasts without the app's custom view are skipped. The shown-toast list builds up
			// over the whole test, so the counts are cumulative.
			View tv = t.getView() == null ? null : t.getView().findViewById(R.id.txtToast);
			if (tv != null && text(tv).equals(msg))
				n++;
		}
		return n;
	}

	/** DicerHP moves a falling life bar from its own thread. */
	private static void bar(Activity a, int id, int life) throws InterruptedException {
		ProgressBar b = (ProgressBar) v(a, id);
		// The life bar is moved by a thread on real time, so each pass sleeps 10 ms and idles 10
		// ms to deliver its posts. The loop gives up after 200 passes, and the assert then reports
		// the last value.
		for (int i = 0; i < 200 && b.getProgress() != life; i++) {
			Thread.sleep(10);
			TestHost.idle(10);
		}
		assertEquals(life, b.getProgress());
	}

	@Test
	public void settingsStartTheChosenGameAndBackReturnsToTheCover() {
		profile(60); // level 3
		TorvaVo a = TestHost.startGame(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GameSettingsDialog && d.isShowing());
		View comps = d.findViewById(R.id.comps), lvl = d.findViewById(R.id.lvl);
		assertEquals("1", shown(comps));
		assertEquals("3", shown(lvl));
		// The computer count stops at 3 and the level stops at 1. Increasing the level stops at
		// the profile's level 3.
		click(comps, R.id.increment, 4);
		click(lvl, R.id.decrement, 4);
		assertEquals("3", shown(comps));
		assertEquals("1", shown(lvl));
		click(lvl, R.id.increment, 4);
		assertEquals("3", shown(lvl));
		click(lvl, R.id.decrement, 1);
		d.findViewById(R.id.ok_settings).performClick();
		assertFalse(d.isShowing());
		assertEquals(2, a.lvl);
		// A count of 3 shown gives 4 players: the user plus three computers.
		assertEquals(4, a.cur_game.game.players.size());
		TestHost.idle(600);
		v(a, R.id.TxtShake).performClick();
		// Once the dice are rolled, the arrow for paging through the computers appears.
		assertEquals(View.VISIBLE, v(a, R.id.imageRight).getVisibility());

		TorvaVo b = TestHost.startGame(0);
		Dialog e = ShadowDialog.getLatestDialog();
		// The back key on the settings dialog dismisses it and sends the activity back to the
		// cover.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(e.isShowing());
		TestHost.atCover(b);
	}

	@Test
	public void aRoundFromShakeToResultAndTheLoserCallsFirst() throws Exception {
		profile(900); // level 9: computers weigh the odds and never guess
		TorvaVo a = vs(1);
		TextView tv = (TextView) v(a, R.id.TxtShake);
		assertEquals(a.getString(R.string.shake), text(tv));
		tv.performClick();
		assertEquals(View.INVISIBLE, tv.getVisibility());
		assertEquals(dicegame.cupTodices(a.cur_game.getDices(0)), items(a.gv_uDice));
		// The user's cup is shown face up and the computer's five dice are covered.
		assertEquals(Collections.nCopies(5, -1), items(a.gv_compDice));
		assertEquals(View.VISIBLE, v(a, R.id.ok1).getVisibility());
		dice(a, 0, SIXES);
		dice(a, 1, TWOS);
		// Twos on the table come to 0 from SIXES plus 3 from TWOS. The computer's call of 3 twos
		// therefore stands, and the user loses by opening.
		call(a, 1, 0); // 2 twos
		assertEquals("  2 dice ", text(v(a, R.id.TxtMyCall)));
		TestHost.idle(1000); // the computer raises to 3 twos and the turn comes back
		assertEquals("  3 dice ", text(v(a, R.id.TxtPlayerCall)));
		assertEquals(View.VISIBLE, v(a, R.id.ok1).getVisibility());
		assertEquals(View.VISIBLE, v(a, R.id.seekbar).getVisibility());
		open(a);
		assertEquals("Lost!\n\nTotal 3 dice", text(tv));
		assertEquals(R.drawable.you, shadowOf(tv.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(dicegame.cupTodices(TWOS), items(a.gv_compDice));
		assertEquals(100, ((ProgressBar) v(a, R.id.progress_CompLife)).getProgress());
		// The loser pays 20, so the user's life goes from 100 to 80.
		bar(a, R.id.progress_MyLife, 80);

		TestHost.idle(2000);
		tv.performClick(); // the user lost and calls first
		assertEquals(View.VISIBLE, v(a, R.id.ok1).getVisibility());
		dice(a, 0, SIXES);
		dice(a, 1, DIFF);
		// DIFF gives no sixes, so the total stays at the user's 2 sixes.
		call(a, 5, 0); // 2 sixes, which stand
		TestHost.idle(1000); // the computer opens and loses
		assertEquals("Lost!\n\nTotal 2 dice", text(tv));
		assertEquals(80, a.cur_game.get_life(1));
		bar(a, R.id.progress_CompLife, 80);

		// ok1 stays hidden while the computer makes the first call, and it appears once the turn
		// passes back to the user.
		tv.performClick(); // the computer lost and calls first
		assertEquals(View.INVISIBLE, v(a, R.id.ok1).getVisibility());
		TestHost.idle(1000);
		assertEquals(View.VISIBLE, v(a, R.id.TxtPlayerCall).getVisibility());
		assertEquals(View.VISIBLE, v(a, R.id.ok1).getVisibility());
	}

	/** Two computers; the user calls 3 ones, computer 1 raises to 4 twos, computer 2 is next. */
	private static TorvaVo challenged() {
		TorvaVo a = vs(2);
		v(a, R.id.TxtShake).performClick();
		dice(a, 0, SIXES);
		dice(a, 1, TWOS);
		// Computer 2 holds 2 2 3 4 5, so twos on the table come to 3 plus 2.
		dice(a, 2, new int[] { 0, 2, 1, 1, 1, 0 });
		call(a, 0, 0);
		TestHost.idle(1000);
		assertEquals("  4 dice ", text(v(a, R.id.TxtPlayerCall)));
		assertEquals(View.VISIBLE, v(a, R.id.seekbar).getVisibility());
		// The user is offered the challenge through the seek bar and has no call button, so the
		// round waits on the countdown.
		assertEquals(View.INVISIBLE, v(a, R.id.ok1).getVisibility());
		return a;
	}

	private static void computer2Played(TorvaVo a) {
		// After a decline the bar is gone, and the idle lets computer 2 take its turn and shows
		// its page.
		assertEquals(View.INVISIBLE, v(a, R.id.seekbar).getVisibility());
		TestHost.idle(1000);
		assertEquals(2, a.cur_view_pid);
		assertEquals(a.cur_game.get_playername(2), text(v(a, R.id.txtPlayerName)));
	}

	@Test
	public void aChallengeOpensAtDoubleStakesOrATouchOrTheTimeoutDeclines() {
		profile(900);
		TorvaVo a = challenged();
		// The whole countdown runs out, which counts as declining the challenge.
		TestHost.idle(10000);
		assertEquals("done!", ShadowToast.getTextOfLatestToast()); // the countdown toast, shown from 3
		computer2Played(a);

		TorvaVo b = challenged();
		// A single touch anywhere declines the challenge before the countdown ends.
		b.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		computer2Played(b);

		TorvaVo c = challenged();
		open(c); // 4 twos stand: 3 + 2, and the opener pays double
		assertEquals("Lost!\n\nTotal 5 dice", text(v(c, R.id.TxtShake)));
		// Double stakes cost the user 40 of 100, while the computer's life is untouched.
		assertEquals(60, c.cur_game.get_life(0));
		assertEquals(100, c.cur_game.get_life(1));
	}

	private static void fling(TorvaVo a, float dx) {
		// The gesture is down, then halfway, then up, over 20 ms. A negative dx moves to the next
		// computer and a positive dx moves back.
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
	}

	private static void shows(TorvaVo a, int pid, int called) {
		assertEquals(pid, a.cur_view_pid);
		assertEquals(a.cur_game.get_playername(pid), text(v(a, R.id.txtPlayerName)));
		assertEquals("  " + called + " dice ", text(v(a, R.id.TxtPlayerCall)));
		assertEquals(100, ((ProgressBar) v(a, R.id.progress_CompLife)).getProgress());
		// Each computer's page shows full life and covered dice until the cups are opened.
		assertEquals(Collections.nCopies(5, -1), items(a.gv_compDice));
	}

	@Test
	public void buttonsAndSwipesPageThroughTheComputers() {
		profile(900);
		TorvaVo a = vs(3);
		v(a, R.id.TxtShake).performClick();
		int[] two = { 0, 4, 1, 0, 0, 0 };
		dice(a, 1, TWOS);
		dice(a, 2, two);
		dice(a, 3, new int[] { 0, 5, 0, 0, 0, 0 });
		// Twos on the table come to 3, 4 and 5 from the three computers.
		call(a, 0, 0); // 4 ones; the computers raise to 5, 6 and 7 twos, the challenges time out
		// This covers the three computers' turns and each challenge timing out.
		TestHost.idle(23000);
		View left = v(a, R.id.imageLeft), right = v(a, R.id.imageRight);
		shows(a, 3, 7);
		left.performClick();
		shows(a, 2, 6);
		left.performClick();
		// Two more presses from computer 2 stop at computer 1, so paging does not wrap.
		left.performClick();
		shows(a, 1, 5);
		fling(a, -300);
		shows(a, 2, 6);
		fling(a, 300);
		shows(a, 1, 5);
		// Three presses from computer 1 stop at computer 3, the last one.
		for (int i = 0; i < 3; i++)
			right.performClick();
		shows(a, 3, 7);
		open(a); // the cups open and show
		left.performClick();
		// After opening, going back to computer 2 shows its cup 2 2 2 2 3 face up.
		assertEquals(dicegame.cupTodices(two), items(a.gv_compDice));
	}

	/** A round the computer loses whatever it does; the user's dice are set before the computer plays. */
	private static void winRound(TorvaVo a) {
		v(a, R.id.TxtShake).performClick();
		// ok1 shows right after the shake only when the user calls first.
		boolean userFirst = v(a, R.id.ok1).getVisibility() == View.VISIBLE;
		// When the computer calls first, both cups get DIFF, so no face counts and any call the
		// computer makes fails.
		dice(a, 0, userFirst ? SIXES : DIFF);
		dice(a, 1, DIFF);
		if (userFirst)
			call(a, 5, 0); // 2 sixes, which stand; any raise fails
		TestHost.idle(1000);
		// If the result text is still hidden, the computer has called and is waiting, so the user
		// opens.
		if (v(a, R.id.TxtShake).getVisibility() != View.VISIBLE)
			open(a);
	}

	@Test
	public void aWinAddsExpAndContinueStartsAnotherGameOrReturns() {
		profile(50); // level 2, 10 short of level 3
		TorvaVo a = vs(1);
		for (int i = 0; i < 5; i++)
			winRound(a);
		// Five losses of 20 each bring the computer's life from 100 to 0.
		assertEquals(0, a.cur_game.get_life(1));
		TestHost.idle(2000);
		// Exp rises from 50 to 60, and the level-up toast is shown once.
		assertEquals(60, TestHost.profile().getInt("keyExp", 0));
		assertEquals(1, toasts("Level up!  Level 3"));
		assertEquals("Continue?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		yes(true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GameSettingsDialog && d.isShowing());
		d.findViewById(R.id.ok_settings).performClick();
		TestHost.idle(600);
		assertEquals(a.getString(R.string.shake), text(v(a, R.id.TxtShake)));
		assertEquals(100, a.cur_game.get_life(1));
		for (int i = 0; i < 5; i++)
			winRound(a);
		TestHost.idle(2000);
		// The second won game adds another 10 exp, bringing the total to 70.
		assertEquals(70, TestHost.profile().getInt("keyExp", 0));
		// Declining "Continue?" finishes the activity into the cover.
		yes(false);
		TestHost.atCover(a);
	}

	/** A round the user loses unless lucky: no face counts, the user calls 2 ones, the computer opens. */
	private static void lose(TorvaVo a) {
		v(a, R.id.TxtShake).performClick();
		dice(a, 0, DIFF);
		dice(a, 1, DIFF);
		call(a, 0, 0);
		TestHost.idle(1000);
	}

	@Test
	public void peepExchangeAndLuckyCostOrSpareLifeAndAMasterExchanges() {
		// These keys set the special counts and lucky chance that the game reads. The "master1"
		// flag is needed for the master game started later in this test.
		TestHost.profile().edit().putInt("peepExp", 400).putInt("exchangeExp", 200).putInt("luckyExp", 600)
				.putBoolean("master1", true).commit();
		profile(900);
		TorvaVo a = vs(1);
		int life = 0;
		// Rounds are played until a lucky toast appears. Each earlier loss costs 20, so after five
		// losses the game is over and is restarted through "Continue?" and settings.
		for (int round = 0; toasts(LUCKY) == 0; round++) {
			assertTrue(round < 40);
			if (a.cur_game.isGameOver()) { // five losses without luck: play on
				TestHost.idle(2000);
				yes(true);
				ShadowDialog.getLatestDialog().findViewById(R.id.ok_settings).performClick();
				TestHost.idle(600);
			}
			life = a.cur_game.get_life(0);
			lose(a);
		}
		// The lucky round leaves the user's life where it was before that round.
		assertEquals(life, a.cur_game.get_life(0));
		// The user keeps losing until life reaches 20 or less.
		for (int round = 0; a.cur_game.get_life(0) > 20; round++) {
			assertTrue(round < 40);
			lose(a);
		}

		v(a, R.id.TxtShake).performClick(); // life 20, 4 peeps and 2 exchanges, 5 life each
		TestHost.idle(100);
		// Tapping a covered computer die peeps at it: the die is uncovered, 5 life is taken and
		// the peep count drops from 4 to 3.
		tap(a.gv_compDice, 0);
		assertEquals(1, toasts("Peep!!!"));
		assertEquals(dicegame.cupTodices(a.cur_game.getDices(1)).get(0), items(a.gv_compDice).get(0));
		assertEquals(15, a.cur_game.get_life(0));
		assertEquals(" X 3", text(v(a, R.id.special_peep)));
		tap(a.gv_uDice, 0);
		assertEquals(1, toasts("Exchange!!!"));
		Dialog ex = ShadowDialog.getLatestDialog();
		ListView faces = (ListView) ex.findViewById(R.id.lstexchangedice);
		TestHost.idle(100);
		// Picking list position 5 puts the value 5 at the tapped position 0. The other dice keep
		// their places, so only the sorted list matches the cup.
		tap(faces, 5);
		assertFalse(ex.isShowing());
		List<Integer> mine = items(a.gv_uDice);
		assertEquals(5, (int) mine.get(0));
		Collections.sort(mine);
		assertEquals(dicegame.cupTodices(a.cur_game.getDices(0)), mine);
		assertEquals(10, a.cur_game.get_life(0));
		assertEquals(" X 1", text(v(a, R.id.special_exchange)));
		tap(a.gv_compDice, 1);
		tap(a.gv_compDice, 2);
		// Two more peeps take 10, leaving the user at 0 life.
		assertEquals(0, a.cur_game.get_life(0));
		String nolife = a.getString(R.string.nolife);
		tap(a.gv_compDice, 3);
		assertEquals(1, toasts(nolife));
		// At 0 life a peep is refused with the no-life toast and the die stays covered.
		assertEquals(-1, (int) items(a.gv_compDice).get(3));
		tap(a.gv_uDice, 1);
		assertEquals(2, toasts(nolife));
		// An exchange at 0 life is refused too, and no new exchange dialog opens.
		assertEquals(ex, ShadowDialog.getLatestDialog());
		assertEquals(" X 1", text(v(a, R.id.special_peep)));

		TorvaVo m = TestHost.startGame(2); // the master raises to 3 twos on 2 ones, and exchanges at times
		int[] before;
		List<Integer> shownBefore;
		// Rounds repeat until the master answers with an exchange toast. Otherwise the user opens,
		// and a finished game is continued.
		for (int round = 0;; round++) {
			assertTrue(round < 40);
			if (m.cur_game.isGameOver())
				yes(true);
			TestHost.idle(600);
			v(m, R.id.TxtShake).performClick();
			dice(m, 1, TWOS);
			// The counts are cloned because the engine may change the same array when it
			// exchanges.
			before = m.cur_game.getDices(0).clone();
			shownBefore = items(m.gv_uDice);
			call(m, 0, 0);
			TestHost.idle(1000);
			if (toasts(m.getString(R.string.strExchange) + " !!!") > 0)
				break;
			open(m);
			TestHost.idle(2000);
		}
		// The exchange turned exactly one more of the user's dice into a two.
		assertEquals(before[1] + 1, m.cur_game.getDices(0)[1]);
		List<Integer> now = items(m.gv_uDice);
		for (int i = 0; i < 5; i++) // the changed die pulses
			assertEquals(!now.get(i).equals(shownBefore.get(i)), m.gv_uDice.getChildAt(i).getAnimation() != null);
		Collections.sort(now);
		assertEquals(dicegame.cupTodices(m.cur_game.getDices(0)), now);
	}

	// The count picker holds the raising rule through the face spinner
	@Test
	public void theCountPickerFollowsTheFaceSpinner() {
		profile(900);
		TorvaVo a = vs(1);
		v(a, R.id.TxtShake).performClick();
		dice(a, 1, TWOS);
		call(a, 0, 0); // 2 ones; the computer raises to 3 twos
		TestHost.idle(1000);
		v(a, R.id.ok1).performClick();
		View count = v(a, R.id.numDice1);
		// The computer's call of 3 twos is the start value when the controls open.
		assertEquals("3", shown(count));
		select(a, 1); // twos again need 4
		// Decrements cannot go below 4 while twos are selected.
		click(count, R.id.decrement, 2);
		assertEquals("4", shown(count));
		select(a, 4); // fives may stay at 3, the chosen 4 is kept
		assertEquals("4", shown(count));
		click(count, R.id.decrement, 2);
		assertEquals("3", shown(count));
		// Selecting ones keeps the 3 that was chosen.
		select(a, 0); // ones may stay at 3
		assertEquals("3", shown(count));
		select(a, 1);
		// Going back to twos raises the count to 4, their lowest.
		assertEquals("4", shown(count));
		click(count, R.id.increment, 8); // up to the 10 dice on the table
		assertEquals("10", shown(count));
		v(a, R.id.ok1).performClick();
		assertEquals("  10 dice ", text(v(a, R.id.TxtMyCall)));
	}

	// A shake of the device reaches Shake_OnClick
	@Test
	public void threeQuickJoltsRollTheDice() {
		profile(900);
		TorvaVo a = vs(1);
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		// The default accelerometer is the one TestHost.install() provides.
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager s = shadowOf(sm);
		assertEquals(1, s.getListeners().size());
		// x changes while z holds gravity at 9.8. The 600 ms idle after each group makes the jolts
		// too far apart to count.
		float[][] moves = { { 0, 10, 0, 10, 0 }, { 20 }, { 0 }, { 20 } }; // gentle, then three jolts too slow
		for (float[] xs : moves) {
			for (float x : xs)
				s.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { x, 0, 9.8f }).build());
			TestHost.idle(600);
		}
		assertEquals(View.VISIBLE, v(a, R.id.TxtShake).getVisibility());
		// These two readings arrive with no clock movement between them, unlike the groups above,
		// and they roll the dice.
		for (float x : new float[] { 0, 20 })
			s.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { x, 0, 9.8f }).build());
		assertEquals(View.INVISIBLE, v(a, R.id.TxtShake).getVisibility());
		assertEquals(dicegame.cupTodices(a.cur_game.getDices(0)), items(a.gv_uDice));
		// The shake listener is unregistered once the dice are rolled.
		assertTrue(s.getListeners().isEmpty());
	}
}
