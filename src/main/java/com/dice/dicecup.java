/*
 * Keeps five dice as counts per face, index 0 for ones, and rerolls them.
 */
package com.dice;

import java.util.Arrays;
import java.util.Random;

public class dicecup
{
	public int[] dice_numbers = new int[6];

	void shake(Random rand)
	{
		Arrays.fill(dice_numbers, 0);
		for (int i = 0; i < 5; i++)
			dice_numbers[rand.nextInt(6)]++;
	}
}
