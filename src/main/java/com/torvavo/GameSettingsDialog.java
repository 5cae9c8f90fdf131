/*
 * A settings Dialog whose content is built in onStart, each time it is shown. OK dismisses it and
 * passes the two picker values to the owning TorvaVo. Cancelling, touching outside and a first
 * back press all call back() instead, with no settings applied.
 */
package com.torvavo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.torvavo.numpicker.NumberPicker;

/**
 * Lets the player pick comps (1 to 3) and a level (1 to lvl), then passes both to
 * init_game_details. The context must be a TorvaVo.
 */
public class GameSettingsDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Each onStart sets the comps picker to this value, so an earlier choice is not kept.
	 */
	private int numComp = 1;
	/**
	 * Upper bound and starting value of the level picker, so the highest level is preselected. The
	 * one-argument constructor keeps 8.
	 */
	private int lvl = 8;
	private NumberPicker comp_pick;
	private NumberPicker lvl_pick;
	private TorvaVo mcontext;
	
    /**
     * Unlike the two-argument constructor, it sets no background and no cancel listener.
     */
    public GameSettingsDialog(Context context) {
        super(context);
        mcontext = (TorvaVo) context;
    }

    public GameSettingsDialog(Context context,int lvl) {
        super(context);
        mcontext = (TorvaVo) context;
        this.lvl = lvl;
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80444444));
		
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	    this.setOnCancelListener( new OnCancelListener() {
	    	@Override
	         public void onCancel(DialogInterface dialog)
                {
                    dismiss();
                    mcontext.back();
                }             
            }
	    );
    }

    @Override
    protected void onStart() {
    	super.onStart();
        // Setting the content in onStart rebuilds the pickers on every show, which resets them to
        // numComp and lvl.
        setContentView(R.layout.player_settings);
        setTitle(mcontext.getResources().getString(R.string.strGameSettings));
		final Button ok = (Button) findViewById(R.id.ok_settings);
		ok.setOnClickListener(this);
		comp_pick = (NumberPicker) findViewById(R.id.comps);
		comp_pick.setRange(1, 3);
		comp_pick.setCurrent(numComp);
		lvl_pick = (NumberPicker) findViewById(R.id.lvl);
		lvl_pick.setRange(1, lvl);
		lvl_pick.setCurrent(lvl);
    }

	@Override
	public void onClick(View v) {
		dismiss();
		mcontext.init_game_details(comp_pick.getCurrent(),lvl_pick.getCurrent());
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // Only the first back event is handled, and auto-repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
    		mcontext.back();
    		dismiss();
        	handled = true;
        }           
        else {
        	handled = super.onKeyDown(keyCode, event);
        }           
        return handled;
    }
    
    @Override
	public void onStop() {
		super.onStop();
		  System.gc();
		  System.runFinalization();
		  System.gc();
	}

}
