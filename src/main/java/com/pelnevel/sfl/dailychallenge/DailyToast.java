/*
 * Shows short messages in a full-window popup, keeping at most one instance in a static field. A
 * non-blocking toast appears at once near the bottom, lets touches pass through and closes itself
 * after three seconds. A blocking toast appears after a short delay, dims the screen and has a
 * close button and a spinning hourglass, and no new toast can start while it exists. Once shown,
 * either kind polls every 30 ms and closes itself when it is replaced, when another screen covers
 * it or when the app pauses. dismissToast clears the static field, cancels a pending show and
 * closes the window.
 */
package com.pelnevel.sfl.dailychallenge;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.little.tools.VR;
import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;

public class DailyToast
{
	private static final int TOAST_HEIGHT_DP = 65;
	/**
	 * Milliseconds a blocking toast waits before appearing, so a request that finishes sooner
	 * never flashes a message.
	 */
	private static final int BLOCKING_DELAY_BEFORE_SHOWING = 400;
	/**
	 * Lifetime in milliseconds of a non-blocking toast before it closes itself.
	 */
	private static final int DEFAULT_DURATION_MIILLIS = 3000;
	
	private static final int BLOCKING_BACKGROUND_COLOR = Color.argb(128, 0x00, 0x00, 0x00);
	
	/**
	 * The current toast; set by show and cleared by dismissToast, but only when the dismissed
	 * instance is the current one.
	 */
	private static DailyToast toast;
	
	/**
	 * Pixels per dp, taken from the display's densityDpi divided by 160; stays 0 if there was no
	 * main activity when the toast was built.
	 */
	private float density;
	
	private PopupWindow popupWindow;
	private View contentView;
	
	private boolean isBlocking;
	/**
	 * Set by dismissToast so that a blocking toast closed during its delay is never shown.
	 */
	private boolean wasCancelled = false;
	
	/**
	 * Runner that checks every 30 millis to see if the popupWindow should dismiss itself
	 */
	private Runnable checkForCoveredTask = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Runs on the view's thread through postDelayed. Once dismissToast has nulled the
				// popup or it is no longer showing, nothing is reposted, so polling ends.
				if(DailyToast.this != toast)
				{
					//this toast was covered by another toast somehow; terminate this runner
					
					dismissToast(isBlocking);
				}
				else if(SFLApp.isInternalAdShowing() || SFLApp.isWinningShowing() || SFLApp.isGamingShowing() || SFLApp.isPaused())
				{
					//toast should be closed since it was covered
					
					dismissToast(isBlocking);
				}
				else if(popupWindow != null && popupWindow.isShowing())
				{
					//check again soon
					
					popupWindow.getContentView().postDelayed(this, 30);
				}
			}
			catch(Throwable t)
			{
			}
		}
	};
	
	//region DISPLAY
	
	/**
	 * Shows Toast with default duration
	 * 
	 * @param text string to show
	 * @param isBlocking whether to block interaction
	 */
	public static void show(final String text, final boolean isBlocking)
	{
		// Shows the icon by default.
		show(text, isBlocking, false);
	}
	
	/**
	 * Shows Toast with default duration
	 * 
	 * @param text string to show
	 * @param isBlocking whether to block interaction
	 * @param hideIcon whether to hide icon
	 */
	public static void show(final String text, final boolean isBlocking, final boolean hideIcon)
	{
		//don't allow a new toast to be created over a blocking one
		if(!isBlocking())
		{
			//just in case
			
			if(toast != null)
			{
				toast.dismissToast();
			}
			
			// Any earlier non-blocking toast has just been closed, so the new one becomes current.
			toast = new DailyToast();
			toast.isBlocking = isBlocking;
			
			if(isBlocking)
			{
				toast.wasCancelled = false;
				
				try
				{
					final DailyToast blockingToast = toast;
					// The Handler posts to the looper of the calling thread; any failure to create
					// it is swallowed and the toast is never shown.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// Shows only if no other toast replaced this one and it was not
							// dismissed during the delay.
							if(toast == blockingToast && !toast.wasCancelled)
							{
								toast.showMessage(text, hideIcon);
							}
						}
					}, BLOCKING_DELAY_BEFORE_SHOWING);
				}
				catch(Throwable t)
				{
				}
			}
			else
			{
				toast.showMessage(text, hideIcon);
			}
		}
	}
	
	public static void showLoading()
	{
		// Always blocking, so it dims the screen and blocks further toasts until dismissed.
		show(SFLApp.Resource.STRING_LOADING.getString() + "...", true);
	}
	
	//endregion DISPLAY
	
	//region MISC
	
	public static boolean isBlocking()
	{
		// True from a blocking show call until that toast is dismissed, including the delay before
		// it appears.
		return toast != null && toast.isBlocking;
	}
	
	/**
	 * Dismisses toast if one currently exists
	 * @param alsoCancelRequested whether to cancel the request as well to free up threads, etc. if the message was blocking
	 */
	public static void dismiss(boolean alsoCancelRequested)
	{
		if(toast != null)
		{
			// Passing true makes a blocking toast also notify SFLApp that the request was
			// cancelled.
			toast.dismissToast(alsoCancelRequested);
		}
	}
	
	/**
	 * Dismisses toast if one currently exists
	 */
	public static void dismiss()
	{
		dismiss(false);
	}
	
	public static void onSizeChanged()
	{
		if(toast != null)
		{
			Shared.updatePopupWindow(toast.popupWindow);
		}
	}
	
	//endregion MISC
	
	//region HELPERS
	
	private DailyToast()
	{
		// At 320 dpi density is 2.0, so the 65 dp toast height becomes 130 px.
		if(SFLApp.getMainActivity() != null)
		{
			DisplayMetrics dm = new DisplayMetrics();
			SFLApp.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.densityDpi / 160f;
		}
	}
	
	private void JustGravity()
	{
		int[] ints = new int[]{Gravity.BOTTOM, Gravity.CENTER, Gravity.RIGHT, Gravity.LEFT, Gravity.TOP, Gravity.FILL_VERTICAL};
		
	}
	private void showMessage(String text, boolean hideIcon)
	{
		// Builds a new view and window on each call, and the popup is not focusable.
		LayoutInflater inflater = (LayoutInflater) SFLApp.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(VR.LayoutId("dailytoast"), null, false);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		
		popupWindow.setAnimationStyle(VR.StyleId(isBlocking ? "DailyToastFade" : "DailyToastPopup"));
		
		if(isBlocking)
		{
			FrameLayout rootLayout = (FrameLayout) contentView.findViewById(VR.Id("dailyToastRootLayout"));
			rootLayout.setBackgroundColor(BLOCKING_BACKGROUND_COLOR);
		}
		else
		{
			// Only a non-blocking toast turns off touch, so taps reach the screen beneath it; a
			// blocking one keeps the default.
			popupWindow.setTouchable(false);
		}
		
		popupWindow.showAtLocation(SFLApp.getMainActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		
		FrameLayout frameLayout = (FrameLayout) contentView.findViewById(VR.Id("dailyToastFrameLayout"));
		
		//setup frameLayout v margins
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertToPixel(TOAST_HEIGHT_DP), isBlocking ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// A non-blocking toast sits 78 dp above the bottom (156 px at density 2.0); a blocking one
		// is centred with no margin.
		flp.bottomMargin = isBlocking ? 0 : convertToPixel(78); 
		frameLayout.setLayoutParams(flp);
		
		TextView textView = (TextView) contentView.findViewById(VR.Id("dailyToastText"));
		
		textView.setText(text);
		
		MWRoundedView closeButton = (MWRoundedView) contentView.findViewById(VR.Id("dailyToastCloseButton"));
		closeButton.setVisibility(isBlocking ? View.VISIBLE : View.GONE);
		if(isBlocking)
		{
			closeButton.setImage(SFLApp.Resource.DRAWABLE_CLOSE_X_UP.getID(), true);
			closeButton.setImageZoom(-0.38f);
			
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap on close also reports the cancelled request to SFLApp.
					dismissToast(true);
				}
			});
			closeButton.setSoundEffectsEnabled(SFLApp.isSoundsEnabled());
		}
		
		// Starts the 30 ms covered-check loop once the window is showing.
		frameLayout.postDelayed(checkForCoveredTask, 30);
		
		ImageView icon = (ImageView) contentView.findViewById(VR.Id("dailyToastIcon"));
		if(hideIcon){
			icon.setVisibility(View.GONE);
			((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = 0;
		}
		// The auto-dismiss skips the cancel callback; if the toast is already gone it only sets
		// wasCancelled again.
		if(!isBlocking)
		{
			frameLayout.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					DailyToast.this.dismissToast();
				}
			}, DEFAULT_DURATION_MIILLIS);
		}else if(!hideIcon){
			// The hourglass is set to a square of the toast height and rotates endlessly about its
			// centre.
			icon.setImageResource(VR.DrawableId("daily_load_icon_hourglass"));
			icon.setLayoutParams(new LinearLayout.LayoutParams(convertToPixel(TOAST_HEIGHT_DP), convertToPixel(TOAST_HEIGHT_DP)));
			icon.setAdjustViewBounds(false);
			// Each turn lasts 1300 ms after a 500 ms start offset, timed by the shared
			// interpolator with 2/3 passed in.
			RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(1300);
			rotateAnimation.setStartOffset(500);
			rotateAnimation.setInterpolator(Shared.getEaseInOutAndPauseInterpolator(2f/3));
			icon.startAnimation(rotateAnimation);
		}
			
		Shared.updatePopupWindow(popupWindow);
	}


	
	/**
	 * Synchronized because it can be reached from the close button, the auto-dismiss, the covered
	 * check and the static calls.
	 */
	private synchronized void dismissToast(boolean alsoCancelRequest)
	{
		if(alsoCancelRequest && isBlocking)
		{
			SFLApp.onDailyToastCancelRequested();
		}
		
		// An old instance closing late leaves a newer current toast in place.
		if(this == toast)
		{
			toast = null;
		}
		
		wasCancelled = true;
		if(popupWindow != null)
		{
			popupWindow.dismiss();
			// Nulling the window makes a repeat call skip dismiss and stops the covered-check
			// loop.
			popupWindow = null;
		}
	}
	
	private void dismissToast()
	{
		dismissToast(false);
	}
	
	private float convertToDp(float px)
	{
		return px / density;
	}
	
	private int convertToPixel(float dp)
	{
		// Rounds to the nearest pixel, e.g. 78 dp at density 1.5 gives 117 px.
		return Math.round(density * dp);
	}
	
	//endregion HELPERS
}
