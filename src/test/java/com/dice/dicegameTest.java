/*
 * Checks dicegame inside a TorvaVo started by TestHost: the raising rule across many computer
 * calls, counting at an open, damage, turn order, game over and peeking. Several tests write cups
 * directly through cups and read the count back through total.
 */
package com.dice;

import static org.junit.Assert.*;

import com.torvavo.DiceImageAdapter;
import com.torvavo.R;
import com.torvavo.TestHost;
import com.torvavo.TorvaVo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class dicegameTest {

	@Before
	public void setUp() {
		TestHost.install();
		// Music off: with the looping 100 ms track, ShadowMediaPlayer can post each loop's next
		// event twice, and long idles then never end.
		TestHost.profile().edit().putBoolean("soundOff", true).commit();
	}

	/** A vs game with n computers at level lvl, its first round shaken with the user to call. */
	private static TorvaVo play(int n, int lvl) {
		TorvaVo a = TestHost.startGame(0);
		a.init_game_details(n, lvl);
		TestHost.idle(600);
		a.Shake_OnClick();
		return a;
	}

	private static void cups(dicegame g, int[]... dice) {
		// Seats count from 0, the user first; recomputing special keeps count in step with the new
		// cup.
		for (int pid = 0; pid < dice.length; pid++) {
			diceplayer p = g.game.players.get(pid);
			System.arraycopy(dice[pid], 0, p.getdices().dice_numbers, 0, 6);
			p.check_special_cases();
		}
	}

	private static int total(dicegame g, int face) {
		// Uses a count of 1 with the face; only the total is read.
		g.set_call(face, 1);
		g.Open();
		return g.get_totaldices();
	}

	@Test
	public void everyComputerRaiseObeysTheRaisingRule() {
		TorvaVo a = play(3, 1);
		int raises = 0;
		// Ninety rounds step the face every three rounds through 1 to 6: r = 3 gives (2, 7) and r
		// = 4 gives (2, 20).
		for (int r = 0; r < 90; r++) {
			// A finished game is replaced so that every round has live players.
			if (a.cur_game.isGameOver())
				a.init_game_details(3, 1);
			a.first_player = 0;
			a.current_game_over = false;
			a.Shake_OnClick();
			dicegame g = a.cur_game;
			// two calls in three stand at the cap of 20, where faces up to f would need 21
			int f = 1 + r / 3 % 6, c = r % 3 == 0 ? 4 + r % 15 : 20, who = 0;
			g.set_call(f, c);
			g.cur_j = 1;
			// With the user as caller, each new caller id marks a fresh computer call.
			g.setCalledDicer(0);
			g.run();
			// Stops on an open, or once computer 3, the last seat, has called, since the turn then
			// passes to the user.
			for (int s = 0; s < 40 && !a.cup_opened && who != 3; s++) {
				TestHost.idle(1000);
				if (g.getCalledDicer() == who)
					continue;
				int nf = g.get_curDiceNum(), nc = g.get_curCalledTotal();
				String call = "(" + f + "," + c + ") -> (" + nf + "," + nc + ")";
				// 20 is five dice times four seats, the cap play never passes.
				assertTrue(call, nc <= 20);
				// The same rule as min_count: over ones, or at or under a non-one face, the count
				// must rise.
				if (f == 1 || (nf != 1 && nf <= f))
					assertTrue(call, nc > c);
				else
					assertTrue(call, nc >= c);
				f = nf;
				c = nc;
				who = g.getCalledDicer();
				raises++;
			}
		}
		// Shows that the computers did raise and did not only open.
		assertTrue(raises > 5);
	}

	@Test
	public void openCountsOnesAsWildAndTheSpecialCups() {
		dicegame g = play(1, 1).cur_game;
		cups(g, new int[] { 2, 0, 3, 0, 0, 0 }, new int[] { 1, 0, 1, 0, 3, 0 });
		// The user counts 3 threes and 2 ones, the computer 1 and 1, making 7; toward ones only
		// ones count, 2 + 1.
		assertEquals(7, total(g, 3));
		assertEquals(3, total(g, 1));
		cups(g, new int[] { 1, 1, 1, 1, 1, 0 }, new int[] { 0, 0, 2, 0, 3, 0 });
		// Five different faces count nothing, leaving the computer's 2.
		assertEquals(2, total(g, 3));
		cups(g, new int[] { 0, 0, 0, 5, 0, 0 }, new int[] { 1, 0, 0, 2, 2, 0 });
		// Five 4s count 6, and the computer's 2 fours and a one count 3, making 9.
		assertEquals(9, total(g, 4));
	}

	@Test
	public void openCostsTheLoser20Or40WhenDoubled() {
		dicegame g = play(1, 1).cur_game;
		cups(g, new int[] { 0, 0, 3, 2, 0, 0 }, new int[] { 1, 0, 1, 0, 3, 0 });
		g.setCalledDicer(1);
		g.setOpenDicer(0);
		g.set_call(3, 6);
		// Five threes against six called: caller 1 loses 20.
		assertTrue(g.Open());
		assertArrayEquals(new int[] { 100, 80 }, g.get_lives());
		g.set_call(3, 5);
		g.pdouble = true;
		// Five against five called holds, so opener 0 loses 40 with the double.
		assertFalse(g.Open());
		assertArrayEquals(new int[] { 60, 80 }, g.get_lives());
	}

	@Test
	public void turnsSkipAComputerOutOfLife() {
		dicegame g = play(3, 1).cur_game;
		g.game.players.get(2).damage_life(100);
		g.set_call(0, 4);
		g.setCalledDicer(-1);
		g.cur_j = 2;
		g.run();
		// run skips the dead seat at once, before any pause.
		assertEquals(3, g.cur_j);
		g.cur_j = 1;
		g.run();
		// After the pause computer 1 must call, since a first call cannot open, and the turn then
		// skips dead seat 2.
		TestHost.idle(1000);
		assertEquals(1, g.getCalledDicer());
		assertEquals(3, g.cur_j);
	}

	@Test
	public void gameIsOverWhenTheUserOrEveryComputerIsOutOfLife() {
		TorvaVo a = play(2, 1);
		a.cur_game.game.me.damage_life(100);
		assertTrue(a.cur_game.isGameOver());
		a.init_game_details(2, 1);
		dicegame g = a.cur_game;
		g.game.players.get(1).damage_life(100);
		assertFalse(g.isGameOver());
		g.game.players.get(2).damage_life(100);
		assertTrue(g.isGameOver());
	}

	@Test
	public void aPeepedDieStaysShownUntilTheNextRound() {
		// 100 peep exp gives peep level 1.
		TestHost.profile().edit().putInt("peepExp", 100).commit();
		TorvaVo a = play(2, 1);
		TestHost.idle(100);
		DiceImageAdapter grid = (DiceImageAdapter) a.gv_compDice.getAdapter();
		List<Integer> masked = a.cur_game.get_player_masked_dices(1);
		int face = dicegame.cupTodices(a.cur_game.getDices(1)).get(2);
		assertEquals(-1, (int) masked.get(2));
		assertNotNull(a.gv_compDice.getChildAt(2));
		a.gv_compDice.performItemClick(a.gv_compDice.getChildAt(2), 2, 2);
		assertEquals(face, (int) masked.get(2));
		// Peeking costs the user 5 life.
		assertEquals(95, a.cur_game.get_life(0));
		a.findViewById(R.id.imageRight).performClick();
		assertEquals(-1, grid.getDiceItem(2));
		a.findViewById(R.id.imageLeft).performClick();
		assertEquals(face, grid.getDiceItem(2));
		a.first_player = 0;
		a.Shake_OnClick();
		assertEquals(-1, (int) a.cur_game.get_player_masked_dices(1).get(2));
		assertEquals(-1, grid.getDiceItem(2));
	}
}
