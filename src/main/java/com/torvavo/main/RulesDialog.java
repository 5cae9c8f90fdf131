/*
 * Shows the rules image inside a scroll view, in a dialog sized to 80% of the screen. The content
 * is built in onStart each time the dialog is shown. Tapping the image dismisses the dialog. If
 * decoding fails, the error is logged or ignored and no content is set.
 */
package com.torvavo.main;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.torvavo.DicerView2;
import com.torvavo.R;

public class RulesDialog extends Dialog implements View.OnClickListener
    {

	ImageView rulesView;
	Context mContext;

	public RulesDialog(Context context)
	    {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true); // can be cancel
		setCanceledOnTouchOutside(true); // eat up touch outside event
	    }

	@Override
	protected void onStart()
	    {

		super.onStart();
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		// On a 1080x1920 screen this gives an 864x1536 window.
		getWindow().setLayout((int) (width * 0.8), (int) (height * 0.8));
		try
		    {
			ScrollView rulesScroll = new ScrollView(mContext);
			rulesScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			rulesScroll.setFadingEdgeLength(30);
			// The viewport is filled, so a short image still takes up the dialog's full height.
			rulesScroll.setFillViewport(true);
			rulesView = new ImageView(mContext);
			rulesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			rulesView.setOnClickListener(this);
			rulesView.setAdjustViewBounds(true);
			rulesView.setScaleType(ImageView.ScaleType.FIT_START); // keep image ratio
			// The requested decode size is the screen minus margins; on 1080x1920 that is
			// 1040x1860. The FIT_START scale keeps the image's aspect ratio.
			rulesView.setImageBitmap(DicerView2.decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.rulesandstrategy, width - 40, height - 60));
			rulesScroll.addView(rulesView);
			setContentView(rulesScroll);
		    }
		catch (OutOfMemoryError e)
		    {
			// Memory failures are logged and other exceptions are swallowed. In both cases the
			// dialog shows without content.
			Log.w(this.getClass().getSimpleName(), "set Rules failed");
		    }
		catch (Exception e)
		    {
		    }

	    }

	public void onClick(View view)
	    {
		// Any tap on the rules image closes the dialog.
		dismiss();
	    }

	public void onStop()
	    {
		super.onStop();
		// Collects and finalizes to free the large rules bitmap once the dialog is gone.
		System.gc();
		System.runFinalization();
		System.gc();
		Runtime.getRuntime().gc();
	    }
    }
