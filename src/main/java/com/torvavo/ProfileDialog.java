/*
 * A Dialog that shows a DicerProfile's level, its experience against the next-level value, and
 * three skills: lucky, exchange and peep. Each skill value is split into a level from value / 100
 * and a progress bar from value % 100 on a 0 to 100 scale. The views are filled in onStart from
 * the profile as it is at that moment, and the close button only dismisses.
 */
package com.torvavo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProfileDialog extends Dialog implements android.view.View.OnClickListener {
	private Context mContext;
	/**
	 * Only the reference is stored, so each onStart reads the profile's current values.
	 */
	private DicerProfile my_profile;
	private TextView txt_lvl;
	private TextView txt_exp;
	private TextView txt_lucky;
	private TextView txt_exchange;
	private TextView txt_peep;
	private ProgressBar progress_lucky;
	private ProgressBar progress_peep;
	private ProgressBar progress_exchange;
	private Button mButtonClose;
	
    public ProfileDialog(Context context,DicerProfile profile) {
        super(context);
        mContext = context;
        my_profile = profile;
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80444444));
    }

    @Override
    protected void onStart() {
    	super.onStart();
        setContentView(R.layout.profile_view);
        setTitle(mContext.getResources().getString(R.string.profile));
        txt_lvl = (TextView)findViewById(R.id.tv_mylvl);
        txt_lvl.setText(String.format(mContext.getResources().getString(R.string.level),my_profile.myProfile.level));

        txt_exp = (TextView)findViewById(R.id.tv_myexp);
        // Shows current experience against the value returned by getNextLvl.
        txt_exp.setText(String.format(mContext.getResources().getString(R.string.exp),my_profile.myProfile.exp,my_profile.getNextLvl()));
        
        progress_lucky = (ProgressBar) findViewById(R.id.progress_lucky);
        progress_lucky.setMax(100);
        // Progress within the current hundred. Example: lucky 250 gives a bar at 50.
        progress_lucky.setProgress(my_profile.myProfile.lucky % 100);
		txt_lucky = (TextView)findViewById(R.id.tv_lucky);
		// Lucky's level is one lower than the other skills' levels for the same value, and 0 maps
		// to 0. Example: lucky 250 shows level 1 while exchange 250 shows level 2, and lucky 100
		// shows level 0 with an empty bar.
		int i = my_profile.myProfile.lucky == 0 ? 0:(my_profile.myProfile.lucky/100)-1;
		txt_lucky.setText(
		String.format(mContext.getResources().getString(R.string.level), i));
		
        progress_exchange = (ProgressBar) findViewById(R.id.progress_exchange);
        progress_exchange.setMax(100);
        progress_exchange.setProgress(my_profile.myProfile.exchange % 100);
		txt_exchange = (TextView)findViewById(R.id.tv_exchange);
		txt_exchange.setText(String.format(mContext.getResources().getString(R.string.level),my_profile.myProfile.exchange/100));
		
        progress_peep = (ProgressBar) findViewById(R.id.progress_peep);
        progress_peep.setMax(100);
        progress_peep.setProgress(my_profile.myProfile.peep % 100);
		txt_peep = (TextView)findViewById(R.id.tv_peep);
		txt_peep.setText(String.format(mContext.getResources().getString(R.string.level),my_profile.myProfile.peep/100));
		
		mButtonClose = (Button) findViewById(R.id.Button_profileview_close);
		mButtonClose.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Closing only dismisses and writes nothing back to the profile.
		dismiss();
	}
	
    @Override
	public void onStop() {
		super.onStop();
		  System.gc();
		  System.runFinalization();
		  System.gc();
		  Runtime.getRuntime().gc();
	}
}
