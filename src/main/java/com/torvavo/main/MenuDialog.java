/*
 * A full-screen mode picker shown by MainCover. Its content is rebuilt in onStart each time it is
 * shown. The vs, story and master buttons call MainCover.startGame with 0, 1 or 2, and the options
 * button opens MainCover's options menu. The master button is enabled only when the profile says
 * master mode is enabled.
 */
package com.torvavo.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torvavo.DicerView2;
import com.torvavo.R;

public class MenuDialog extends Dialog implements View.OnClickListener
{
	private MainCover mcontext;

	private ImageButton vs_mode;
	private ImageButton story_mode;
	private ImageButton master_mode;
	private ImageButton options_mode;

	public MenuDialog(Context context)
		{
			super(context);
			// The context must be a MainCover, or this cast throws ClassCastException. The dialog
			// calls startGame and reads my_profile through it.
			mcontext = (MainCover) context;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		   
			  
			setCancelable(true);					// can be cancel
			setCanceledOnTouchOutside(true);	// eat up touch outside event

		}

	@Override
	protected void onStart()
		{
			super.onStart();

			// The layout and its background bitmap are set in onStart, so they are decoded again
			// each time the dialog is shown.
			setContentView(R.layout.game_menus);
			((LinearLayout) findViewById(R.id.menu_background)).setBackgroundDrawable(DicerView2.decodeSampledDrawableFromResource(
					mcontext.getResources(), R.drawable.bg_menu));
			setTitle(mcontext.getResources().getString(R.string.app_name));

			vs_mode = (ImageButton) findViewById(R.id.vs_mode); // vs mode
			vs_mode.setOnClickListener(this);

			story_mode = (ImageButton) findViewById(R.id.story_mode);
			story_mode.setOnClickListener(this);

			master_mode = (ImageButton) findViewById(R.id.master_mode);
			master_mode.setOnClickListener(this);
			// A disabled button delivers no clicks, so startGame(2) cannot be reached until the
			// profile enables master mode.
			master_mode.setEnabled(mcontext.my_profile.master_mode_enabled()); // master mode is unlocked by the profile
			
			options_mode = (ImageButton) findViewById(R.id.options_mode);// options mode
			options_mode.setOnClickListener(this);
			
		}

	@Override
	public void onClick(View view)
		{
			switch (view.getId())
				{
				case R.id.vs_mode:
					mcontext.startGame(0);
					break;
				case R.id.story_mode:
					mcontext.startGame(1);
					break;
				case R.id.master_mode:
					mcontext.startGame(2);
					break;
				case R.id.options_mode://redirect to options menu
					// The options menu is opened first and the picker is then dismissed, so the
					// menu is left showing over the cover.
					mcontext.openOptionsMenu();
					dismiss();
					break;
				}
		}

	public void onStop()
		{
			super.onStop();

			// Collects and finalizes after the dialog stops, to free the menu background bitmap.
			System.gc();
			System.runFinalization();
			System.gc();
			Runtime.getRuntime().gc();
		}
}
