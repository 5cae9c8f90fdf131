/*
 * Shows a full-screen dialogue between the player and one opponent, either before or after a
 * match. onStart inflates the layout and calls setStoryDialog. That method uses one index to pick
 * the opponent's portrait, both dialogue lines and the window background. In MODE 1 the index is
 * the profile's story value; otherwise it is the public master field, and after_win chooses the
 * after-match arrays over the opening ones. The opponent speaks at once and the player's reply is
 * posted 1.5 seconds later. Any touch closes the dialog.
 */
package com.torvavo.story;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.torvavo.TorvaVo;
import com.torvavo.DicerView2;
import com.torvavo.R;

public class StoryLineDialog extends Dialog implements android.view.View.OnClickListener{
	private TorvaVo mcontext;
	/**
	 * Index into mThumbs and DicerView2.mBackgrounds outside MODE 1; dialogue rows use master-9,
	 * so master 10 reads row 1 of the master arrays.
	 */
	public int master;
	private ImageView player1, player2;
	private TextView txt_player1, txt_player2;
	private Handler mHandler;
	/**
	 * Read only in onStart, so it must be set before show() to take effect.
	 */
	public boolean after_win;
	
	public StoryLineDialog(Context context) {
		super(context);
		// The context must be a TorvaVo activity, or this cast throws ClassCastException.
		mcontext = ((TorvaVo)context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCanceledOnTouchOutside(true);
	}

	protected void onStart() {
		super.onStart();
        setContentView(R.layout.story_dialogue);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        player1 = ((ImageView)findViewById(R.id.player1_thumb));
        player2 = ((ImageView)findViewById(R.id.player2_thumb));
        txt_player1 = ((TextView)findViewById(R.id.player1_dialogue));
        txt_player2 = ((TextView)findViewById(R.id.player2_dialogue));
        // Created in onStart, so it posts to the thread that runs onStart, and the delayed reply
        // can touch views.
        mHandler = new Handler();

        setStoryDialog();
	}
	
	/**
	 * Twelve portraits indexed by story or master; since master-9 must be at least 0, only indices
	 * 9 to 11 can serve the master path.
	 */
	public static Integer[] mThumbs = {
			R.drawable.thumbnail_shifu_dice_pic,
			R.drawable.thumbnail_tentenju_pic,
			R.drawable.thumbnail_mr_f_pic,
			R.drawable.thumbnail_backstroke_boy_pic,
			R.drawable.thumbnail_pire_zhen_pic,
			R.drawable.thumbnail_mummy_joe_pic,
			R.drawable.thumbnail_superszie_you_pic,
			R.drawable.thumbnail_white_wizard_dice,
			R.drawable.thumbnail_red_dragon_pic,
			R.drawable.thumbnail_master_smuvator,			
			R.drawable.thumbnail_master_waiting_to_poo_pic,
			R.drawable.thumbnail_master_super_sayario_pic
		};
	
	private void setStoryDialog() {
		try {
			player1.setImageResource(R.drawable.you);

			Options bfOptions = new Options();
			bfOptions.inDither = false;                     //Disable Dithering mode
			bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
			bfOptions.inSampleSize = 2;                   //Decode at half width/height
			// 16 KB scratch buffer the decoder reuses while reading the background resource.
			bfOptions.inTempStorage = new byte[16 * 1024];
			
			String[] player2_text;
			String[] me_text;

			// The story index must be valid for mThumbs, all four story arrays and mBackgrounds,
			// or an index exception escapes; only OutOfMemoryError is caught.
			if (mcontext.MODE == 1) {
				int story = mcontext.my_profile.myProfile.story;
				 player2.setImageResource(mThumbs[story]);
	        	if (after_win)
	        		player2_text = mcontext.getResources().getStringArray(R.array.story_player_after_array); 
	        	else 
	        		player2_text = mcontext.getResources().getStringArray(R.array.story_player_begin_array);
	        	
	        	if (after_win)
	        		me_text = mcontext.getResources().getStringArray(R.array.story_me_after_array); 
	        	else 
	        		me_text = mcontext.getResources().getStringArray(R.array.story_me_begin_array); 

				
				txt_player2.setText(stylingText(player2_text[story]), BufferType.SPANNABLE);
				// The player's line appears 1500 ms after the opponent's.
				mHandler.postDelayed(new Runnable(){
					public void run() {
						txt_player1.setText(stylingText(me_text[story]));
					}				
				}	, 1500);

		        Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), DicerView2.mBackgrounds[story], bfOptions);
		        Drawable drawable = new BitmapDrawable(getContext().getResources(), bm);
			    getWindow().setBackgroundDrawable(drawable);

			} else {
				// Outside MODE 1, master drives the same lookups, with the text rows shifted down
				// by 9.
				player2.setImageResource(mThumbs[master]);
	        	if (after_win)
	        		player2_text = mcontext.getResources().getStringArray(R.array.master_player_after_array); 
	        	else
	        		player2_text = mcontext.getResources().getStringArray(R.array.master_player_begin_array); 
	        	
	        	if (after_win)
	        		me_text = mcontext.getResources().getStringArray(R.array.master_me_after_array);
	        	else
	        		me_text = mcontext.getResources().getStringArray(R.array.master_me_begin_array); 
				
				txt_player2.setText(stylingText(player2_text[master-9]));
				mHandler.postDelayed(new Runnable(){
					public void run() {
						txt_player1.setText(stylingText(me_text[master-9]));
					}				
				}	, 1500);
				
		        Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), DicerView2.mBackgrounds[master], bfOptions);
		        Drawable drawable = new BitmapDrawable(getContext().getResources(), bm);
			    getWindow().setBackgroundDrawable(drawable);
			}
		} catch (OutOfMemoryError e) {
			Log.w(getClass().getSimpleName(), "set storyline failed");
		}


    }
	
	/**
	 * Wraps each parenthesised aside in yellow bold italics, for example "Hi (grins)" becomes "Hi
	 * <i><b><font color='yellow'>(grins)</font></b></i>" before Html.fromHtml parses it. Each
	 * bracket is replaced on its own, so the opening and closing tags only match when the brackets
	 * in the text are paired.
	 */
	private Spanned stylingText(String s) {		
		return Html.fromHtml(s.replace("(", "<i><b><font color='yellow'>(").replace(")", ")</font></b></i>"));
		
	}

	public void onClick(View v) {
		// close the popup
		this.cancel();
		this.dismiss();
	}

	/**
	 * Any touch anywhere closes the dialog, and the event is still handed on to the base class.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		if (mcontext.MODE == 2) {
			// In MODE 2 a finished game also calls back() on the activity before the dialog
			// closes.
			if (mcontext.cur_game.isGameOver()) {
				mcontext.back();
			}		
		}
		
		this.cancel();
		this.dismiss();
		return super.dispatchTouchEvent(ev);
	}

	public void onStop() {
		super.onStop();
		// Requests collection and finalization twice after the dialog stops; the runtime may treat
		// these calls as hints only.
		System.gc();
        System.runFinalization();
        System.gc();
        Runtime.getRuntime().gc();
	}
 
}
