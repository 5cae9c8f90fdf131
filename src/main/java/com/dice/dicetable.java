/*
 * Seats the user at index 0 with id -1 and the profile's exp, then one computer per id, in order.
 */
package com.dice;

import java.util.ArrayList;
import java.util.List;

public class dicetable
{
	public diceplayer me;
	public List<diceplayer> players = new ArrayList<diceplayer>();
	public int currentDiceNum;
	public int currentCalledTotal;

	dicetable(int[] ids, int exp_peep, int exp_exchange)
	{
		me = new diceplayer(-1, exp_peep, exp_exchange);
		players.add(me);
		for (int id : ids)
			players.add(new diceplayer(id, 0, 0));
	}
}
