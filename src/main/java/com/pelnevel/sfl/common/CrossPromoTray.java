package com.pelnevel.sfl.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The board's cross-promo tray: a panel listing the promoted games (icon above name) that slides up
 * from the bottom of the parent layout to rest on the toolbar. Tapping a game launches it. Hidden,
 * the panel is INVISIBLE.
 */
public class CrossPromoTray
{
	private static final int SLIDE_MILLIS = 250;
	private static final int BACKGROUND_COLOR = 0xE0263238;
	private static final int ICON_SIZE_DP = 64;
	private static final int PADDING_DP = 8;
	
	private final AbsoluteLayout parent;
	private final LinearLayout panel;
	private ObjectAnimator slideAnimator;
	private boolean isShowing;
	private int hiddenTranslationY;
	private Runnable onHidingFinishedAction;
	
	public CrossPromoTray(Context context, AbsoluteLayout parent)
	{
		this.parent = parent;
		float density = context.getResources().getDisplayMetrics().density;
		int padding = Math.round(PADDING_DP * density);
		int iconSize = Math.round(ICON_SIZE_DP * density);
		
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(BACKGROUND_COLOR);
		panel.setPadding(padding, padding, padding, padding);
		// Clickable, so taps between the games do not reach the board behind the tray.
		panel.setClickable(true);
		
		TextView title = new TextView(context);
		title.setText(SFLApp.Resource.STRING_CROSS_PROMO_TRAY_TITLE.getID());
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.addView(title);
		
		LinearLayout row = new LinearLayout(context);
		row.setPadding(0, padding, 0, 0);
		for (final CrossPromoButtonData data : CrossPromo.instance().getTrayButtons())
		{
			TextView button = new TextView(context);
			button.setText(data.getAppDisplayNameID());
			button.setTextColor(Color.WHITE);
			button.setGravity(Gravity.CENTER);
			Drawable icon = data.getButtonGraphic().getDrawable(iconSize);
			if (icon != null)
			{
				icon.setBounds(0, 0, iconSize, iconSize);
				button.setCompoundDrawables(null, icon, null, null);
			}
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					data.launch();
				}
			});
			// A featured game gets a double share of the row.
			row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, data.isTypeTrayFeatured() ? 2 : 1));
		}
		panel.addView(row);
		
		panel.setVisibility(View.INVISIBLE);
		parent.addView(panel, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));
	}
	
	public boolean isShowing()
	{
		return isShowing;
	}
	
	public boolean isAnimating()
	{
		return slideAnimator != null && slideAnimator.isRunning();
	}
	
	public void toggle()
	{
		if (isShowing)
		{
			hide();
		}
		else
		{
			show();
		}
	}
	
	/** Places the panel above the toolbar for the parent's current size, then slides it in. */
	public void show()
	{
		if (isShowing)
		{
			return;
		}
		isShowing = true;
		
		panel.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		// The listener may report the toolbar's declared height, which can be negative (MATCH_PARENT, WRAP_CONTENT).
		params.y = parent.getHeight() - Math.max(SFLApp.getToolbarHeight(), 0) - panel.getMeasuredHeight();
		panel.setLayoutParams(params);
		// Hidden, the panel sits just below the parent's bottom edge.
		hiddenTranslationY = parent.getHeight() - params.y;
		
		if (panel.getVisibility() != View.VISIBLE)
		{
			panel.setTranslationY(hiddenTranslationY);
			panel.setVisibility(View.VISIBLE);
		}
		panel.bringToFront();
		slide(0);
	}
	
	public void hide()
	{
		if (!isShowing)
		{
			return;
		}
		isShowing = false;
		slide(hiddenTranslationY);
	}
	
	/**
	 * Runs the action once the tray has finished hiding: now if it is hidden already, otherwise at
	 * the end of the next hiding slide. A new action replaces a pending one.
	 */
	public void setOnHidingFinishedAction(Runnable action)
	{
		if (!isShowing && !isAnimating())
		{
			action.run();
		}
		else
		{
			onHidingFinishedAction = action;
		}
	}
	
	private void slide(int targetTranslationY)
	{
		if (slideAnimator != null)
		{
			// A reversed slide stops the current one without finishing it.
			slideAnimator.removeAllListeners();
			slideAnimator.cancel();
		}
		slideAnimator = ObjectAnimator.ofFloat(panel, "translationY", targetTranslationY);
		slideAnimator.setDuration(SLIDE_MILLIS);
		slideAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (!isShowing)
				{
					panel.setVisibility(View.INVISIBLE);
					Runnable action = onHidingFinishedAction;
					onHidingFinishedAction = null;
					if (action != null)
					{
						action.run();
					}
				}
			}
		});
		slideAnimator.start();
	}
}
