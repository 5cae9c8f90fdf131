/*
 * Holds one seat's life, cup, last call and special-cup flag, and counts its dice toward a called
 * face.
 */
package com.dice;

public class diceplayer
{
	private static final int FIVE_DIFFERENT = 1;
	private static final int FIVE_ALIKE = 2;

	public int called_dice;
	public int called_count;
	final int id;
	/**
	 * Lives start at 100, and damage_life clamps them at 0.
	 */
	private int life = 100;
	private int special;
	private final int exp_peep;
	private final int exp_exchange;
	private final dicecup cup = new dicecup();

	diceplayer(int id, int exp_peep, int exp_exchange)
	{
		this.id = id;
		this.exp_peep = exp_peep;
		this.exp_exchange = exp_exchange;
	}

	public int getlife()
	{
		return life;
	}

	public void damage_life(int damage)
	{
		life = Math.max(0, life - damage);
	}

	public dicecup getdices()
	{
		return cup;
	}

	public int get_exp_exchange()
	{
		return exp_exchange;
	}

	public int get_exp_peep()
	{
		return exp_peep;
	}

	/**
	 * Must run after every change to the cup, since count reads special: five different faces, or
	 * all five dice on one face, set it.
	 */
	public void check_special_cases()
	{
		int faces = 0;
		special = 0;
		for (int n : cup.dice_numbers)
		{
			if (n > 0)
				faces++;
			if (n == 5)
				special = FIVE_ALIKE;
		}
		if (faces == 5)
			special = FIVE_DIFFERENT;
	}

	/**
	 * Dice of this cup that show face (1 to 6), ones counting for any other face.
	 */
	int count(int face)
	{
		if (special == FIVE_DIFFERENT)
			return 0;
		int n = cup.dice_numbers[face - 1];
		if (face != 1)
			n += cup.dice_numbers[0];
		// Example: five 4s count 6 toward fours, and five different faces count 0 for every face.
		if (special == FIVE_ALIKE && n > 0)
			n++;
		return n;
	}
}
