/*
 * A FrameLayout that inflates a layout holding a table image and two ImageSwitchers, one for the
 * background and one for the costume, and serves as the view factory for both switchers.
 * init_player_costumes builds the per-game costume and background arrays from chosen indices.
 * set_cur_costume picks the slide direction and the index, and doDraw then decodes the matching
 * images into the switchers, scaled down to the screen by the static decode helpers. runStoryBegin
 * and runStoryEnd step through full-screen story pages on a Handler every 10 seconds, and touches
 * skip ahead only in the opening story. destroy removes the pending page and nulls the views so
 * later drawing stops.
 */
package com.torvavo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Because both switchers take this view as their factory, every image they show lives in an
 * ImageView built by makeView.
 */
public class DicerView2 extends FrameLayout implements ViewSwitcher.ViewFactory
{
	/**
	 * 0 shows the start screen and 1 the running game, both drawn by doDraw. runStoryBegin sets 2
	 * and runStoryEnd sets 3, and doDraw draws nothing for either.
	 */
	public int gameState = 0;
	
	//background images
	public static Integer[] mBackgrounds = {
			R.drawable.bg_shifu_dice
			,R.drawable.bg_tentenju
			,R.drawable.bg_mr_f
			,R.drawable.bg_backstroke_boy
			,R.drawable.bg_pier_zhen
			,R.drawable.bg_mummy_joe
			,R.drawable.bg_supersize_you
			,R.drawable.bg_white_witch
			,R.drawable.bg_red_dragon
			,R.drawable.bg_smuvator
			,R.drawable.bg_waiting_to_poo
			,R.drawable.bg_super_sayario
		};
	/**
	 * Filled by init_player_costumes in the same order as mCostumesImages, so a single cur_costume
	 * index selects a matching costume and background.
	 */
	public Integer[] mBackgroundImages; //background for current game
	
	
	/**
	 * Index-aligned with mBackgrounds, so init_player_costumes pairs a costume with the background
	 * at the same position.
	 */
	private Integer[] mCostumes = {
			R.drawable.player_shifu_dice
			,R.drawable.player_tentenju
			,R.drawable.player_mr_hunnible
			,R.drawable.player_backstroke_boy
			,R.drawable.player_pier_zhen
			,R.drawable.player_mummy_joe
			,R.drawable.player_supersize_you
			,R.drawable.player_white_witch
			,R.drawable.player_red_dragon
			,R.drawable.master_smuvator
			,R.drawable.master_waiting_to_poo
			,R.drawable.master_super_sayario
		};
	public Integer[] mCostumesImages; //costumes for current game
	
	
	private ImageSwitcher iSwitcher_bg,iSwitcher_costume;	
	private ImageView iTableCupsImage;
	private Integer[] mStoryStart ={
			R.drawable.page1
			,R.drawable.page2
			,R.drawable.page3
			,R.drawable.page4
	};
	private Integer[] mStoryEnd ={
			R.drawable.end_page1
			,R.drawable.end_page2
	};
	/**
	 * Resource shown when no costume is selected. Story pages overwrite it, and
	 * init_player_costumes resets it, so it holds whichever of them was set last.
	 */
	private Integer mBackgroundImage;
	private Handler mHandler;
	private Runnable mStoryRunnable;
	private Animation slideLeftIn,slideLeftOut,slideRightIn,slideRightOut;
	/**
	 * -1 means no costume has been chosen yet, and doDrawGameRunning then shows only
	 * mBackgroundImage.
	 */
	private int cur_costume;
	public int storyStarting,storyEnding;
	/**
	 * Index of the current opening page. Once it reaches mStoryStart.length, doDrawStoryBegin
	 * hands over to the game.
	 */
	private int story;
	
	public DicerView2(Context context,AttributeSet attrs) {
		super(context,attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this view, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.dicer_game_bg,this, true);
        
        iTableCupsImage = (ImageView) findViewById(R.id.dicer_table);
        iTableCupsImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The table image is decoded once here, sampled for the full display size.
        iTableCupsImage.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.envirnoment));

        iSwitcher_bg = (ImageSwitcher) findViewById(R.id.dicer_bg);
        // The factory has to be set before any setImageDrawable call, because the switcher builds
        // its child views through makeView.
        iSwitcher_bg.setFactory(this);
        iSwitcher_bg.setInAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
        iSwitcher_bg.setOutAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_out));

        iSwitcher_costume = (ImageSwitcher) findViewById(R.id.dicer_costume);
        iSwitcher_costume.setFactory(this);
        iSwitcher_costume.setInAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
        iSwitcher_costume.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        
        // These slide animations replace the fade animations once set_cur_costume runs, so the
        // fades apply only until then.
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);

        slideRightIn= AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
        
        // Starting at -1 means the first set_cur_costume call with any index of 0 or more uses the
        // slide-left animations.
        cur_costume = -1;
	}
	@Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.v("V","onSizeChanged");
	}
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		mCostumesImages=null;
		mBackgroundImages=null;
		mHandler = null;
		mStoryRunnable = null;
        iSwitcher_bg = null;
        iSwitcher_costume = null;
        iTableCupsImage = null;
        slideLeftIn = null;
        slideLeftOut = null;
        slideRightIn = null;
        slideRightOut=null;
	}
	
	/**
	 * Only chooses the animations and stores the index, and the image changes on the next doDraw.
	 * Example: moving from 2 to 5 slides left, while moving from 5 to 2, or staying at 2, slides
	 * right.
	 */
	public void set_cur_costume(int costume) {
		if(cur_costume < costume) {
			iSwitcher_costume.setInAnimation(slideLeftIn);
			iSwitcher_costume.setOutAnimation(slideLeftOut);
		}
		else {
			iSwitcher_costume.setInAnimation(slideRightIn);
			iSwitcher_costume.setOutAnimation(slideRightOut);
		}
		cur_costume = costume;
	}
	
	//ViewSwitcher.ViewFactory override - makes the ImageView
	@Override
	public View makeView() {
		// FIT_XY with MATCH_PARENT stretches each image over the whole switcher, and the
		// transparent background lets the layers beneath show through.
		ImageView iView = new ImageView(getContext());
        iView.setScaleType(ImageView.ScaleType.FIT_XY);
        iView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        iView.setBackgroundColor(0x00000000);
        return iView;
	}
	
	/**
	 * Each arrCostumes entry is an index from 0 to 11 into the class arrays, and at least
	 * numCostumes entries are read, with arrCostumes[0] read even when numCostumes is 0. Example:
	 * {3, 0} yields costumes {player_backstroke_boy, player_shifu_dice} with their backgrounds.
	 */
	public void init_player_costumes(int numCostumes,int[] arrCostumes) {
		mCostumesImages = new Integer[numCostumes];
		mBackgroundImages = new Integer[numCostumes];
		for(int i=0;i<numCostumes;++i) {
			mCostumesImages[i] = mCostumes[arrCostumes[i]];
			mBackgroundImages[i] = mBackgrounds[arrCostumes[i]];
		}
		// The first chosen background is the default that doDrawGameRunning shows while
		// cur_costume is -1.
		mBackgroundImage = mBackgrounds[arrCostumes[0]];
	}
	
	protected void doDraw() {
		// After destroy these views are null, so drawing stops here.
		if( (iSwitcher_bg == null)||(iSwitcher_costume == null)||(iTableCupsImage == null)) {
			return;
		}
		if(gameState == 0) {
			doDrawGameStart();
		}
		else if(gameState == 1) {
			doDrawGameRunning();
		}
	}		
	
	private void doDrawGameStart() {
        iTableCupsImage.setVisibility(VISIBLE);
	}
	
	private void doDrawGameRunning() {
		iSwitcher_costume.setVisibility(VISIBLE);
		iTableCupsImage.setVisibility(VISIBLE);
		System.gc();
		// If decoding a full-screen bitmap throws OutOfMemoryError or another exception, the error
		// is logged and the switchers keep their previous images.
		try {
			if(cur_costume!=-1) {
				// Costume and background share the cur_costume index, which must be below the
				// numCostumes given to init_player_costumes.
				iSwitcher_costume.setImageDrawable(decodeSampledDrawableFromResource(getResources(), mCostumesImages[cur_costume]));
				iSwitcher_bg.setImageDrawable(decodeSampledDrawableFromResource(getResources(), mBackgroundImages[cur_costume]));
			}
			else {
				iSwitcher_bg.setImageDrawable(decodeSampledDrawableFromResource(getResources(), mBackgroundImage));
			}
		} catch (OutOfMemoryError e) {
			Log.w(getClass().getSimpleName(), "set GameRunning failed");
		}catch (Exception e) {
			Log.w(getClass().getSimpleName(), "fetchDrawable failed", e);
		}
		iTableCupsImage.setVisibility(VISIBLE);
	}
	
	/**
	 * Shows opening page story and schedules the next page 10 seconds (10000 ms) later. Past the
	 * last page it hands over to init_game, so the context must be a TorvaVo. Each call
	 * replaces mHandler and mStoryRunnable, so only the latest pending page can be removed.
	 */
	private void doDrawStoryBegin() {
		// With four pages, story values 0 to 3 show a page and 4 starts the game.
		if(story < mStoryStart.length) {
            System.gc();
			mBackgroundImage = mStoryStart[story];
			try {
				iSwitcher_bg.setImageDrawable(decodeSampledDrawableFromResource(getResources(), mBackgroundImage));
            } catch (OutOfMemoryError e) {
                Log.w(getClass().getSimpleName(), "set story begin failed");
            }catch (Exception e) {
                Log.w(getClass().getSimpleName(), "fetchDrawable failed", e);
            }
            // Handler() binds to the calling thread's Looper, so the next page is drawn on that
            // same thread.
            mHandler = new Handler();
            mStoryRunnable = new Runnable() {
    			@Override
    			public void run() {
    				story+=1;
    				doDrawStoryBegin();
    			}
    		};
            mHandler.postDelayed(mStoryRunnable, 10000L);
		}
		else {
			((TorvaVo)getContext()).init_game();
		}
	}
	
	/**
	 * Hides the costume and table so that only the story page in the background switcher shows,
	 * then starts again from page 0.
	 */
	public void runStoryBegin() {
		gameState = 2;
		iSwitcher_costume.setVisibility(INVISIBLE);
        iTableCupsImage.setVisibility(INVISIBLE);
		story = 0;
		doDrawStoryBegin();
	}
	
	/**
	 * The story parameter shadows the field and indexes mStoryEnd. Example: runStoryEnd shows
	 * end_page1, shows end_page2 10 s later, and then schedules nothing, so the last page stays on
	 * screen.
	 */
	private void doDrawStoryEnd(int story) {
        System.gc();
		mBackgroundImage = mStoryEnd[story];
		try {
			iSwitcher_bg.setImageDrawable(decodeSampledDrawableFromResource(getResources(), mBackgroundImage));
        } catch (OutOfMemoryError e) {
            Log.w(getClass().getSimpleName(), "set story end failed");
        }catch (Exception e) {
            Log.w(getClass().getSimpleName(), "fetchDrawable failed", e);
        }
        mHandler = new Handler();
        // With two pages only page 0 schedules a follow-up, though mHandler is still replaced for
        // the last page.
        if(story < mStoryEnd.length-1) {
            mStoryRunnable = new Runnable() {
    			@Override
    			public void run() {
    				// Refers to the parameter, not the field, so the next page is taken from the
    				// page being shown now.
    				doDrawStoryEnd(story+1);
    			}
    		};
            mHandler.postDelayed(mStoryRunnable, 10000L);
        }
	}
	
	/**
	 * Touches do not skip closing pages, because onTouchEvent only acts while gameState is 2.
	 */
	public void runStoryEnd() {
		gameState = 3;
		iSwitcher_costume.setVisibility(INVISIBLE);
        iTableCupsImage.setVisibility(INVISIBLE);
		doDrawStoryEnd(0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gameState == 2) {
			if(story < mStoryStart.length) {
				if(mStoryRunnable != null){
					// The pending timer is removed first so it can't advance a second page.
					// Example: a touch 4 s into page 1 shows page 2 and restarts the 10 s wait.
					mHandler.removeCallbacks(mStoryRunnable);
				}
				story+=1;
				doDrawStoryBegin();
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Removes the pending opening or closing story page and drops the views, so later doDraw
	 * calls return early.
	 */
	public void destroy() {
		// mHandler is assigned before or together with mStoryRunnable wherever both are set, so it
		// is non-null whenever the runnable is.
		if(mStoryRunnable != null){
			mHandler.removeCallbacks(mStoryRunnable);
		}
		if(iSwitcher_bg != null) {
			iSwitcher_bg.destroyDrawingCache();
		}
		if(iSwitcher_costume != null) {
			iSwitcher_costume.destroyDrawingCache();
		}
		iSwitcher_bg = null;
		iSwitcher_costume = null;
		iTableCupsImage=null;
	}
	
    public static Drawable decodeSampledDrawableFromResource(Resources res, int resId) {
        // Passing res gives the BitmapDrawable the display density, so the bitmap is sized for the
        // screen.
        return new BitmapDrawable(res, decodeSampledBitmapFromResource(res, resId));
    }
    
    public static Drawable decodeSampledDrawableFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {
        return new BitmapDrawable(res, decodeSampledBitmapFromResource(res, resId,reqWidth, reqHeight));
    }
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        // The requested size is the full display width and height in pixels.
        return decodeSampledBitmapFromResource(res, resId,res.getDisplayMetrics().widthPixels,res.getDisplayMetrics().heightPixels);
    }	
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {
	
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The bounds-only pass fills outWidth and outHeight without allocating pixel memory.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight,res);
	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight,Resources res) {
	    // Raw image height and width, treated as dp and converted to pixels
	    final int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, options.outHeight, res.getDisplayMetrics());
	    final int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, options.outWidth, res.getDisplayMetrics());
	    int inSampleSize = 1;
	
	    // Height only triggers the sampling, and the factor comes from width alone. Example: width
	    // 600 against 720 with an oversized height gives ceil(0.83) = 1, so no sampling.
	    if (height > reqHeight || width > reqWidth) {
	    	// Width ratio, rounded up to an even number
	    	inSampleSize = (int)Math.ceil((double)width / reqWidth);
	    	if(inSampleSize != 1) {
	    		// Rounds odd ratios up to the next even number. Example: a converted width of 2000
	    		// against 720 gives ceil(2.78) = 3, which becomes 4, while 2 stays 2 and 1 is left
	    		// as is.
	    		inSampleSize = ((int)Math.ceil(inSampleSize/2.0 )) *2;
	    	}
	    }
	
	    return inSampleSize;
	}
	
	public int dpTopx(float dp) {
		// The result is truncated. Example: 10 dp at density 1.5 gives 15 px.
		return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}
}
