/*
 * Runs three special moves during a round, using the TorvaVo activity passed in as context.
 * Exchange and peep install click listeners on the player's and the computer's dice grids; a tap,
 * while the cup is closed and uses remain, spends life given by lifeused and changes the shown
 * dice and the game state. CompExchange performs an exchange on the player's dice at a random
 * position. The fields exchange_position, orig_dice and new_dice carry the chosen die from a
 * handler to the callback that finishes it.
 */
package com.torvavo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvavo.story.StoryLineDialog;
import com.dice.dicegame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DicerSpecials
{
	public boolean lucky;
	/**
	 * Remaining uses; each successful exchange or peep lowers its count by one.
	 */
	public int exchange;
	public int peep;
	/**
	 * Set by the first tap or by CompExchange and read later in the nested listener or UI
	 * runnable, so a new exchange overwrites them.
	 */
	private int exchange_position;
	private int orig_dice,new_dice;
	/**
	 * Shows only a short, non-centred toast; duration 0 is Toast.LENGTH_SHORT.
	 */
	public void GotLucky(Context mcontext)
	{
		((TorvaVo) mcontext).my_profile.showToast("Yeah!" +
				" LUCKY baby! ", 0,0, 0,false);
	}
	
	/**
	 * Does nothing once the cup is opened; otherwise it replaces the player's dice grid click
	 * listener, so taps on the grid start exchanges from then on.
	 */
	public void GotExchange(Context mcontext)
	{
		final TorvaVo main=(TorvaVo) mcontext;
	   if (!main.cup_opened)
	   {
		   main.gv_uDice.setOnItemClickListener(new AdapterView.OnItemClickListener()
		   {
		       public void onItemClick(AdapterView<?> parent, View v, int position,
		               long id)
		       {
		       	if ((!main.cup_opened)&&(exchange>0))
		       	{
		       		// Refuses when the cost would take life below zero; example: life 3 with
		       		// exchange skill 250 costs 5 and is refused, while life 5 is allowed.
		       		if (main.cur_game.game.me.getlife()-lifeused(main.cur_game.game.me.get_exp_exchange()) <0)
		       		{
		            	main.my_profile.showToast(main.getResources().getString(R.string.nolife), 0,0,0, false);
		            	return;
		       		}
		       		// Dice-call input is turned off while the picker is open and turned back on
		       		// after a face is chosen.
		       		main.setDiceCallView(false);
		       		main.my_profile.showToast(main.getResources().getString(R.string.strExchange)+"!!!", R.drawable.exchange,0,0, true);
		       		exchange_position=position;
		       		// Remembers the tapped position and its face so the picker callback can move
		       		// the count.
		       		orig_dice=((DiceImageAdapter) main.gv_uDice.getAdapter()).getDiceItem(position);
		       		LayoutInflater inflater = main.getLayoutInflater();
		 			View layout = inflater.inflate(R.layout.exchange,
		 					(ViewGroup)  main.findViewById(R.id.layout_dialog_exchange));
		 			final Dialog dialog = new Dialog(main);
		 			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 			dialog.setContentView(layout);
		 			dialog.getWindow().setLayout(130, WindowManager.LayoutParams.WRAP_CONTENT);
		 			dialog.getWindow().setFlags(
		 		            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		 		            WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		 			ListView lstexchange=(ListView) layout.findViewById(R.id.lstexchangedice);
		 			// The picker lists all six faces, 0 to 5, which are also the indices into
		 			// dice_numbers.
		 			List<Integer> dices=Arrays.asList(0,1,2,3,4,5);
		 			lstexchange.setAdapter(new DiceImageAdapter(main,dices));
		 			lstexchange.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 					{
		 						@Override
		 						public void onItemClick(AdapterView<?> parent, View v,
		 								int position, long id) {
		 							// dice_numbers counts dice per face, so one die moves from the
		 							// old face to the chosen one before special cases are
		 							// rechecked and the grid updated.
		 							main.cur_game.game.me.getdices().dice_numbers[orig_dice]--;
		 							main.cur_game.game.me.getdices().dice_numbers[position]++;
		 							main.cur_game.game.me.check_special_cases();
		 							((DiceImageAdapter) main.gv_uDice.getAdapter()).setItem(exchange_position,position);
		 							// Life is charged at the cost for the current exchange skill,
		 							// then the life bar and special counters are refreshed.
		 							main.cur_game.game.me.damage_life(lifeused(main.cur_game.game.me.get_exp_exchange()));
		 							exchange--;
		 							main.updateProgressLife(0);
		 							main.updateSpecials();
		 							dialog.dismiss();
		 							main.setDiceCallView(true);
		 						}
		 					});
		       		dialog.show();
		       	}
		       }
		  });
		
	   }
	}
	
	/**
	 * Like GotExchange, but on the computer's dice grid: a tap reveals the true die at that
	 * position.
	 */
	public void GotPeep(Context mcontext)
	{
		final TorvaVo main=(TorvaVo) mcontext;
		if (!main.cup_opened)
		{
		   main.gv_compDice.setOnItemClickListener(new AdapterView.OnItemClickListener()
		   {
		       public void onItemClick(AdapterView<?> parent, View v, int position,
		               long id)
		       {
		    	if ((!main.cup_opened)&&(peep>0))
		    	{
		    		if (main.cur_game.game.me.getlife()-lifeused(main.cur_game.game.me.get_exp_peep()) <0)
		       		{
		            	main.my_profile.showToast(main.getResources().getString(R.string.nolife), 0,0,0, false);
		            	return;
		       		}
		    		main.my_profile.showToast(main.getResources().getString(R.string.strPeep)+"!!!", R.drawable.peep,0, 0, true);
		    		// The masked list for the viewed player gets the real face at the tapped
		    		// position, is stored back in the map and shown in the grid.
		    		List<Integer> masked_dices =main.cur_game.masked_dices.get( main.cur_view_pid);
		       		// The true die is taken by the tapped position from the list
		       		// dicegame.cupTodices builds from that player's per-face counts.
		       		int dice=dicegame.cupTodices(main.cur_game.game.players.get(main.cur_view_pid).getdices().dice_numbers).get(position);
		       		masked_dices.set(position,dice);
		       		main.cur_game.masked_dices.put( main.cur_view_pid, masked_dices);
		            ((DiceImageAdapter) main.gv_compDice.getAdapter()).setItem(position,dice);
		            main.cur_game.game.me.damage_life(lifeused(main.cur_game.game.me.get_exp_peep()));
		            peep--;
		            main.updateProgressLife(0);
	                main.updateSpecials();
		    	}
		      }
		 });
		}
	}
	
	/**
	 * Returns false and changes nothing when the cup is open, currentDiceNum is 0 or the random
	 * die already shows the target face; otherwise it moves one player die to face
	 * currentDiceNum-1 and returns true.
	 */
	public boolean CompExchange(Context mcontext)
	{
		final TorvaVo main=(TorvaVo) mcontext;
		if ((main.cup_opened) || (main.cur_game.game.currentDiceNum == 0))
    		return false;
    	Random rand=new Random();
    	// nextInt(5) picks a position from 0 to 4.
    	exchange_position=rand.nextInt(5);
    	orig_dice=((DiceImageAdapter) main.gv_uDice.getAdapter()).getDiceItem(exchange_position);
    	// Faces are counted from 0, so a current dice number of 3 targets face index 2.
    	new_dice=main.cur_game.game.currentDiceNum-1;
    	if (new_dice!=orig_dice)
    	{
    		main.cur_game.game.me.getdices().dice_numbers[orig_dice]--;
			main.cur_game.game.me.getdices().dice_numbers[new_dice]++;
			main.cur_game.game.me.check_special_cases();
    		// The toast, grid and animation are touched on the UI thread, while the counts above
    		// change on the calling thread.
    		main.runOnUiThread(new Runnable()
    		{
                public void run() {
                // The toast icon is the thumbnail from StoryLineDialog.mThumbs chosen by
                // cur_game.get_id(cur_j).
                main.my_profile.showToast(main.getResources().getString(R.string.strExchange)+" !!!",  StoryLineDialog.mThumbs[main.cur_game.get_id(main.cur_game.cur_j)], 0,0, true);                    
                ((DiceImageAdapter) main.gv_uDice.getAdapter()).setItem(exchange_position,new_dice);
                Animation a = AnimationUtils.loadAnimation( main, R.anim.start_set);
                main.gv_uDice.setSelection(exchange_position);
                // The changed die is animated, then after 3000 ms every grid child that still has
                // an animation has it cleared.
                main.gv_uDice.getChildAt(exchange_position).startAnimation(a);
                Handler mHandler = new Handler();
        		mHandler.postDelayed(new Runnable()
        		{
        		public void run()
        		 {
        		  if(main.gv_uDice !=null)
        		  {
        		   for(int i=0;i< main.gv_uDice.getCount();i++)
        		   { 
        			   if(main.gv_uDice.getChildAt(i).getAnimation()!=null)
        			   {
        				   main.gv_uDice.getChildAt(i).clearAnimation(); //clear animation
        			   }
        		   }
        		 }
        		 }
        		 },3000); //after 3 sec
                }
            });
    		return true;
    	}
    	return false;
	}
	
	/**
	 * Life cost of using a special with the given skill value: any value from 100 to 599 costs 5,
	 * all else 0. Example: 250 gives case 2 and costs 5; 600 gives 6 and costs 0.
	 */
	public int lifeused(int exp)
	{
		int life=0;
		switch (exp/100)
		{
			case 1:
  			case 2:
  			case 3:
  			case 4:
  			case 5:
  				// Falls through into default, which only breaks, so the value 5 stands.
  				life=5;
  			
  			default:
  				break;
		}
		return life;
	}
}
