/*
 * Drives a bottom toolbar whose buttons and labels already exist in a host layout: each is looked
 * up by resource name and given a click handler that forwards to a ToolbarListener, and the host
 * layout is slid on or off screen by changing its AbsoluteLayout y. Sliding runs as a runnable
 * reposted on a Handler every 15 ms, stepping locY toward destY, and inMotion makes show and hide
 * ignore requests until it lands. A second runnable pulses a white tint over the play or
 * auto-complete button. Static flags record which optional buttons are up, so every instance
 * shares them.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.CrossPromoTray;
import com.pelnevel.sfl.dailychallenge.DailyStyleScreen;
import com.pelnevel.ui.autolayout.utils.AutoUtils;

public class Toolbar extends View {
	private static final int FLASH_CYCLE = 1000;
	private static final int FLASH_OPACITY = 230;
	private static final float FLASH_LENGTH = 0.2f;
	private int			bottomOffset;
	private MWView		mwview;
	public static boolean autoCompleteShown;
	private Bitmap		background;
	private int			locY;
	private int			direction;
	private int			destY;
	private Handler		handler;
	private int			screenHeight;
	private int			height;
	private int			width;
	private final Paint	paint		= new Paint();
	private boolean		sounds;
	private boolean		smallScreen;
	private Bitmap		savedBackground;
	private ImageButton			settings;
	private TextView			settingsText;
	private ImageButton			undo;
	private int 									buttonWidth;
	private int										buttonHeight;
	private TextView			undoText;
	private ImageButton			hints;
	private TextView			hintsText;
	private ImageButton			play;
	private TextView			playText;
	private ImageButton			daily;
	private ImageButton			complete;
	private TextView			completeText;
	private TextView			dailyText;
	private ImageView			winningBadge;
	private ImageButton			winning;
	private TextView			winningText;
	private ImageView			crossPromoBadge;
	public static boolean		winningShown;
	public static boolean		dailyShown;
	public static boolean		crossPromoBadgeShown;
	private ImageButton			gaming			= null;
	private TextView			gamingText		= null;
	public boolean				visible;
	private int					bw;
	private int					bh;
	private int					sw;
	private int					sh;
	private float				ts;									// text size
	private boolean				isGoogleButtonGray;
	private ToolbarListener		listener;
	private final static int	WRAP_CONTENT	= -2;
	private static int			winningOrDailyButtonPosition;
	private static int			playButtonPosition;
	private float	density;
	private static int			yOffset;
	private ViewGroup			layout;
	private boolean				inMotion;
	private Handler animHandler;
	private Context context;
	private boolean		playFlashing;
	/**
	 * Places the host layout so its bottom edge sits at bottom, with the height taken from
	 * AutoUtils; density is dpi over 160, so 320 dpi gives 2.0. The final setSize passes 0, which
	 * leaves screenHeight at 0 until a caller supplies the real screen height, and all show and
	 * hide positions derive from screenHeight.
	 */
	public Toolbar(Context context, ViewGroup layout, int bottom, int width, ToolbarListener listener, MWView mw, int dpi) {
		super(context);
		this.context=context;
		this.layout=layout;
		this.width = width;
		this.listener = listener;
		mwview = mw;
		height=AutoUtils.getPercentHeightSizeBigger(134);
		// The static flags are reset here because they would otherwise keep values set through an
		// earlier Toolbar.
		autoCompleteShown = false;
		winningShown = false;
		dailyShown = false;
		density = dpi / 160.0f;
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
		lp.height = height;
		lp.x = 0;
		lp.y = bottom - height;
		layout.setLayoutParams(lp);
		setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		setupButtons();
		setSize(width, 0);
	}
	public int getToolbarHeight(){
		return height;
	}
	private float convertToDp(float pixels) {
		return pixels / density;
	}
	/**
	 * Rounds dp to whole pixels; at density 2.0 a speed of 4 becomes 8 px per animation step.
	 */
	private int convertToPixel(float dp) {
		return Math.round(density * dp);
	}
	/**
	 * Shrinks the shared text size ts by a factor of 1.05 until the settings label fits
	 * availableSpace, at most 10 times. For example, 20 becomes about 19.05 after one pass. That
	 * size is then applied to every other label so they all match, even though only the settings
	 * label is measured.
	 */
	private void resizeText(int availableSpace) {
		settingsText.measure(0,0);
		int count = 0;
		while (count < 10 && settingsText.getMeasuredWidth() > availableSpace) {
			ts = (float)(ts / 1.05);
			settingsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
			settingsText.measure(0,0);

			count++;
		}
		undoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
		playText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
		winningText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
		dailyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
		hintsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
		// The complete and gaming pairs are optional; gaming is never assigned in this class, so
		// both pairs are guarded.
		if (complete != null) completeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
		if (gaming != null) gamingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ts);
	}

	/**
	 * Applies the click-sound setting to every button and to its label, because each label carries
	 * the same click handler as its button.
	 */
	public void setSounds(boolean s) {
		sounds = s;

		settings.setSoundEffectsEnabled(sounds);
		undo.setSoundEffectsEnabled(sounds);
		play.setSoundEffectsEnabled(sounds);
		daily.setSoundEffectsEnabled(sounds);
		hints.setSoundEffectsEnabled(sounds);

		settingsText.setSoundEffectsEnabled(sounds);
		undoText.setSoundEffectsEnabled(sounds);
		playText.setSoundEffectsEnabled(sounds);
		dailyText.setSoundEffectsEnabled(sounds);
		hintsText.setSoundEffectsEnabled(sounds);

		if (complete != null) {
			complete.setSoundEffectsEnabled(sounds);
			completeText.setSoundEffectsEnabled(sounds);
		}
		if (gaming != null) {
			gaming.setSoundEffectsEnabled(sounds);
			gamingText.setSoundEffectsEnabled(sounds);
		}
	}

	/**
	 * Each button and its label share one click listener, so a tap on either does the same thing,
	 * and the listener call is skipped while no ToolbarListener is set. Hints, undo, new game and
	 * daily also close the cross-promo tray when one exists. The complete pair starts hidden and
	 * appears only through showCompleteButton.
	 */
	private void setupButtons() {
		//Settings
		View.OnClickListener tempClickListener=new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.settings();
			}
		};
		settings = initToolbarButton("nd5_tool_btn_set",tempClickListener);
		settingsText = initToolbarButtonText("nd5_tool_text_set",tempClickListener);
		//Hints
		tempClickListener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (listener != null) listener.hints();
				if(Solitaire.mwview!=null && Solitaire.mwview.getCrossPromoTray()!=null)
					MWView.hideCrossPromoTray();
			}};
		hints = initToolbarButton("nd5_tool_btn_hints",tempClickListener);
		hintsText = initToolbarButtonText("nd5_tool_text_hints",tempClickListener);
		//Undo
		tempClickListener=new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (listener != null) listener.undo();
				if(Solitaire.mwview!=null && Solitaire.mwview.getCrossPromoTray()!=null)
					MWView.hideCrossPromoTray();

		}};
		undo = initToolbarButton("nd5_tool_btn_undo",tempClickListener);
		undoText = initToolbarButtonText("nd5_tool_text_undo",tempClickListener);
		//New Game
		tempClickListener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (listener != null) listener.play();
				if(Solitaire.mwview!=null && Solitaire.mwview.getCrossPromoTray()!=null)
					MWView.hideCrossPromoTray();
			}};
		play = initToolbarButton("nd5_tool_btn_play",tempClickListener);
		playText = initToolbarButtonText("nd5_tool_text_play",tempClickListener);
		//Daily
		tempClickListener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (listener != null) listener.daily();
				if(Solitaire.mwview!=null && Solitaire.mwview.getCrossPromoTray()!=null)
					MWView.hideCrossPromoTray();
			}};
		daily = initToolbarButton("nd5_tool_btn_daily",tempClickListener);
		dailyText = initToolbarButtonText("nd5_tool_text_daily",tempClickListener);
		//Complete
		tempClickListener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (listener != null) listener.autoComplete();
			}};
		complete = initToolbarButton("nd5_tool_btn_complete",tempClickListener);
		completeText = initToolbarButtonText("nd5_tool_text_complete",tempClickListener);

		complete.setVisibility(View.INVISIBLE);
		completeText.setVisibility(View.INVISIBLE);

	}

	/**
	 * Precondition: the host layout must contain an ImageButton with this resource name; if the
	 * view is missing, findViewById returns null and setOnClickListener throws.
	 */
	private ImageButton initToolbarButton(String nameId, OnClickListener tempClickListener) {
		ImageButton button =(ImageButton) layout.findViewById(VGResourceHelper.getId(nameId));
		button.setOnClickListener(tempClickListener);
		button.setBackgroundColor(16777215);
		return button;
	}

	/**
	 * Same lookup for the label, which gets the button's listener so that a tap on the text acts
	 * like a tap on the button.
	 */
	private TextView initToolbarButtonText(String nameId, OnClickListener tempClickListener) {
		TextView tv = (TextView) layout.findViewById(VGResourceHelper.getId(nameId));
		tv.setOnClickListener(tempClickListener);
		return tv;
	}




	/**
	 * The static autoCompleteShown flag makes repeated calls harmless: only the first call shows
	 * the pair and starts the flash loop. Any Throwable is swallowed, so failures here never reach
	 * the caller.
	 */
	public void showCompleteButton() {
		try {
			if (!autoCompleteShown) {
				autoCompleteShown = true;

				complete.setVisibility(View.VISIBLE);
				completeText.setVisibility(View.VISIBLE);
				setupButton(complete, completeText, 0, false);

				startFlashingButtons();

			}
		} catch (Throwable e) {}
	}

	/**
	 * Clearing the flag lets the next showCompleteButton show and flash again. The flash loop sees
	 * the cleared flag and stops on its next tick unless play is flashing.
	 */
	public void removeAutoComplete() {
		try {
			autoCompleteShown = false;
			complete.setVisibility(View.INVISIBLE);
			completeText.setVisibility(View.INVISIBLE);
		} catch (Throwable e) {}
	}

	/**
	 * The winning and daily buttons are mutually exclusive: showing either one first removes the
	 * other.
	 */
	public void showWinningButton() {
		removeDailyButton();
		winningShown = true;
	}

	public void removeWinningButton() {
		if (winningShown) {
			winningShown = false;
		}
	}

	public void showWinningBadge() {
	}

	public void hideWinningBadge() {
	}

	public void showCrossPromoBadge() {
	}

	public void hideCrossPromoBadge() {
	}

	/**
	 * Clears the winning flag first, then shows the daily pair and lays it out at the shared
	 * winning-or-daily slot.
	 */
	public void showDailyButton() {
		removeWinningButton();
		dailyShown = true;

		daily.setVisibility(View.VISIBLE);
		dailyText.setVisibility(View.VISIBLE);
		setupButton(daily, dailyText, winningOrDailyButtonPosition, true);
	}

	/**
	 * Acts only while the daily flag is set, so a repeated removal does nothing.
	 */
	public void removeDailyButton() {
		if (dailyShown) {
			dailyShown = false;
			daily.setVisibility(View.INVISIBLE);
			dailyText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Lays out all buttons again only when undo actually changes from invisible to visible,
	 * reusing the current width and screen height.
	 */
	public void showUndo() {
		if (undo.getVisibility() == View.INVISIBLE) {
			undo.setVisibility(View.VISIBLE);
			undoText.setVisibility(View.VISIBLE);
			setSize(width, screenHeight);
		}
	}

	public void removeUndo() {
		undo.setVisibility(View.INVISIBLE);
		undoText.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		if (visible) hide(true);
		else show(true);
	}

	private void switchBackground() {
	}

	/**
	 * Stores the new dimensions and lays out every button again. Positions come from static slot
	 * indices that default to 0, and pairs left null, such as winning or gaming, are skipped
	 * inside setupButton.
	 */
	public void setSize(int newWidth, int newHeight) {
		width = newWidth;
		screenHeight = newHeight;
		switchBackground();
		setupButton(settings, settingsText, 0, true);
		setupButton(play, playText, playButtonPosition, true);
		setupButton(undo, undoText, 0, false);
		setupButton(hints, hintsText, 1, false);
		setupButton(complete, completeText, 0, false);
		setupButton(winning, winningText, winningOrDailyButtonPosition, true);
		setupButton(daily, dailyText, winningOrDailyButtonPosition, true);
		setupButton(gaming, gamingText, 1, true);
		invalidate();
	}

	public void setGoogleButtonGrayedOut(boolean _isGoogleButtonGray) {
	}

	private void setupButton(ImageButton button, TextView buttonText, int numButtonsOut, boolean leftJustified) {
		if (mwview == null || button == null || buttonText == null) return;
	}

	/**
	 * Starts a slide from start to destination. Speed is in dp per 15 ms tick and its sign sets
	 * the direction; for example, -4 at density 2 moves the layout up 8 px per tick. Setting
	 * inMotion blocks show and hide until the task lands.
	 */
	public void animateToDest(int start, int destination, int speed) {
		Log.i("Test","animateToDest:"+"{srcY:"+start+",dstY:"+destination+",direct:"+speed+"}");
		destY = destination;
		locY = start;
		direction = convertToPixel(speed) ;
		inMotion = true;

		handler = new Handler();
		handler.removeCallbacks(AnimateToolbarTask);
		handler.post(AnimateToolbarTask);
	}

	/**
	 * Any touch on the toolbar closes the cross-promo tray before normal touch handling runs.
	 */
	public boolean onTouchEvent(MotionEvent event){
		MWView.hideCrossPromoTray();
		return super.onTouchEvent(event);
	}
	/**
	 * Animated hides run only while the toolbar is visible. If the cross-promo tray is showing or
	 * animating, it is hidden first, and the slide from screenHeight - height down to screenHeight
	 * waits for its finish callback. Without animation, the layout jumps straight to y =
	 * screenHeight, just below the screen. The visible flag is cleared at once, even while the
	 * slide is still pending.
	 */
	private void hideToolbar(boolean animated) {
		Log.i("Test","hideToolbar: "+animated+",visible:"+visible);

		if (animated && visible) {
			CrossPromoTray cpt=mwview!=null? mwview.getCrossPromoTray():null ;
			if (cpt!=null && (cpt.isShowing() || cpt.isAnimating())) {
				mwview. getCrossPromoTray().hide();
				mwview. getCrossPromoTray().setOnHidingFinishedAction(new Runnable() {

					public void run() {
						// A show that came while the tray was hiding keeps the toolbar up.
						if (!visible)
							animateToDest(screenHeight - height, screenHeight, 4);

					}
				});
			}else
				animateToDest(screenHeight - height, screenHeight, 4);
		} else {

			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
			lp.x = 0;
			lp.y = screenHeight;
			layout.setLayoutParams(lp);

		}
		visible = false;
	}

	/**
	 * Slides up from screenHeight to screenHeight - height when animated and currently hidden;
	 * otherwise it snaps there. bringToFront keeps the host layout above its siblings in the
	 * parent.
	 */
	private void showToolbar(boolean shouldAnimate) {
		Log.i("Test","showToolbar: "+shouldAnimate+",visible:"+visible);

		if (shouldAnimate && !visible) {
			animateToDest(screenHeight, screenHeight - height, -4);
		} else {

			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
			lp.x = 0;
			lp.y = screenHeight - height;
			layout.setLayoutParams(lp);

		}
		layout.bringToFront();
		visible = true;
	}

	/**
	 * Cancels any pending slide and clears inMotion, so the toolbar is shown even in the middle of
	 * an animation, which show would refuse.
	 */
	public void showOnRotation(boolean animated) {
		if (handler == null)
			handler = new Handler();
		else
			try{handler.removeCallbacks(AnimateToolbarTask);}catch(Throwable e){}
		inMotion = false;
		showToolbar(animated);
	}

	/**
	 * Hiding counterpart with the same cancel-and-reset as showOnRotation.
	 */
	public void hideOnRotation(boolean animated) {
		if (handler == null)
			handler = new Handler();
		else
			try{handler.removeCallbacks(AnimateToolbarTask);}catch(Throwable e){}
		inMotion = false;
		hideToolbar(animated);
	}

	/**
	 * Requests that arrive during a slide are dropped, not queued.
	 */
	public void show(boolean animated) {
		if (!inMotion)
			showToolbar(animated);
	}

	public void hide(boolean animated) {
		if (!inMotion)
			hideToolbar(animated);
	}

	/**
	 * Each tick moves locY by direction and clamps any overshoot to destY. Example: start 1000,
	 * destination 866, step -8. After 16 ticks locY is 872; the next step would give 864, so it
	 * clamps to 866. The task then stops, clears inMotion and drops the handler, so the next slide
	 * creates a new one.
	 */
	private Runnable	AnimateToolbarTask	= new Runnable() {
		public void run() {
			locY = locY + direction;
			if (direction > 0 && locY > destY || direction < 0 && locY < destY)
				locY = destY;

			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
			lp.x = 0;
			lp.y = locY;
			layout.setLayoutParams(lp);

			if (locY != destY)
				handler.postDelayed(AnimateToolbarTask, 15);
			else {
				handler.removeCallbacks(AnimateToolbarTask);
				inMotion = false;
				handler = null;
			}
		}
	};

	private Runnable FlashTask = new Runnable() {
		@Override
		public void run() {

			// Phase within the 1000 ms cycle, from 0 to just under 1. The first 0.4 of each cycle
			// forms a triangle peaking at 0.2. At 100 ms the value is 1 - |0.2 - 0.1| * 5 = 0.5,
			// giving alpha 115 of 230. From 400 ms onward the tint is off.
			float scalar = (System.currentTimeMillis() % FLASH_CYCLE) / (float) FLASH_CYCLE;
			if (scalar > (FLASH_LENGTH * 2))
				scalar = 0;
			else
				scalar = 1 - (Math.abs(FLASH_LENGTH - scalar) * (1 / FLASH_LENGTH));

			ImageButton button;
			// Play flashing takes priority over auto-complete; with neither active, the handler is
			// dropped and the loop ends without reposting.
			if(playFlashing){
				button=play;
			}
			else{
				if(autoCompleteShown)
					button=complete;
				else{
					animHandler = null;
					return;
				}
			}
			try {

				// The tint is forced off while a daily-style screen is active. On the play button,
				// the filter is cleared entirely while the deal alert shows.
				if (DailyStyleScreen.isAnyScreenActive()) {
					scalar = 0;

				}
				if (button==play && Solitaire.mwview!=null && Solitaire.mwview.isDealAlertShowing()) {

					button.getDrawable().clearColorFilter();
				}else 	button.getDrawable().setColorFilter(Color.argb((int) (FLASH_OPACITY * scalar), 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
				button.invalidate();
			} catch (Throwable e) {
			}

			// Reposts every 15 ms only while the app instance exists and is not paused. Otherwise
			// the loop stops but animHandler stays set, so startFlashingButtons reuses it.
			if (Solitaire.appInstance != null && !Solitaire.isPaused()) {
				animHandler.postDelayed(FlashTask, 15);
			}
		}
	};

	public void startFlashingPlayButton(){
		playFlashing=true;
		startFlashingButtons();
	}
	/**
	 * Clears the play tint immediately; the loop keeps running for auto-complete or ends on its
	 * next tick.
	 */
	public void stopFlashingPlayButton(){
		playFlashing=false;
		play.getDrawable().clearColorFilter();
		play.invalidate();
	}
	/**
	 * Clearing every callback on an existing handler before posting keeps a single flash loop
	 * running, however often this is called.
	 */
	public void startFlashingButtons() {
		if(animHandler==null){

			animHandler = new Handler();
		}
		else animHandler.removeCallbacksAndMessages(null);
		animHandler.post(FlashTask);
	}
}
