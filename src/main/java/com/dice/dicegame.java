/*
 * Runs rounds of a dice-calling game between the user, always player 0, and computers 1 to n
 * seated on a dicetable. game_init builds the table and the special levels from the profile. reset
 * clears the call and the masks before each round, and game_shake rerolls every live cup. run
 * passes the turn to the next live player: to the user through main.MyTurn, or to a computer by
 * posting play after a pause. The standing call lives in game.currentDiceNum and
 * game.currentCalledTotal, with called_dicer and open_dicer naming who made it and who challenged
 * it, and Open settles the challenge from these. Every entry that starts a turn or a game first
 * calls cleanup, so a computer move queued earlier never runs late.
 */
package com.dice;

import android.os.Handler;
import android.os.Looper;

import com.torvavo.DicerProfile;
import com.torvavo.DicerSpecials;
import com.torvavo.R;
import com.torvavo.TorvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class dicegame
{
	/**
	 * Value of a die in masked_dices that the user has not seen; real faces run 0 to 5.
	 */
	private static final int HIDDEN = -1;
	/**
	 * Milliseconds run waits before a computer's move.
	 */
	private static final int PAUSE = 1000;
	/**
	 * Life lost by the loser of an open, doubled while pdouble is set; lives start at 100, so five
	 * plain losses end a player.
	 */
	private static final int DAMAGE = 20;

	public dicetable game;
	public int num_computers;
	/**
	 * Index in game.players of the player to move; run moves it past players with no life.
	 */
	public int cur_j;
	public boolean pdouble;
	public DicerSpecials specials = new DicerSpecials();
	/**
	 * For each computer pid 1 to n, its five dice in cupTodices order as the user sees them,
	 * HIDDEN until revealed.
	 */
	public HashMap<Integer, List<Integer>> masked_dices = new HashMap<Integer, List<Integer>>();

	private TorvaVo main;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Random rand = new Random();
	private int lvl;
	/**
	 * Open's lucky rescue chance is lucky_rank times 10 percent.
	 */
	private int lucky_rank;
	/**
	 * -1 while no call stands this round; play then treats its move as the first call.
	 */
	private int called_dicer = -1;
	private int open_dicer = -1;
	/**
	 * Count from the last Open, read by get_totaldices.
	 */
	private int total_dices;

	public dicegame(TorvaVo main)
	{
		this.main = main;
	}

	/**
	 * Vs draws distinct story characters, story plays the chapter lvl, master draws an unlocked
	 * master (the first one when none is).
	 */
	public void game_init(int numComp, int lvl)
	{
		// Drops a computer move still queued from an earlier game before the table is replaced.
		cleanup();
		DicerProfile.Profile profile = main.my_profile.myProfile;
		List<Integer> pool = new ArrayList<Integer>();
		if (main.MODE == 0)
		{
			for (int i = 0; i < 9; i++)
				pool.add(i);
		}
		else if (main.MODE == 1)
			pool.add(lvl);
		else
		{
			if (profile.master1)
				pool.add(9);
			if (profile.master2)
				pool.add(10);
			if (profile.master3)
				pool.add(11);
			if (pool.isEmpty())
				pool.add(9);
		}
		// Shuffling and then cycling with i % size gives distinct ids while the pool lasts and
		// repeats after that: story mode's single entry seats every computer as chapter lvl, and
		// vs repeats from the tenth computer on.
		Collections.shuffle(pool, rand);
		int[] ids = new int[numComp];
		for (int i = 0; i < numComp; i++)
			ids[i] = pool.get(i % pool.size());

		num_computers = numComp;
		this.lvl = lvl;
		// Only the user's player carries the profile's peep and exchange exp; computers get 0.
		game = new dicetable(ids, profile.peep, profile.exchange);
		masked_dices.clear();
		// Masks are keyed by pid 1 to numComp, matching the computers' indices in game.players.
		for (int pid = 1; pid <= numComp; pid++)
			masked_dices.put(pid, new ArrayList<Integer>(Collections.nCopies(5, HIDDEN)));
		// Levels are whole hundreds of exp: peep 270 gives 2. lucky_rank drops one more, so lucky
		// 250 gives rank 1, a 10 percent rescue, and lucky under 200 never rescues even though
		// specials.lucky is set.
		specials.peep = profile.peep / 100;
		specials.exchange = profile.exchange / 100;
		specials.lucky = profile.lucky != 0;
		lucky_rank = profile.lucky / 100 - 1;

		main.init_Comp_Costumes(ids);
		if (main.MODE != 0)
			main.showStory(false);
	}

	public void reset()
	{
		cleanup();
		pdouble = false;
		for (diceplayer p : game.players)
		{
			p.called_dice = 0;
			p.called_count = 0;
		}
		game.currentDiceNum = 0;
		// With no face called, min_count returns this total for every face, so the opening call
		// needs at least one die per seat: 4 with three computers.
		game.currentCalledTotal = num_computers + 1;
		called_dicer = -1;
		open_dicer = -1;
		// Refills each mask in place, so lists already handed out by get_player_masked_dices see
		// the reset.
		for (List<Integer> masked : masked_dices.values())
			Collections.fill(masked, HIDDEN);
	}

	public void game_shake()
	{
		for (diceplayer p : game.players)
		{
			// Dead players keep their old cup, which Open and play skip; check_special_cases must
			// follow each roll because count reads the flag it sets.
			if (p.getlife() > 0)
			{
				p.getdices().shake(rand);
				p.check_special_cases();
			}
		}
		if (specials.peep > 0)
			specials.GotPeep(main);
		if (specials.exchange > 0)
			specials.GotExchange(main);
	}

	public static List<Integer> cupTodices(int[] dice_numbers)
	{
		List<Integer> dices = new ArrayList<Integer>();
		// Expands counts to sorted 0-based faces: {2,0,3,0,0,0} gives [0,0,2,2,2], the form
		// DiceImageAdapter draws.
		for (int face = 0; face < dice_numbers.length; face++)
			for (int i = 0; i < dice_numbers[face]; i++)
				dices.add(face);
		return dices;
	}

	public List<Integer> get_player_masked_dices(int pid)
	{
		// Returns the stored list itself, so a reveal written into it changes masked_dices.
		return masked_dices.get(pid);
	}

	public void set_call(int dice, int count)
	{
		// set_call itself applies no raising rule.
		game.currentDiceNum = dice;
		game.currentCalledTotal = count;
	}

	public int get_curDiceNum()
	{
		return game.currentDiceNum;
	}

	public int get_curCalledTotal()
	{
		return game.currentCalledTotal;
	}

	public void setCalledDicer(int pid)
	{
		called_dicer = pid;
	}

	public int getCalledDicer()
	{
		return called_dicer;
	}

	public void setOpenDicer(int pid)
	{
		open_dicer = pid;
	}

	public int getOpenDicer()
	{
		return open_dicer;
	}

	/**
	 * The first live player from cur_j on takes the turn: the user at once, a computer after the
	 * pause.
	 */
	public void run()
	{
		// A second run before the pause ends replaces the queued move instead of adding another.
		cleanup();
		// A dead cur_j moves on at once, before the pause; only then is the user's turn decided.
		if (game.players.get(cur_j).getlife() <= 0)
			cur_j = next_live(cur_j);
		if (cur_j == 0)
		{
			main.MyTurn();
			return;
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				play();
			}
		}, PAUSE);
	}

	public void runComputer()
	{
		run();
	}

	/**
	 * True when fewer dice show the called face than called, so the caller loses; otherwise the
	 * opener loses.
	 */
	public boolean Open()
	{
		// Counts only live players, each through count, which applies wild ones and special cups.
		// Example: a call of 3 ×6 over cups {0,0,3,2,0,0} and {1,0,1,0,3,0} counts 3 + 2 = 5,
		// under 6, so the caller loses.
		total_dices = 0;
		for (diceplayer p : game.players)
		{
			if (p.getlife() > 0)
				total_dices += p.count(game.currentDiceNum);
		}
		boolean win = total_dices < game.currentCalledTotal;
		// loser is -1 when the side it picks was never set, and then no one is damaged.
		int loser = win ? called_dicer : open_dicer;
		// Only the user can be rescued, and the rescue replaces the damage.
		if (loser == 0 && specials.lucky && rand.nextInt(100) < lucky_rank * 10)
			specials.GotLucky(main);
		else if (loser >= 0)
			game.players.get(loser).damage_life(pdouble ? DAMAGE * 2 : DAMAGE);
		return win;
	}

	public int[] getDices(int pid)
	{
		return game.players.get(pid).getdices().dice_numbers;
	}

	public int[] get_lives()
	{
		int[] lives = new int[game.players.size()];
		for (int pid = 0; pid < lives.length; pid++)
			lives[pid] = get_life(pid);
		return lives;
	}

	public int get_life(int pid)
	{
		return game.players.get(pid).getlife();
	}

	public int get_id(int pid)
	{
		return game.players.get(pid).id;
	}

	public String get_playername(int pid)
	{
		int id = get_id(pid);
		// Ids 0 to 8 index story_players; 9 and up index master_players from 0.
		if (id < 9)
			return main.getResources().getStringArray(R.array.story_players)[id];
		return main.getResources().getStringArray(R.array.master_players)[id - 9];
	}

	public int get_masterid()
	{
		return get_id(1);
	}

	public int get_totaldices()
	{
		return total_dices;
	}

	public boolean isGameOver()
	{
		// The user being out of life ends the game at once; otherwise it ends only when every
		// computer is out.
		if (game.me.getlife() <= 0)
			return true;
		for (int pid = 1; pid < game.players.size(); pid++)
		{
			if (game.players.get(pid).getlife() > 0)
				return false;
		}
		return true;
	}

	public void cleanup()
	{
		// Null removes everything this handler holds, which can only be the play posted by run.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Computer cur_j weighs the standing call and each face's lowest legal raise by the chance
	 * that enough of the dice it cannot see show the face, then opens or makes the likeliest
	 * raise. Below level 9 it decides at random now and then.
	 */
	private void play()
	{
		int j = cur_j;
		diceplayer p = game.players.get(j);
		// A first call can never open, as there is no standing call to challenge.
		boolean first = called_dicer == -1 || game.currentDiceNum == 0;
		// Dice this computer cannot see: five per live player less its own five, so 15 with four
		// players live.
		int unseen = -5;
		for (diceplayer q : game.players)
		{
			if (q.getlife() > 0)
				unseen += 5;
		}

		List<Integer> faces = new ArrayList<Integer>();
		int face = 0;
		double best = -1;
		for (int f = 1; f <= 6; f++)
		{
			int need = min_count(f);
			// Skips faces whose lowest legal count is over five per seat, dead seats included;
			// with three computers the cap is 20.
			if (need > (num_computers + 1) * 5)
				continue;
			faces.add(f);
			// The chance that the unseen dice make up what its own cup lacks, plus a hundredth per
			// die it holds so held faces win near-ties, plus jitter under a thousandth so exact
			// ties fall at random.
			double odds = chance(need - p.count(f), unseen, f) + p.count(f) / 100.0 + rand.nextDouble() / 1000;
			if (odds > best)
			{
				best = odds;
				face = f;
			}
		}

		// Opens when no face is left to raise, or, except on a first call, when the chance that
		// the standing call fails beats the best raise's chance of holding.
		boolean open = face == 0
				|| (!first && 1 - chance(game.currentCalledTotal - p.count(game.currentDiceNum), unseen, game.currentDiceNum) > best);
		// (9 - lvl) * 5 percent of moves are random: 40 at level 1, none at 9. A random move opens
		// half the time unless it is a first call, and otherwise raises a random allowed face.
		if (face != 0 && rand.nextInt(100) < (9 - lvl) * 5)
		{
			open = !first && rand.nextBoolean();
			face = faces.get(rand.nextInt(faces.size()));
		}

		if (open)
		{
			setOpenDicer(j);
			main.set_Costumes(j);
			main.CompOpen();
			return;
		}

		p.called_dice = face;
		// Raises always go to the lowest legal count for the face.
		p.called_count = min_count(face);
		set_call(face, p.called_count);
		setCalledDicer(j);
		main.set_Costumes(j);
		main.showComputerDetails();
		// Computers with master ids, 9 and up, also call CompExchange one time in three.
		if (p.id >= 9 && rand.nextInt(3) == 0)
			specials.CompExchange(main);

		// When the next live player is the user the turn goes to MyTurn; otherwise cur_j moves on
		// and MyChallenge is called.
		int next = next_live(j);
		if (next == 0)
			main.MyTurn();
		else
		{
			cur_j = next;
			main.MyChallenge();
		}
	}

	/**
	 * The lowest count a call on face may make over the standing call, by the user's raising rule.
	 */
	private int min_count(int face)
	{
		int called = game.currentDiceNum;
		int total = game.currentCalledTotal;
		// No face called yet: every face stays at the reset minimum.
		if (called == 0)
			return total;
		// Over a standing 3 ×5, ones need 5, twos and threes 6, and fours to sixes 5; over a
		// standing 1 ×5 every face needs 6.
		if (called == 1 || (face != 1 && face <= called))
			return total + 1;
		return total;
	}

	/**
	 * The chance that at least need of n unseen dice show face, ones counting for any other face.
	 */
	private static double chance(int need, int n, int face)
	{
		if (need <= 0)
			return 1;
		// A one also counts for any other face, so other faces succeed on 2 of 6.
		double p = face == 1 ? 1 / 6.0 : 1 / 3.0;
		// term steps through the binomial probabilities P(0), P(1), and so on, each from the last
		// by (n-i)/(i+1)·p/(1-p), and tail sums those from need up. Example: need 1 of 5 for twos
		// gives 1 - (2/3)^5 ≈ 0.87, and need above n gives 0.
		double term = Math.pow(1 - p, n);
		double tail = 0;
		for (int i = 0; i <= n; i++)
		{
			if (i >= need)
				tail += term;
			term = term * (n - i) / (i + 1) * p / (1 - p);
		}
		return tail;
	}

	private int next_live(int pid)
	{
		// Wraps from the last seat to 0 and returns pid itself when it is the only live player; at
		// least one live player is needed for the loop to stop.
		do
			pid = (pid + 1) % game.players.size();
		while (game.players.get(pid).getlife() <= 0);
		return pid;
	}
}
