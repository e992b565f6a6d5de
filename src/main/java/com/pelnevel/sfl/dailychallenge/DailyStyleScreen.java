package com.pelnevel.sfl.dailychallenge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.SFLApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the full-screen popups in the daily challenge style (calendar, trophy room, leaderboards,
 * Play Games screen). A screen counts as active from its construction until dismiss().
 *
 * Subclasses either show their own popupWindow from a layout, or call the five-argument initViews,
 * which shows a popup made of rootLayout with a title bar, and place their views in rootLayout
 * with setFrame, using the sizes layoutViews() works out.
 */
public abstract class DailyStyleScreen
{
	public static final int DAILY_CALENDAR_DAY_BACKGROUND = Color.argb(255, 52, 97, 66);

	private static final int BACKGROUND_COLOR = Color.argb(255, 30, 86, 49);
	private static final int TITLE_BAR_COLOR = Color.argb(255, 20, 52, 31);

	private static final List<DailyStyleScreen> activeScreens = new ArrayList<DailyStyleScreen>();

	protected PopupWindow popupWindow;

	/** The popup's content for the five-argument initViews; views are placed in it with setFrame */
	protected ViewGroup rootLayout;
	protected MWRoundedView bannerIcon;
	private TextView titleText;

	protected float layoutWidth;
	protected float layoutHeight;
	protected float bannerHeight;
	protected float bottomButtonsHeight;
	protected float vertSpacing;
	protected float horizSpacing;
	protected float minDimension;
	protected boolean isPortrait;

	private boolean dismissed;

	protected DailyStyleScreen()
	{
		rootLayout = new AbsoluteLayout(SFLApp.getContext())
		{
			@Override
			public boolean postDelayed(Runnable action, long delayMillis)
			{
				// A screen showing its own layout never attaches rootLayout, and a view that is not
				// attached would hold the task until it is; such tasks run on the main thread.
				return isAttachedToWindow() ? super.postDelayed(action, delayMillis)
						: new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
			}
		};

		synchronized (activeScreens)
		{
			activeScreens.add(this);
		}
	}

	public static boolean isAnyScreenActive()
	{
		synchronized (activeScreens)
		{
			return !activeScreens.isEmpty();
		}
	}

	/**
	 * @return a copy of the screens now active, oldest first
	 */
	public static List<DailyStyleScreen> getActiveScreens()
	{
		synchronized (activeScreens)
		{
			return new ArrayList<DailyStyleScreen>(activeScreens);
		}
	}

	/**
	 * Subclasses that show their own layout build it here.
	 */
	void initViews()
	{
	}

	/**
	 * Shows rootLayout as a full-screen popup with a title bar: the banner icon at its left and the
	 * title beside it. The subclass adds its content below the banner and its done button
	 * (createDoneButton), then lays them out from layoutViews().
	 *
	 * @param showBannerIcon whether the banner icon is shown
	 * @param bannerIconIsInfoButton whether tapping the banner icon calls onInfoButtonClicked()
	 */
	protected void initViews(int titleStringId, int bannerIconDrawableId, int popupAnimationStyleId,
			boolean showBannerIcon, boolean bannerIconIsInfoButton)
	{
		Context context = rootLayout.getContext();
		rootLayout.setBackgroundColor(BACKGROUND_COLOR);

		titleText = new TextView(context);
		titleText.setText(titleStringId);
		titleText.setTextColor(Color.WHITE);
		titleText.setTypeface(null, Typeface.BOLD);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setBackgroundColor(TITLE_BAR_COLOR);
		rootLayout.addView(titleText);

		bannerIcon = new MWRoundedView(context);
		bannerIcon.setImage(bannerIconDrawableId);
		bannerIcon.setVisibility(showBannerIcon ? View.VISIBLE : View.GONE);
		bannerIcon.setClickable(bannerIconIsInfoButton);
		if (bannerIconIsInfoButton)
		{
			bannerIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onInfoButtonClicked();
				}
			});
		}
		rootLayout.addView(bannerIcon);

		popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow.setAnimationStyle(popupAnimationStyleId);
		popupWindow.showAtLocation(SFLApp.getMainActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * A done button in rootLayout that calls onDoneClicked(); the caller places it with setFrame.
	 */
	protected MWRoundedView createDoneButton()
	{
		MWRoundedView doneButton = new MWRoundedView(rootLayout.getContext());
		doneButton.setText(SFLApp.Resource.STRING_DONE.getID());
		doneButton.setTextSizePercentage(0.45f);
		doneButton.setTypeface(null, Typeface.BOLD);
		doneButton.setTextColors(Color.WHITE, Color.WHITE, Color.GRAY);
		doneButton.setBackgroundColors(Color.rgb(46, 139, 87), Color.rgb(26, 94, 56), Color.DKGRAY);
		doneButton.setRounded(12f, true);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoneClicked();
			}
		});
		rootLayout.addView(doneButton);

		return doneButton;
	}

	/**
	 * Works out the layout sizes from the screen and places the title bar. Subclasses that override
	 * it call it first.
	 */
	public void layoutViews()
	{
		DisplayMetrics metrics = rootLayout.getResources().getDisplayMetrics();

		layoutWidth = metrics.widthPixels;
		layoutHeight = metrics.heightPixels;
		isPortrait = layoutHeight >= layoutWidth;
		minDimension = Math.min(layoutWidth, layoutHeight);

		bannerHeight = minDimension * 0.16f;
		bottomButtonsHeight = minDimension * 0.12f;
		vertSpacing = minDimension * 0.03f;
		horizSpacing = minDimension * 0.03f;

		if (titleText != null)
		{
			float iconSize = bannerHeight - vertSpacing * 2;
			float titleX = (bannerIcon.getVisibility() == View.VISIBLE) ? horizSpacing * 2 + iconSize : horizSpacing;

			setFrame(bannerIcon, horizSpacing, vertSpacing, iconSize, iconSize);
			setFrame(titleText, 0, 0, layoutWidth, bannerHeight);
			titleText.setPadding((int)titleX, 0, (int)horizSpacing, 0);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bannerHeight * 0.35f);
		}
	}

	/**
	 * Places v in its AbsoluteLayout parent (rootLayout or another AbsoluteLayout).
	 */
	protected void setFrame(View v, float x, float y, float w, float h)
	{
		v.setLayoutParams(new AbsoluteLayout.LayoutParams((int)w, (int)h, (int)x, (int)y));
	}

	public abstract void onDoneClicked();

	protected void onInfoButtonClicked()
	{
	}

	protected void onActivityResume()
	{
	}

	public void dismiss()
	{
		dismissed = true;

		synchronized (activeScreens)
		{
			activeScreens.remove(this);
		}

		if (popupWindow != null)
		{
			try
			{
				popupWindow.dismiss();
			}
			catch (Throwable t)
			{
				Log.i("DailyView", "Exception while dismissing a screen", t);
			}
		}
	}

	public boolean wasDismissed()
	{
		return dismissed;
	}
}
