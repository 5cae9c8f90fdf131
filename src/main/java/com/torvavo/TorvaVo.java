/*
 * Runs one screen of a dice-calling game against computer opponents. onCreate loads the profile,
 * wires the widgets and either plays the story intro or calls init_game, which resets the board
 * and branches on MODE: a settings dialog for 0, a fixed story level for 1, a master level for 2.
 * A shake or a tap on the prompt deals a round through Shake_OnClick and setDices. The user then
 * enters a call (face and count) with a spinner, a number picker and a two-tap OK button, or opens
 * the previous call by dragging the seek bar to 100. Results go through setGameResult and, once
 * the game is over, saveProfile, which restarts, continues or leaves for the cover screen. MyTurn,
 * MyChallenge, CompOpen and init_Comp_Costumes are public and are not called inside the class;
 * they read the current call back from cur_game. Round state lives in shared fields (dice_called,
 * dice_count, cup_opened, first_player, cur_view_pid), and only the most recently posted delayed
 * task is kept in r so that it can be cancelled.
 */
package com.torvavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavo.main.MainCover;
import com.torvavo.main.RulesDialog;
import com.torvavo.numpicker.NumberPicker;
import com.torvavo.story.StoryLineDialog;
import com.dice.dicegame;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Arrays;
import java.util.List;

public class TorvaVo extends Activity {
	
	/**
	 * Index of the player who calls first in the next round; 0 is the user. setGameResult sets it
	 * to the loser of the last open, and updateProgressLife compares against it to decide which
	 * opponent's life bar animates.
	 */
	public int first_player;
	public dicegame cur_game;
	public int num_computers;
	public int lvl;
	/**
	 * Game mode read from the launching intent: 0 versus, 1 story, 2 master; any other value
	 * leaves init_game with nothing to start.
	 */
	public int MODE;
	/**
	 * Face of the call currently on the table, 1 to 6 (spinner position plus one); 0 means nobody
	 * has called yet this round.
	 */
	public int dice_called;
	/**
	 * Number of dice claimed by the current call; each deal resets it to num_computers + 1, so
	 * with one computer the first call starts at 2.
	 */
	public int dice_count;
	/**
	 * 1-based index of the opponent whose dice, call and life bar are on screen; 0 is the user and
	 * is never stored here by the arrows or swipes.
	 */
	public int cur_view_pid;
	public GridView gv_uDice;
	public GridView gv_compDice;
	public Spinner lstDice;
	private NumberPicker numDice;
	public DicerProfile my_profile = new DicerProfile();
	/**
	 * Spinner position (0 for ones) of the user's last call, restored by showDiceCall and compared
	 * there against dice_called - 1.
	 */
	private int mylastdice;
	private LinearLayout layoutCall;
	private ImageView mButtonOK;
	private TextView tv;
	private TextView tvPlayerCall;
	private TextView tvMyCall;
	private TextView tvMyPeep;
	private TextView tvMyExchange;
	private ImageView imgPlayerThumb;
	private ImageView imgMyThumb;
	private SeekBar myCupOpenBar;
	private ImageButton imageLeft;
	private ImageButton imageRight;
	private ImageView imageMenu;
	private ProgressBar	progress_MyLife;
	private ProgressBar progress_CompLife;
	private TextView txtPlayerName;
	private Handler mHandler = new Handler();
	/**
	 * Set when the user switches to another opponent so that updateProgressLife jumps that bar to
	 * its value instead of animating it; it is cleared on that jump.
	 */
	private boolean pview_changed = false;
    private DicerHP animMyHP;
    private DicerHP animCompHP;
	
	public boolean current_game_over = false;
	public boolean cup_opened = false;
	
	private DicerView2 dicerView;
	
	/**
	 * Only the latest delayed task posted through this field can be removed by Shake_OnClick, back
	 * or removeRunnable; assigning a new one drops the handle to the previous one.
	 */
	private Runnable r;
	
	private ShakeListenerNative mShaker;
	
	private Vibrator vibe;
	
	MediaPlayer mediaPlayer;
	
	/**
	 * True while the ten-second challenge countdown from MyChallenge runs; onTouchEvent reads it
	 * to treat any touch as declining the challenge.
	 */
	private boolean challenge = false;
	
	private GameSettingsDialog mGameSettingsDiag;
	
	private ProfileDialog mProfileDiag;
	
	AdView mAdView;
	
	/**
	 * Fling limits in pixels and pixels per second, as GestureDetector reports them: at least 120
	 * px horizontally, at most 250 px vertical drift, and over 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureDetector;

	private CountDownTimer challenge_timer;
	
	/**
	 * Indexed directly by a called face, so index 0 is the mask image and indices 1 to 6 are the
	 * faces.
	 */
	private Integer[] mDices = {
        R.drawable.dice_mask, R.drawable.dice1, R.drawable.dice2, R.drawable.dice3, R.drawable.dice4, 
        R.drawable.dice5, R.drawable.dice6,
    };
	
	private StoryLineDialog storyline;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        loadAds();
        
        // The launching intent must carry extras holding MODE; getExtras returns null when there
        // are none, and this line would then throw.
        MODE = getIntent().getExtras().getInt("MODE");        
        
        storyline = new StoryLineDialog(this);
        
        // Loaded before the widgets are set up because the vibration, sound and story fields are
        // read further down in onCreate.
        loadProfile();
        
        dicerView = (DicerView2)findViewById(R.id.DView);
        
        gv_uDice = (GridView) findViewById(R.id.uDice);
        gv_compDice = (GridView) findViewById(R.id.compDice);
        layoutCall = (LinearLayout) findViewById(R.id.LayoutCall);
        
        lstDice = (Spinner) findViewById(R.id.spinner1);
        
    	// Positions 0 to 5 stand for faces 1 to 6; every reader converts with position + 1.
    	List<Integer> dices = Arrays.asList(0, 1, 2, 3, 4, 5);
    	
    	lstDice.setAdapter(new DiceImageAdapter(TorvaVo.this, dices, 60));
    	lstDice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Recomputes the lowest legal count when the chosen face changes. A face at or
				// below the current face needs count + 1, and a higher face may keep the count.
				// Ones (position 0) may keep the count unless ones were already called, and after
				// a call of ones every face needs count + 1. Example with 4 threes on the table:
				// face 2 gives min 5, face 5 gives min 4, ones give min 4. With 4 ones on the
				// table, any face gives min 5. With no call yet (dice_called 0), min is
				// dice_count.
				int min = 0;
				int current = numDice.getCurrent();
				
				if (position + 1 <= dice_called) {
					min = dice_count + 1;
				}
				else
				{
					min = dice_count;
				}
				
				if (position == 0 && dice_called != 1) 
				{
					min = dice_count; 
				}
				
				if (dice_called == 1)
				{
					min = dice_count + 1;
				}
				
				// The upper bound allows five dice per player, e.g. (1 + 1) * 5 = 10 with one
				// computer.
				numDice.setRange(min, (num_computers + 1) * 5);
				
				// Keeps the user's count if it is still legal under the new face, and otherwise
				// raises it to the new minimum.
				if (current < min)
					numDice.setCurrent(min);
				else
					numDice.setCurrent(current);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
    	
    	
    	numDice = (NumberPicker) findViewById(R.id.numDice1);
        
    	mButtonOK = (ImageView) findViewById(R.id.ok1);
    	// The tag holds the button's state: R.anim.call shows the panel, and R.anim.call_confirm
    	// (set by the first tap) reveals the pickers and lets the next tap commit the call.
    	mButtonOK.setTag(R.anim.call);
    	mButtonOK.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
    	        ButtonCallOK_OnClick((Integer) v.getTag());
   		    }

    	    });
    	
    	tvPlayerCall = (TextView) findViewById(R.id.TxtPlayerCall);
    	tvMyCall = (TextView) findViewById(R.id.TxtMyCall);
    	
    	imgPlayerThumb = (ImageView)findViewById(R.id.imgPlayerThumb);
    	imgMyThumb = (ImageView)findViewById(R.id.imgMyThumb);

    	tvMyPeep = (TextView) findViewById(R.id.special_peep);
    	// setCompoundDrawables draws with the drawable's own bounds, so the 25 px bounds must be
    	// set first or the icon has no size.
    	Drawable img = getResources().getDrawable(R.drawable.peep);
	    img.setBounds(0,0,25,25);
	    tvMyPeep.setCompoundDrawables(img,null,null,null);

    	tvMyExchange = (TextView) findViewById(R.id.special_exchange);
    	img = getResources().getDrawable(R.drawable.exchange);
	    img.setBounds(0,0,25,25);
	    tvMyExchange.setCompoundDrawables(img,null,null,null);
	    
	    
    	// Dragging the bar fully to 100 opens the cup. onProgressChanged does not check fromUser,
    	// so a programmatic setProgress(100) would open it too.
    	myCupOpenBar = (SeekBar) findViewById(R.id.seekbar);
        myCupOpenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		// A drag released short of the end snaps back to 0, so a half-open cup never stays
        		// on screen.
        		if (seekBar.getProgress() != 100) 
        			seekBar.setProgress(0);
        	}
        	
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {}
        	
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		if (progress == 100)  //cup fully opened
        		{ 
        			MyOpen();
        		}
        	}
        });
        
        progress_MyLife = (ProgressBar) findViewById(R.id.progress_MyLife);
        progress_CompLife = (ProgressBar) findViewById(R.id.progress_CompLife);
        
        txtPlayerName = (TextView) findViewById(R.id.txtPlayerName);
        
        animMyHP = new DicerHP(progress_MyLife);
        animCompHP = new DicerHP(progress_CompLife);
        
        imageLeft = (ImageButton) findViewById(R.id.imageLeft);
        // Steps to the previous opponent, never below 1. pview_changed is set before
        // showComputerDetails so that the bar jumps instead of animating.
        imageLeft.setOnClickListener(new View.OnClickListener() {
			    	
        	public void onClick(View v) {
        		if (cur_view_pid > 1) {
        			set_Costumes(cur_view_pid - 1);
        			pview_changed = true;
        			showComputerDetails();
        		}
   		    }

    	    });
        
        imageRight = (ImageButton) findViewById(R.id.imageRight);
        imageRight.setOnClickListener(new View.OnClickListener() {
    	
        	public void onClick(View v) {
        		// Steps to the next opponent, bounded by the game's own computer count.
        		if (cur_view_pid < cur_game.num_computers) {
        			set_Costumes(cur_view_pid + 1);
        			pview_changed = true;
        			showComputerDetails();
        		}
   		    }

    	    });
        
        imageMenu = (ImageView) findViewById(R.id.btn_menu);
        imageMenu.setOnClickListener( new View.OnClickListener() { 
        	
        	@Override
        	public void onClick(View v) { 
			
        		openOptionsMenu();
        		
        	} 
        	
        });
        // Stays hidden until init_game shows it.
        imageMenu.setVisibility(View.INVISIBLE);
        
        tv = (TextView) findViewById(R.id.TxtShake);
        // This text view serves as the shake prompt, the round-result display and a tap target
        // that deals like a shake.
        tv.setVisibility(View.INVISIBLE);
		
    	tv.setOnClickListener(new View.OnClickListener() {
    		
		    @Override 
		    public void onClick(View v) { 
            	Shake_OnClick();
		    } 
        });

        // A physical shake runs the same path as tapping the prompt; Shake_OnClick pauses this
        // listener and setGameResult resumes it between rounds.
        mShaker = new ShakeListenerNative( this );
		mShaker.setOnShakeListener( new ShakeListenerNative.OnShakeListener ()
		{
			public void onShake()
			{
				Shake_OnClick();
			}
		});
				
		// A null vibe means no vibration anywhere in the class, so the vibrator is only fetched
		// when vibration is on.
		if(!my_profile.myProfile.vibrateOff) {
			vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		
        gestureDetector = new GestureDetector( this, new MyGestureDetector());
        
        // When story mode is at its first chapter, the intro plays first with the call panel
        // hidden and the music started here; init_game is not called on this path.
        if ((MODE == 1) && (my_profile.myProfile.story == 0))
        {
        	setDiceCallView(false);
        	
        	dicerView.runStoryBegin();
        	
        	if(!my_profile.myProfile.soundOff)
        	{
            	mediaPlayer = MediaPlayer.create(this, R.raw.game);
            	mediaPlayer.setLooping(true);
            	if(!mediaPlayer.isPlaying())
            		mediaPlayer.start();
        	}
        }
        else
        	init_game();
    }
    
    /**
     * Restarts a whole game: fresh music, cleared round flags, all play widgets hidden and the
     * menu shown, then the mode-specific start. The dicegame object is created once and reused on
     * later restarts.
     */
    protected void init_game() { 

    	if (!my_profile.myProfile.soundOff)
        {
    		// The previous player is stopped and released before a new one is created, so only one
    		// MediaPlayer holds native resources at a time.
    		if (mediaPlayer != null)
    		{
    			if(mediaPlayer.isPlaying())
    				mediaPlayer.stop();
    			mediaPlayer.reset();
    			mediaPlayer.release();
    		}
    		
        	mediaPlayer = MediaPlayer.create(this, R.raw.game);
        	mediaPlayer.setLooping(true);
        	if(!mediaPlayer.isPlaying())
        		mediaPlayer.start();
        }
    	
        // Set to 0 here; init_game_details sets it to 1 once a game is configured.
        dicerView.gameState = 0;
    	
    	current_game_over = false;
    	cup_opened = false;
    	gv_uDice.setVisibility(View.INVISIBLE);
    	gv_compDice.setVisibility(View.INVISIBLE);
    	tvPlayerCall.setVisibility(View.INVISIBLE);
    	tvMyCall.setVisibility(View.INVISIBLE);
    	imgPlayerThumb.setVisibility(View.INVISIBLE);
    	imgMyThumb.setVisibility(View.INVISIBLE);
    	progress_MyLife.setVisibility(View.INVISIBLE);
    	progress_CompLife.setVisibility(View.INVISIBLE);
    	txtPlayerName.setVisibility(View.INVISIBLE);
    	tvMyPeep.setVisibility(View.INVISIBLE);
    	tvMyExchange.setVisibility(View.INVISIBLE);
    	imageLeft.setVisibility(View.INVISIBLE);
    	imageRight.setVisibility(View.INVISIBLE);
    	imageMenu.setVisibility(View.VISIBLE);
    	
    	setDiceCallView(false);

    	if (cur_game == null)
    	{
    		cur_game = new dicegame(this);
    	}

    	switch(MODE)
    	{
    	case 0:
    		MODE_VS();
    		break;
    	case 1:
    		 MODE_STORY();
    		 break;
    	case 2:
    		 MODE_MASTER();
    		 break;
		default:
			break;

    	}
    }
    
    /**
     * Shows or hides the user's call panel. When shown, the pickers appear only in the confirm
     * state, a tip is offered to a brand-new player, and the open bar appears only if a call
     * exists to open, reset to 0. Hiding also hides the user's last call and thumbnail.
     */
    protected void setDiceCallView(boolean visible)
    {
    	if (visible)
    	{
        	layoutCall.setVisibility(View.VISIBLE);
        	mButtonOK.setVisibility(View.VISIBLE);
            if ((Integer) mButtonOK.getTag() == R.anim.call_confirm) 
            {
                lstDice.setVisibility(View.VISIBLE);
                numDice.setVisibility(View.VISIBLE);
                if (need_instructions())
                	my_profile.showInstructionDialog(getResources().getString(R.string.tipDice), 0);
            }
            else
            {
            	if (need_instructions())
            		my_profile.showInstructionDialog(getResources().getString(R.string.tipDiceCall), 0);
            }
            
            if (dice_called != 0)
            {
                myCupOpenBar.setVisibility(View.VISIBLE);
                myCupOpenBar.setProgress(0);
            }
    	}
    	else
    	{
        	layoutCall.setVisibility(View.INVISIBLE);
        	lstDice.setVisibility(View.INVISIBLE);
        	numDice.setVisibility(View.INVISIBLE);
        	mButtonOK.setVisibility(View.INVISIBLE);
            tvMyCall.setVisibility(View.INVISIBLE);
            imgMyThumb.setVisibility(View.INVISIBLE);
        	myCupOpenBar.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * True only when the player has no experience and every life in the game is still exactly 100.
     * For example, lives {100, 80} give false, so tips stop after the first life lost.
     */
    private boolean need_instructions()
    {
    	boolean instruction = false;
    	
    	if (my_profile.myProfile.exp == 0) 
    		instruction = true;  //new player, show tips
    	
    	if (instruction)
    	{
	    	int[] all_lives = cur_game.get_lives();
	    	for (int i=0; i < all_lives.length; i++) 
	    	{
	    		if (all_lives[i] != 100) 
	    		{
	    			instruction = false;
	    			break;
	    		}
	    	}
    	}
    	
    	return instruction;
    }
    
    /**
     * Versus mode only shows a settings dialog that cannot be cancelled; unlike the other modes it
     * does not call init_game_details here.
     */
    public void MODE_VS() 
    {
		mGameSettingsDiag = new GameSettingsDialog(this, my_profile.myProfile.level);
		mGameSettingsDiag.setCancelable(false);
    	mGameSettingsDiag.show();
    	
    	first_player = 0;
    }
    
    public void MODE_STORY() 
    {
    	// Story mode plays one computer at the level stored as the profile's story progress.
    	init_game_details(1, my_profile.myProfile.story);
    	
    	first_player = 0;
    }
    
    public void MODE_MASTER() 
    {
    	// Master mode plays one computer at the fixed level 9.
    	init_game_details(1, 9);
    	
    	first_player = 0;
    }
    
    /**
     * Marks the game as configured and sets the opening minimum to the number of players, e.g. 2
     * with one computer, before the game object is initialised.
     */
    public void init_game_details(int numComp, int level) {
    	
    	dicerView.gameState = 1;
    	
    	num_computers = numComp;
    	lvl = level;
    	
        dice_called = 0;
        dice_count = numComp+1;
		    	
    	cur_game.game_init(numComp, lvl);
    	
    }
    
    /**
     * Sets up the opponents' costumes starting from opponent 1 (costume index 0). After 500 ms it
     * draws the view, turns the text view into the shake prompt, resumes the shaker and shows tips
     * for specials whose count is exactly 100. This task is not stored in r, so back does not
     * cancel it; the dicerView null check skips it after cleanup has run.
     */
    public void init_Comp_Costumes(int[] arrCostumes)
    {
    	dicerView.init_player_costumes(num_computers, arrCostumes);
    	
    	cur_view_pid = 1;
		dicerView.set_cur_costume(cur_view_pid - 1);
    	
    	mHandler.postDelayed(new Runnable() {
    	     public void run() {
    		    if (dicerView != null)
    		    {
    		    	dicerView.doDraw();
    		    	tv.setVisibility(View.VISIBLE);
    		    	tv.setEnabled(true);
    		    	tv.setText(getResources().getString(R.string.shake));
    		        tv.setCompoundDrawables(null,null,null,null);

    		        if (mShaker != null)
    		        	mShaker.resume();
    		        
    		    	if (my_profile.myProfile.peep == 100)
    		    	{
    		    		my_profile.showInstructionDialog(
    		    				getResources().getString(R.string.tipPeep), 
    		    			    getResources().getString(R.string.strPeep), R.drawable.peep);
    		    	}
    		    	if (my_profile.myProfile.exchange == 100)
    		    	{
    		    		my_profile.showInstructionDialog(
    		    				getResources().getString(R.string.tipExchange), 
    		    			    getResources().getString(R.string.strExchange), R.drawable.exchange);
    		    	}
    		    }
    		    
    	     }
    	}, 500);
    	
    }

    public void showStory(boolean after)
    {
    	// Dismissed first so that show runs again with the new fields set below.
    	if (storyline.isShowing())
    	{
    		storyline.dismiss();
    	}
    	
        if (MODE == 2) {
    		storyline.master = cur_game.get_masterid();
    	}

    	storyline.after_win = after;
        storyline.show();
    }
    
    /**
     * Does nothing when the opponent is already shown. The costume index is the pid minus one, so
     * opponent 1 uses costume 0.
     */
    public void set_Costumes(int pid)
    {
    	
    	if (cur_view_pid != pid) {
    		cur_view_pid = pid;
    		dicerView.set_cur_costume(cur_view_pid - 1);
    		dicerView.doDraw();
    	}
    }
    
    public void Shake_OnClick()
    {
    	// Ignores shakes before a game exists and after it has ended; as a result, the delayed
    	// saveProfile posted at game over is never cancelled from here.
    	if (cur_game == null || cur_game.game == null || cur_game.isGameOver()) 
    		return;
    	
    	// Removes a pending shake-start toast so that it cannot appear over the new round.
    	if (r != null)
    	{
    		mHandler.removeCallbacks(r);
    	}
    	
    	tv.setVisibility(View.INVISIBLE);
    	tvPlayerCall.setVisibility(View.INVISIBLE);
    	tvMyCall.setVisibility(View.INVISIBLE);
    	imgPlayerThumb.setVisibility(View.INVISIBLE);
    	imgMyThumb.setVisibility(View.INVISIBLE);
    	
    	boolean game_begin = false;
    	
    	// The life bars are hidden only by init_game, so a hidden bar marks the first deal of a
    	// game, which is when the bars slide in.
    	if (progress_MyLife.getVisibility() == View.INVISIBLE)
    		game_begin = true;
    	
    	progress_MyLife.setVisibility(View.VISIBLE);
        updateProgressLife(0);
        
        updateSpecials();
        
        progress_CompLife.setVisibility(View.VISIBLE);
    	txtPlayerName.setVisibility(View.VISIBLE);
    	updateProgressLife(cur_view_pid);
    	
    	if (game_begin)
    	{
	        progress_MyLife.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
	        progress_CompLife.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
    	}
    	
        if (num_computers > 1) {
        	imageLeft.setVisibility(View.VISIBLE);
        	imageRight.setVisibility(View.VISIBLE);
        }
        else {
        	imageLeft.setVisibility(View.INVISIBLE);
        	imageRight.setVisibility(View.INVISIBLE);
        }
    	
    	
    	// The dice are reset and shaken only if the last open did not end the game.
    	if (!current_game_over)
    	{
	    	cur_game.reset();
	    	cur_game.game_shake();

	    	setDices();
    	}
    	
    	if (vibe != null)
    		vibe.vibrate(500);
    	
    	// Paused so that further shaking cannot re-deal mid-round; setGameResult resumes it once a
    	// result is shown.
    	if (mShaker != null)
    		mShaker.pause();
    	
    	// The ad is hidden during play and shown again by setGameResult.
    	if (mAdView != null) {
    	    mAdView.setVisibility(View.GONE);
    	}
     	
    	// The rules dialog appears once for a new player, and the flag is saved so that it never
    	// appears again.
    	if(need_instructions() && !my_profile.myProfile.instructions)
    	{
    		new RulesDialog(this).show();
    		my_profile.myProfile.instructions = true;
    		my_profile.write_to_Profile();
    	}
    }
    
    /**
     * Fills the user's grid with the dealt faces and the opponent grid with masked dice, creating
     * each adapter on first use and refilling it afterwards. It then resets the round's call state
     * and gives the first call to the user or to first_player.
     */
    private void setDices() {
    	
    	List<Integer> dices = dicegame.cupTodices(cur_game.game.me.getdices().dice_numbers);
    	if (dices != null)
    	{
    		if (gv_uDice.getAdapter() == null)
    			gv_uDice.setAdapter(new DiceImageAdapter(TorvaVo.this, dices));
    		else
    			((DiceImageAdapter)gv_uDice.getAdapter()).setAllItems(dices);
    	}
    	gv_uDice.setVisibility(View.VISIBLE);
		
    	List<Integer> compDices = cur_game.get_player_masked_dices(cur_view_pid);
    	if (compDices != null)
    	{
    		if (gv_compDice.getAdapter() == null)
    			gv_compDice.setAdapter(new DiceImageAdapter(TorvaVo.this, compDices));
    		else
    			((DiceImageAdapter)gv_compDice.getAdapter()).setAllItems(compDices);
    	}
    	gv_compDice.setVisibility(View.VISIBLE);
    	
    	
    	
    	// A fresh round has no face called, the count minimum equals the number of players, and
    	// the spinner returns to ones.
    	dice_called = 0;
        dice_count = num_computers+1;
        cup_opened = false;
        numDice.setCurrent(dice_count);
        mylastdice = 0;
    	
    	if (first_player == 0) 
    	{
    		showDiceCall();
    	}
    	else
    	{
    		// When an opponent starts, the game gets an empty call and -1 as the caller instead of
    		// a player index before it runs.
    		cur_game.set_call(dice_called, dice_count);
    		cur_game.cur_j = first_player;
    		cur_game.setCalledDicer(-1);
    		
    		cur_game.run();
    	}
    	
    }
    
    
    /**
     * Shows the call panel with the count range set by the same rule as the spinner listener. The
     * spinner reports only changed selections, so reselecting the same position would not
     * recompute the range; the range is therefore set here as well. Example: 4 fours on the table
     * and a last pick of threes (position 2): 2 <= 3, so min is 5; a last pick of fives (position
     * 4) gives min 4.
     */
    private void showDiceCall() 
    {
    		setDiceCallView(true);
            lstDice.setSelection(mylastdice);
            
            //Dice Count must be > last dice count
            if (dice_called == 1)
            {
            	numDice.setRange(dice_count + 1, (num_computers + 1) * 5);
            }
            else
            {
            	if ((dice_called != 0) && (mylastdice !=0))  //all ones
            	{
	            	if (mylastdice <= (dice_called - 1))
	            	{
	                    numDice.setRange(dice_count+1, (num_computers + 1) * 5);
	            	}
	            	else
	            	{
	                    numDice.setRange(dice_count, (num_computers + 1)*5);
	            	}
            	}
            	else
                    numDice.setRange(dice_count, (num_computers + 1)*5);

            }
    }
    
    /**
     * The first tap only switches the button to its confirm state and redraws the panel so that
     * the pickers appear. The second tap reads face and count, hides the panel, stores the call in
     * the game and hands the turn to computer 1 with the user (0) as caller, then resets the
     * button for the next call.
     */
    public void ButtonCallOK_OnClick(Integer i)
    {

        if (i.intValue() == R.anim.call)
        {
            mButtonOK.setImageResource(R.anim.call_confirm);
            mButtonOK.setTag(R.anim.call_confirm);
        	setDiceCallView(true);
        }
        else
        {
        	mylastdice = lstDice.getSelectedItemPosition() ;
        	dice_called = lstDice.getSelectedItemPosition() + 1;
        	dice_count = numDice.getCurrent();
        	setDiceCallView(false);

	        // Must come before set_MyCall, which reads the displayed call back from the game.
	        cur_game.set_call(dice_called, dice_count);
    		
    		set_MyCall();
            
    		cur_game.cur_j = 1;   //comp1 
    		cur_game.setCalledDicer(0);   //player

    		cur_game.run();
            
            mButtonOK.setImageResource(R.anim.call);
            mButtonOK.setTag(R.anim.call);
        }
    }
    
	/**
	 * Copies the call now on the table from the game so that the pickers' lower bounds follow it.
	 */
	public void MyTurn() 
	{
		dice_called = cur_game.get_curDiceNum();
		dice_count = cur_game.get_curCalledTotal();
		
		showDiceCall();
	}
	
	
	/**
	 * Gives the user ten seconds to open the previous call: OK is hidden, leaving only the open
	 * bar. cur_game.pdouble stays true for that window. A touch anywhere or the timer running out
	 * declines and lets the computer play.
	 */
	public void MyChallenge()
	{
		challenge = true;  //for count down
		cur_game.pdouble = true;
	
		setDiceCallView(true);

        mButtonOK.setVisibility(View.INVISIBLE);
        myCupOpenBar.setVisibility(View.VISIBLE);
        myCupOpenBar.setProgress(0);
        
        final Toast toast = Toast.makeText(this, "3", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        
        challenge_timer = new CountDownTimer(10000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if (!cup_opened)
				{
					// Counts down only in the last seconds using integer seconds, e.g. 3400 ms
					// left shows 3 and 900 ms shows 0.
					if (millisUntilFinished < 4000)
					{
						toast.show();
						toast.setText(Long.toString(millisUntilFinished/1000)); 
					}
				}
			}
			
			@Override
			public void onFinish() {
				// Ignored if the user opened in time; otherwise it declines exactly as
				// onTouchEvent does.
				if (!cup_opened)
				{
					toast.setText("done!");
					setDiceCallView(false);

					cur_game.pdouble = false;
					cur_game.runComputer();  //computer play turn, ignore challenge
					
					challenge = false;
				}
			}
		}.start();
	}
	
    public void CompOpen()
    {
    	dice_called = cur_game.get_curDiceNum();
		dice_count = cur_game.get_curCalledTotal();
		
		// The toast uses the thumbnail of the opponent currently on screen.
		my_profile.showToast(
				getResources().getString(R.string.open), 
				StoryLineDialog.mThumbs[cur_game.get_id(cur_view_pid)], 0, 0, true); 

    	// A true result passes the caller as the loser to setGameResult, and false passes the
    	// opener, whose second argument is always the loser.
    	boolean win = cur_game.Open();
    	
		if (win)
		{
			setGameResult(cur_game.getOpenDicer(), cur_game.getCalledDicer());
		}
		else
		{
			setGameResult(cur_game.getOpenDicer(), cur_game.getOpenDicer());
		}

		cup_opened = true;
		current_game_over = cur_game.isGameOver();
		// Switches the view to the opener so that the opened cup's owner is shown with the
		// revealed dice.
		showProgressLives(cur_game.getOpenDicer());  
    }
    
    public void MyOpen()
    {
        // Hidden first so that the bar that triggered the open is no longer on screen.
        setDiceCallView(false);
        
        dice_called = cur_game.get_curDiceNum();
		dice_count = cur_game.get_curCalledTotal();

		// Marks the user (index 0) as the opener before the game resolves the call.
		cur_game.setOpenDicer(0); 
    	
        boolean win = cur_game.Open();
        
        if (win)
        {
        	setGameResult(cur_game.getOpenDicer(), cur_game.getCalledDicer());
        }
        else
        {
        	setGameResult(cur_game.getOpenDicer(), cur_game.getOpenDicer());
        }

        cup_opened = true;
        
        // Stops the countdown so that its onFinish cannot decline a challenge the user has already
        // answered.
        if (challenge)
        {
        	if (challenge_timer != null)
        		challenge_timer.cancel();
        	challenge = false;
        }
        
		current_game_over = cur_game.isGameOver();
		// Shows the player whose call was opened.
		showProgressLives(cur_game.getCalledDicer());   
    }
    
    /**
     * Refreshes the user's bar before changing cur_view_pid, and then shows the chosen player.
     */
    public void showProgressLives(int comp_id)
    {
    	updateProgressLife(0);  //my
    	
    	cur_view_pid = comp_id;
    	
    	showComputerDetails();
    }
    
    /**
     * After an open it shows the viewed opponent's real dice; before that it shows them masked,
     * plus that opponent's call if they have made one. It needs the opponent grid adapter that
     * setDices creates.
     */
    public void showComputerDetails()
    {
    	if (cup_opened)
    	{
    		List<Integer> compDices = dicegame.cupTodices(cur_game.getDices(cur_view_pid));
        	if (compDices != null)
        	{
        		((DiceImageAdapter)gv_compDice.getAdapter()).setAllItems(compDices);
        	}
    		
    	}
    	else
    	{
    		((DiceImageAdapter)gv_compDice.getAdapter()).setAllItems(cur_game.get_player_masked_dices(cur_view_pid));
    		
    		if (cur_game.game.players.get(cur_view_pid).called_dice != 0)
        		set_PlayerCall();
    	}
    	
    	updateProgressLife(cur_view_pid);
    	
    }

    
    /**
     * Only a drop in life animates. For example, a bar at 100 with life 80 animates from 100 to
     * 80, while a rise or an unchanged value is set at once. An opponent's drop animates only
     * after an open, when that opponent lost (first_player) and the view was not just switched;
     * the player name is always refreshed.
     */
    public void updateProgressLife(int pid)
    {

    	if (pid == 0)
    	{
    		if (progress_MyLife.getProgress() > cur_game.get_life(0))
    			animMyHP.setHP(progress_MyLife.getProgress(), cur_game.get_life(0));
    		else
    			progress_MyLife.setProgress(cur_game.get_life(0));
    	}
    	else
    	{
    		if (progress_CompLife.getProgress() > cur_game.get_life(pid) && !pview_changed && cup_opened && first_player == pid)
    			animCompHP.setHP(progress_CompLife.getProgress(), cur_game.get_life(pid));
    		else
    		{
        		progress_CompLife.setProgress(cur_game.get_life(pid));
        		if (pview_changed)
        			pview_changed = false;
    		}

        	txtPlayerName.setText(cur_game.get_playername(pid));
    	}
    }
    
    /**
     * Shows how many peep and exchange specials are left.
     */
    public void updateSpecials()
    {
    	tvMyPeep.setVisibility(View.VISIBLE);
    	tvMyPeep.setText(" X " + cur_game.specials.peep);
    	tvMyExchange.setVisibility(View.VISIBLE);
    	tvMyExchange.setText(" X " + cur_game.specials.exchange);
    }
    
    /**
     * Shows the viewed opponent's call as count, face icon and thumbnail, and repeats it in a
     * toast. The face indexes mDices, so a called face of 0 would show the mask;
     * showComputerDetails only calls this when the face is nonzero.
     */
    public void set_PlayerCall()
    {
    	imgPlayerThumb.setVisibility(View.VISIBLE);
    	tvPlayerCall.setVisibility(View.VISIBLE);
        imgPlayerThumb.setImageResource(StoryLineDialog.mThumbs[cur_game.get_id(cur_view_pid)]);
        
    	tvPlayerCall.setText("  " + cur_game.game.players.get(cur_view_pid).called_count + " " + getResources().getString(R.string.dcount) + " ");

    	Drawable img = getResources().getDrawable(mDices[cur_game.game.players.get(cur_view_pid).called_dice]);
	    img.setBounds(0,0,25,25);
	    tvPlayerCall.setCompoundDrawables(null,null,img,null);

	    my_profile.showToast( 
	    		cur_game.game.players.get(cur_view_pid).called_count + " " + getResources().getString(R.string.dcount) + " ",
	    		StoryLineDialog.mThumbs[cur_game.get_id(cur_view_pid)], 
	    		mDices[cur_game.game.players.get(cur_view_pid).called_dice], 0, true); 

    }
    
    /**
     * Reads the call back from the game state rather than the activity's fields, so it shows what
     * the game accepted.
     */
    public void set_MyCall()
    {
       	tvMyCall.setVisibility(View.VISIBLE);
       	imgMyThumb.setVisibility(View.VISIBLE);
       	
        tvMyCall.setText("  " + cur_game.game.currentCalledTotal + " " + getResources().getString(R.string.dcount) + " ");
        
        Drawable img = getResources().getDrawable(mDices[cur_game.game.currentDiceNum]);
	    img.setBounds(0,0,25,25);
	    tvMyCall.setCompoundDrawables(null,null,img,null);
    }


    /**
     * The second argument is the loser. It is shown as the user's image when 0 and otherwise as
     * that opponent's thumbnail, next to the total of dice of the called face, and it becomes
     * first_player for the next round. At game over the profile is saved after 2 s; otherwise a
     * shake-to-start toast follows after 2 s and the shaker resumes.
     */
    private void setGameResult(int oid, int pid)
    {
    	
    	tv.setVisibility(View.VISIBLE);
    	
    	String result = getResources().getString(R.string.total) + " " + cur_game.get_totaldices() + " " + getResources().getText(R.string.dcount);
        tv.setText(getResources().getText(R.string.lost) + "\n\n" + result);

    	Drawable img_loser;
    	
		if (pid == 0)
			img_loser = getResources().getDrawable(R.drawable.you);
		else
			img_loser = getResources().getDrawable(StoryLineDialog.mThumbs[cur_game.get_id(pid)]);
		img_loser.setBounds(0,0,100, 100);
		
    	Drawable img = getResources().getDrawable(mDices[cur_game.game.currentDiceNum]);
	    img.setBounds(0,0,75,75);
	    
	    tv.setCompoundDrawables(img_loser,null,null,img);
	    tv.setPadding(3,3,3,3);
	    
	    first_player = pid;
	    
	    if (cur_game.isGameOver())
	    {
	    	r = new Runnable() {
				public void run() {
					if (cur_game != null)
					{
						saveProfile();
					}
				}};

			mHandler.postDelayed(r, 2000);
	    }
	    else
	    {
			r = new Runnable() {
				public void run() {
					if (my_profile != null)
					{
						my_profile.showToast(
			    				getResources().getString(R.string.strShakeStart), 0, 0, 0, true);
					}
				}};
			mHandler.postDelayed(r, 2000);
		    
	        mShaker.resume();
	    }
	    
	    if (mAdView != null) {
	    	mAdView.setVisibility(View.VISIBLE);
    	}
	    	
    }
    
    /**
     * Fills my_profile from stored data; the rest of onCreate reads its settings.
     */
    private void loadProfile()
    {
        if (my_profile != null)
        {
        	my_profile.readProfile(this);
        }    	
    }
    
    /**
     * Settles a finished game by mode. In versus mode it records a win if the user is still alive
     * and always asks to continue. In story mode a win shows the story and advances, reaching the
     * finale after chapter 8 or restarting after 5 s; a loss asks to continue. In master mode a
     * win unlocks a special by master id and returns to the cover after 10 s.
     */
    private void saveProfile()
    {
    	
        if (MODE == 0)  //vs mode
        {
	    	if (cur_game.game.me.getlife() > 0)
	    	{
		    	my_profile.updateWin(false);
		    	my_profile.write_to_Profile();
	    	}
	    	
	        toContinue();
        }
        
        if (MODE == 1) //story line
        {
	    	if (cur_game.game.me.getlife() > 0)
	    	{
	    		showStory(true); 
	    		
	    		// The chapter is checked before updateWin so that it reflects the level just won.
	    		boolean completed = false;
	        	if (my_profile.myProfile.story == 8)  //final story
	        	{
	        		completed = true;
	        	}
		    	my_profile.updateWin(true); 
	    		my_profile.write_to_Profile();

		    	if (completed)
		    	{
		    		// Disabling the prompt stops taps from dealing a round while the ending or
		    		// dialog is up.
		    		tv.setEnabled(false);
		    		gameEnding();
		    	}
		    	else
		    	{
					r = new Runnable() {
			    	     public void run() {
			    	    	 init_game();
			    	     }
					};
					mHandler.postDelayed(r, 5000);
		    	}
		    	
	    	}
	    	else
	    	{
	    		tv.setEnabled(false);
	    		toContinue();
	    	}
        }
        
        if (MODE == 2) //master mode
        {
	    	if (cur_game.game.me.getlife() > 0)
	    	{
	    		showStory(true); 
	    		
	    		storyline.master = cur_game.get_masterid();
	        	if (storyline.master == 9)  //first master
	        		my_profile.enablePeep();
	    		else if (storyline.master == 10) //second master
	    			my_profile.enableLucky();
	    		else if (storyline.master == 11) //third master
	    			my_profile.enableExchange();
		    	
	    		my_profile.write_to_Profile();
	    		
	    		r = new Runnable() {
					public void run() {
						back();
					}};

				mHandler.postDelayed(r, 10000); 
					
	    	}
	    	else
	    	{
	    		tv.setEnabled(false);
	    		toContinue();
	    	}
        }
     
    }
    
    /**
     * A dialog that cannot be cancelled: yes restarts through init_game, and no leaves to the
     * cover screen.
     */
    private void toContinue()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Continue?")
    	       .setCancelable(false)
    	       .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   dialog.cancel();
    	        	   init_game();
    	           }
    	       })
    	       .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
      	           public void onClick(DialogInterface dialog, int id) {
      	        	   dialog.cancel();
      	        	   back();
      	           }
      	       });
    	AlertDialog alert = builder.create();
    	alert.show();

    }
    
    /**
     * Story finale. After 5 s it clears the board and plays the ending animation and music. After
     * 20 s it unlocks master mode, saves and returns to the cover. Only the 20 s task is kept in
     * r; the 5 s task checks storyline, which cleanup sets to null.
     */
    private void gameEnding()
    {
    	if (MODE == 1)
        {
			mHandler.postDelayed(new Runnable() { 
		    	public void run() {
		    		
		    		if (storyline != null)
		    		{
			    		if (storyline.isShowing())
			    		{
			    			storyline.dismiss();
			    		}
			    		
		    	    	tv.setVisibility(View.INVISIBLE);
		    	    	gv_uDice.setVisibility(View.INVISIBLE);
		    	    	gv_compDice.setVisibility(View.INVISIBLE);
		    	    	tvPlayerCall.setVisibility(View.INVISIBLE);
		    	    	tvMyCall.setVisibility(View.INVISIBLE);
		    	    	imgPlayerThumb.setVisibility(View.INVISIBLE);
		    	    	imgMyThumb.setVisibility(View.INVISIBLE);
		    	    	progress_MyLife.setVisibility(View.INVISIBLE);
		    	    	progress_CompLife.setVisibility(View.INVISIBLE);
		    	    	txtPlayerName.setVisibility(View.INVISIBLE);
		    	    	tvMyPeep.setVisibility(View.INVISIBLE);
		    	    	tvMyExchange.setVisibility(View.INVISIBLE);
		    	    	imageMenu.setVisibility(View.INVISIBLE);
		    	    	
		        		dicerView.runStoryEnd(); 
		        		
		        		if (!my_profile.myProfile.soundOff)
		        	    {
		        			if (mediaPlayer != null)
		        			{
		        				if(mediaPlayer.isPlaying())
		        					mediaPlayer.stop();
		        	        	mediaPlayer.release();
		        			}
		        			
		        	    	mediaPlayer = MediaPlayer.create(TorvaVo.this, R.raw.ending);
		        	    	mediaPlayer.setLooping(true);
		        	    	if(!mediaPlayer.isPlaying())
		        	    		mediaPlayer.start();
		        	    }

		    		}
		    	}
			}, 5000); 

			r = new Runnable() {
				public void run() { 
					if (my_profile != null)
					{
						my_profile.enableMaster();
				    	my_profile.write_to_Profile();
				    	back();
					}
				}};

			mHandler.postDelayed(r, 20000);
        }
    }
    
    /**
     * Cancels the pending task and the challenge timer before leaving, so that neither runs
     * against a finished activity.
     */
    public void back() {
    	
    	if (r != null)
    		mHandler.removeCallbacks(r);
    	
    	if (challenge_timer != null)
    		challenge_timer.cancel();
    	
        dicerView.destroy();
    	
        Intent cover = new Intent(TorvaVo.this, MainCover.class);
        TorvaVo.this.startActivity(cover);
        this.finish();
    }
    
    /**
     * Back always leaves the game, closing the story dialog first, and reports the key as handled;
     * other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	  boolean result = true;
    	  if (keyCode == KeyEvent.KEYCODE_BACK) {
    		  if (storyline.isShowing())
    		  {
    			  storyline.dismiss();
    		  }
    		  back();
    	  }
    	  else
    	  {
    		  result = super.onKeyDown(keyCode, event);
    	  }
    	  
    	    return result;
    	 }
    
    /**
     * The menu titles and icons reflect the saved sound and vibration settings each time the menu
     * is built.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    
		getMenuInflater().inflate(R.menu.android_menu, menu);
		
		MenuItem item_music = menu.findItem(R.id.menu_music);
		
		if (my_profile.myProfile.soundOff)
		{
			item_music.setTitle(getResources().getString(R.string.music_off));
			item_music.setIcon(getResources().getDrawable(R.drawable.menu_volume_off_btn));
		}
		else
		{
			item_music.setTitle(getResources().getString(R.string.music_on));
			item_music.setIcon(getResources().getDrawable(R.drawable.menu_volume_on_btn));
		}
		
		MenuItem item_vibe = menu.findItem(R.id.menu_vibe);
		
		if (my_profile.myProfile.vibrateOff)
		{
			item_vibe.setTitle(getResources().getString(R.string.vibrate_off));
			item_vibe.setIcon(getResources().getDrawable(R.drawable.menu_vibration_off_btn));
		}
		else
		{
			item_vibe.setTitle(getResources().getString(R.string.vibrate_on));
			item_vibe.setIcon(getResources().getDrawable(R.drawable.menu_vibration_on_btn));
		}

		return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.menu_back:
			back();
			break;
		case R.id.menu_profile:
			mProfileDiag = new ProfileDialog(this, my_profile);
			mProfileDiag.show();
			break;
		case R.id.menu_rules:
			RulesDialog rules = new RulesDialog(this);
			rules.show();
			break;
		// Turning music off releases the player; turning it on creates a new one. Either way the
		// choice is saved.
		case R.id.menu_music:
			if (!my_profile.myProfile.soundOff)
		    {
				if (mediaPlayer != null)
				{
					if(mediaPlayer.isPlaying())
						mediaPlayer.stop();
		        	mediaPlayer.release();
				}
	        	my_profile.myProfile.soundOff = true;
				item.setTitle(getResources().getString(R.string.music_off));
				item.setIcon(getResources().getDrawable(R.drawable.menu_volume_off_btn));
		    }
		    else {
		    	mediaPlayer = MediaPlayer.create(this, R.raw.game);
		    	mediaPlayer.setLooping(true);
		    	if(!mediaPlayer.isPlaying())
		    		mediaPlayer.start();
		    	
		    	my_profile.myProfile.soundOff = false;
		    	
				item.setTitle(getResources().getString(R.string.music_on));
				item.setIcon(getResources().getDrawable(R.drawable.menu_volume_on_btn));
			}
			my_profile.write_to_Profile();
			break;
		case R.id.menu_vibe:
			// Whether vibe is null decides the current state here, not the saved flag, since vibe
			// is set to null when vibration is off.
			if (vibe != null)
			{
				vibe = null;
				my_profile.myProfile.vibrateOff = true;
				item.setTitle(getResources().getString(R.string.vibrate_off));
				item.setIcon(getResources().getDrawable(R.drawable.menu_vibration_off_btn));
			}
			else
			{
				vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				my_profile.myProfile.vibrateOff = false;
				item.setTitle(getResources().getString(R.string.vibrate_on));
				item.setIcon(getResources().getDrawable(R.drawable.menu_vibration_on_btn));
			}
			my_profile.write_to_Profile();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
    	return result;
		
	}

    /**
     * Cancels only the task currently held in r.
     */
    protected void removeRunnable() {
    	if (r != null)
    		mHandler.removeCallbacks(r);
    }

    public void onResume(){
        super.onResume();
    }
    
    /**
     * Releases the player and drops the vibrator on pause; onWindowFocusChanged creates them again
     * when focus returns.
     */
    public void onPause() {
    	super.onPause();
    	
        if (mediaPlayer != null)
        {
        	mediaPlayer.release();
        	mediaPlayer = null;
        }
        
        if (mShaker != null)
        	mShaker.pause();
        
	    if (vibe != null) {
	    	vibe = null;
	    }

        System.gc();
        System.runFinalization();
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	
        // Relies on loadAds in onCreate having assigned the ad view.
        mAdView.destroy();
    	
    	if (mediaPlayer != null)
    	{
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	
    	cleanup();
    	
        if (mShaker != null)
        {
        	mShaker.pause();
        	mShaker = null;
        }
    	
    	if (vibe != null) {
	    	vibe = null;
	    }

        System.gc();
        System.runFinalization();
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    /**
     * Stops the timer, destroys the view and clears the references to the game, profile and
     * dialogs. The delayed tasks check these fields for null before using them.
     */
    private void cleanup() 
    {

        if ((storyline != null) && (storyline.isShowing()))
        {
        	storyline.dismiss();
        }
    	
    	if (challenge_timer != null)
    	{
    		challenge_timer.cancel();
    		challenge_timer = null;
    	}
    			
    	if (dicerView != null)
    		dicerView.destroy();
    	
    	dicerView = null;
    	my_profile = null;
    	gestureDetector = null;
    	if (cur_game != null)
    		cur_game.cleanup();
    	
    	cur_game = null;
    	storyline = null;
    	
    	animMyHP = null;
    	animCompHP = null;
    }
    
	/**
	 * While a challenge is open, any touch that reaches the activity declines it like the timer's
	 * onFinish. Otherwise the touch goes to the fling detector, and false is returned when the
	 * detector does not consume it.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean result = true;
    	if (challenge)
    	{
    		challenge_timer.cancel();
			setDiceCallView(false);

			cur_game.pdouble = false;
			cur_game.runComputer();  //computer play turn, ignore challenge
			
			challenge = false;
    	}
    	else
    	{
            if (!gestureDetector.onTouchEvent(event))
            	result = false;
    	}
    	
    	return result;
    }
    
	/**
	 * Flings switch the viewed opponent: right to left shows the next one and left to right the
	 * previous one. For example, a move from x=400 to x=200 covers 200 > 120 px and, if fast
	 * enough, moves to the next opponent.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        // Any exception during the switch, such as a null first event, is swallowed. false is
	        // always returned, so the fling is never reported as consumed.
	        try {
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	                
	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

	            	if (cur_view_pid < cur_game.num_computers) {
	        			set_Costumes(cur_view_pid + 1);
	        			pview_changed = true;
	        			showComputerDetails();
	        		}
	            }
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

	            	if (cur_view_pid > 1) {
	        			set_Costumes(cur_view_pid - 1);
	        			pview_changed = true;
	        			showComputerDetails();
	        		}
	            }
	            
	        } catch (Exception e) {
	        }
	        return false;
	    }
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);   
    	
    	// When focus returns, music is restored: an existing player that is not playing is reset,
    	// and a new looping one is created and started only when none exists, as after onPause.
    	if (hasFocus) {

    		if (my_profile != null && !my_profile.myProfile.soundOff)
    		{
		        try {
           			if (mediaPlayer != null) {
           				if(!mediaPlayer.isPlaying())
           					mediaPlayer.reset();
           			}
		            else
		            {
				    	mediaPlayer = MediaPlayer.create(this, R.raw.game);
				    	mediaPlayer.setLooping(true);
				    	if(!mediaPlayer.isPlaying())
				    		mediaPlayer.start();
		            }
            
        		} catch(Exception e) {}
    		}

        	// The shaker is resumed only while the shake prompt is visible, so a shake cannot deal
        	// mid-round.
        	if (mShaker != null && tv != null && tv.getVisibility() == View.VISIBLE)
            	mShaker.resume();
        	
			if(!my_profile.myProfile.vibrateOff) {
				vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
    	}
    }
    
   	public void loadAds() {
   		//Ad
   		mAdView = (AdView) findViewById(R.id.ad2);
   	    
   	    // Registers the emulator as a test device for this ad request.
   	    AdRequest adRequest = new AdRequest();
   	    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
   	    mAdView.loadAd(adRequest);
   	}

}
