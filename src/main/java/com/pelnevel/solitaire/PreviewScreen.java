/*
 * Shows a full-screen popup that previews a chosen background and card back over empty copies of
 * the game's foundations, tableaus and stock, with Cancel and Set buttons. At most one instance
 * lives in the static screen field: show creates it only when none exists, and the other static
 * methods forward to it when present. The constructor opens the popup, then runs initViews before
 * layoutViews, because layoutViews positions the views that initViews creates. Stack positions are
 * copied from Solitaire.mwview, so onSizeChanged reruns the layout. Set hands the chosen images to
 * mwview and closes the popup, and dismissPreviewScreen clears screen so another preview can open.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.MessageBox;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;

public class PreviewScreen
{
	/**
	 * Indices being previewed; passed back to mwview when Set is tapped, and used by layoutViews
	 * to pick the background's scale type.
	 */
	private int backgroundIndex = 0;
	private int cardBackIndex = 0;
	
	/**
	 * Non-null exactly while a preview is open, which is what isShowing reports and what makes
	 * show ignore repeated calls.
	 */
	private static PreviewScreen screen;
	
	private Context context;
	private AbsoluteLayout windowLayout;
	private AbsoluteLayout rootLayout;
	private ImageView backgroundView;
	private Foundation[] previewFoundations;
	private Tableau[] previewTableaus;
	private Stock previewStock;
	private Card previewCardFront;
	private Card previewCardBack;
	
	MWRoundedView previewCancelButton;
	MWRoundedView previewSetButton;
	
	/**
	 * Images loaded for the previewed indices in initViews; handed to applyPreviewBackground on
	 * Set together with the indices.
	 */
	private Drawable background;
	private Bitmap cardBack;
	
	private PopupWindow popupWindow;
	
	/**
	 * holiday and logIAM only shape the event name logged on Set; clickedSet decides whether
	 * dismissal logs that event or shows the reminder message.
	 */
	private String holiday;
	private boolean logIAM;
	private boolean clickedSet;
	
	/**
	 * Shows the preview window.
	 * @param background The index of a background to preview.
	 * @param cardBack The index of a card back to preview.
	 */
	public static void show(int background, int cardBack, String holiday, boolean iam)
	{
		// A call while a preview is open is ignored, so the first preview's indices stay on
		// screen.
		if (screen == null)
		{
			screen = new PreviewScreen(background, cardBack, holiday, iam);
		}
	}
	
	/**
	 * Returns true if the preview window is currently showing.
	 * @return true if the preview window is currently showing.
	 */
	public static boolean isShowing()
	{
		return screen != null;
	}
	
	public static void dismiss()
	{
		if (screen != null) screen.dismissPreviewScreen();
	}
	
	public static void onSizeChanged()
	{
		if (screen != null) screen.layoutViews();
	}

	/**
	 * Enables or disables the popup window's appearance animation.
	 */
	public static void togglePreviewWindowAnimations(boolean on)
	{
		// Does nothing when no preview is open; any failure while changing the style is swallowed.
		if (screen == null) return;

		try
		{
			if (screen.popupWindow != null)
			{
				// Style 0 turns the popup animation off.
				screen.popupWindow.setAnimationStyle(on ? R.style.DailyStyleScreenPopup : 0);
				screen.popupWindow.update();
			}
		}
		catch (Throwable e) { }
	}
	
	@SuppressWarnings("deprecation")
	private PreviewScreen(int background, int cardBack, String holiday, boolean iam)
	{
		context = SFLApp.getContext();
		windowLayout = new AbsoluteLayout(context);

		// Sized to Solitaire.width and Solitaire.height at creation and not focusable; layoutViews
		// resizes the content later.
		popupWindow = new PopupWindow(windowLayout, Solitaire.width, Solitaire.height, false);
		popupWindow.setAnimationStyle(R.style.DailyStyleScreenPopup);
		// Clipping is only enabled on Amazon Kindle devices running below API 18.
		popupWindow.setClippingEnabled(Shared.isAmazonKindle() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2);
		popupWindow.showAtLocation(SFLApp.getMainActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		
		backgroundIndex = background;
		cardBackIndex = cardBack;
		this.holiday = holiday;
		logIAM = iam;
		// Order matters: layoutViews reads the fields initViews fills, and would otherwise fail on
		// the first null and swallow the error.
		initViews();
		layoutViews();
	}
	
	private void initViews()
	{
		// Any exception here is swallowed, leaving later fields null; layoutViews then stops at
		// the first null inside its own catch.
		try
		{
			rootLayout = new AbsoluteLayout(SFLApp.getContext());
			rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(Solitaire.width, Solitaire.height, 0, 0));
			windowLayout.addView(rootLayout);
			
			backgroundView = new ImageView(SFLApp.getContext());
			backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(Solitaire.width, Solitaire.height, 0, 0));
			background = Solitaire.mwview.getImageManager().getTempBackground(backgroundIndex);
			backgroundView.setImageDrawable(background);
			rootLayout.addView(backgroundView);
			
			// Foundations are built with indices 7 to 10 (7 + i), tableaus with 0 to 6 and the
			// stock with 11.
			previewFoundations = new Foundation[4];
			for (int i = 0; i < 4; i++)
			{
				previewFoundations[i] = new Foundation(context, Solitaire.mwview.getImageManager(), 7 + i, null);
				rootLayout.addView(previewFoundations[i]);
			}
			
			previewTableaus = new Tableau[7];
			for (int i = 0; i < 7; i++)
			{
				previewTableaus[i] = new Tableau(context, Solitaire.mwview.getImageManager(), i, null);
				rootLayout.addView(previewTableaus[i]);
			}
			
			previewStock = new Stock(context, Solitaire.mwview.getImageManager(), 11, null);
			rootLayout.addView(previewStock);
			
			cardBack = Solitaire.mwview.getImageManager().getTempCardBack(cardBackIndex);

			// Two copies of the same card, one face up and one face down with the previewed back,
			// placed side by side in layoutViews.
			previewCardFront = new Card(context, 1, 13, false);
			previewCardFront.setBack(cardBack);
			previewCardFront.setShowFront(true);
			rootLayout.addView(previewCardFront);
			
			previewCardBack = new Card(context, 1, 13, false);
			previewCardBack.setBack(cardBack);
			previewCardBack.setShowFront(false);
			rootLayout.addView(previewCardBack);
			
			previewCancelButton = new MWRoundedView(SFLApp.getContext());
			previewCancelButton.setText(R.string.cancel);
			previewCancelButton.setTypeface(null, Typeface.BOLD);
			previewCancelButton.setIncludeFontPadding(true);
			previewCancelButton.setBackgroundColors(MessageBox.RED_BUTTON_COLOR, Color.WHITE, 0);
			previewCancelButton.setTextColors(Color.WHITE, MessageBox.RED_BUTTON_COLOR, 0);
			previewCancelButton.setTextSizePercentage(0.7f);
			// Cancel dismisses without setting clickedSet, so dismissal shows the reminder message
			// instead of logging.
			previewCancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissPreviewScreen();
				}
			});
			rootLayout.addView(previewCancelButton);
			
			previewSetButton = new MWRoundedView(SFLApp.getContext());
			previewSetButton.setText(R.string.set);
			previewSetButton.setTypeface(null, Typeface.BOLD);
			previewSetButton.setIncludeFontPadding(true);
			previewSetButton.setBackgroundColors(MessageBox.GREEN_BUTTON_COLOR, Color.WHITE, 0);
			previewSetButton.setTextColors(Color.WHITE, MessageBox.GREEN_BUTTON_COLOR, 0);
			previewSetButton.setTextSizePercentage(0.7f);
			previewSetButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Skips the work if the preview was already dismissed before the tap was
					// handled.
					if (screen != null)
					{
						// Fade out instead of using the popup animation when dismissing.
						popupWindow.setAnimationStyle(R.style.DailyStyleScreenFade);
						// update applies the fade style before the dismissal scheduled below.
						popupWindow.update();
						
						// The game receives the previewed images before the popup closes, and
						// clickedSet makes dismissal log the Set event.
						Solitaire.mwview.applyPreviewBackground(backgroundIndex, cardBackIndex, background, cardBack);
						clickedSet = true;
						
						if (rootLayout != null)
						{
							// Dismissal runs 100 ms later through the root layout's message queue;
							// exceptions in it are swallowed.
							rootLayout.postDelayed(new Runnable()
							{
								public void run()
								{
									try { dismissPreviewScreen(); } catch (Throwable e) { }
								}
							}, 100);
						}
					}
				}
			});
			rootLayout.addView(previewSetButton);
			
			// Click sounds follow the app's sound setting as read at creation time.
			previewCancelButton.setSoundEffectsEnabled(SFLApp.isSoundsEnabled());
			previewSetButton.setSoundEffectsEnabled(SFLApp.isSoundsEnabled());
		}
		catch (Throwable e) { }
	}
	
	private void layoutViews()
	{
		try
		{
			// Resizes to the current Solitaire dimensions, which is what lets onSizeChanged adapt
			// the preview after a resize.
			rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(Solitaire.width, Solitaire.height, 0, 0));
			backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(Solitaire.width, Solitaire.height, 0, 0));
			Solitaire.mwview.updateBackgroundViewScaleType(backgroundView, backgroundIndex, background);
		
			for (int i = 0; i < 4; i++)
			{
				// Each preview stack takes the position of the matching stack in the game, so the
				// preview matches the game's layout.
				previewFoundations[i].setLocation(Solitaire.mwview.getFoundations()[i].getStackX(), Solitaire.mwview.getFoundations()[i].getStackY());
			}
			
			for (int i = 0; i < 7; i++)
			{
				previewTableaus[i].setLocation(Solitaire.mwview.getTableaus()[i].getStackX(), Solitaire.mwview.getTableaus()[i].getStackY());
			}
			
			previewStock.setLocation(Solitaire.mwview.getStock().getStackX(), Solitaire.mwview.getStock().getStackY());
			
			// Faces are centred vertically at one third and two thirds of the width; for width 900
			// and card width 120, x is 300 - 60 = 240 and 600 - 60 = 540.
			previewCardFront.setLocation(Solitaire.width / 3 - previewCardFront.getW() / 2, Solitaire.height / 2 - previewCardFront.getH() / 2);
			previewCardBack.setLocation(Solitaire.width * 2 / 3 - previewCardBack.getW() / 2, Solitaire.height / 2 - previewCardBack.getH() / 2);
			
			// Lay out buttons: two buttons next to each other, also in portrait.
			final int smallestAxis = Math.min(Solitaire.width, Solitaire.height);
			// Sizes come from the smaller side so both buttons fit across in portrait; for
			// 720×1280: distance round(36) = 36, width (720 - 108) / 2 = 306, height round(91.8) =
			// 92, radius 14.4.
			final int buttonDistance = Math.round(smallestAxis * 0.05f);
			final int buttonWidth = (smallestAxis - buttonDistance * 3) / 2;
			final int buttonHeight = Math.round(buttonWidth * 0.3f);
			final float buttonRadius = smallestAxis * 0.02f;

			previewCancelButton.setRounded(buttonRadius, false);
			previewSetButton.setRounded(buttonRadius, false);
			
			// Cancel ends and Set starts half a gap from the centre, both one gap above the
			// bottom; for 720×1280 Cancel x = (720 - 36) / 2 - 306 = 36, Set x = 378, y = 1280 -
			// 92 - 36 = 1152.
			previewCancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
					(Solitaire.width - buttonDistance) / 2 - buttonWidth, Solitaire.height - buttonHeight - buttonDistance));
			previewSetButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
					(Solitaire.width + buttonDistance) / 2, Solitaire.height - buttonHeight - buttonDistance));

			Shared.updatePopupWindow(popupWindow);
		}
		catch (Throwable e) { }
	}
	
	/**
	 * Without Set it asks mwview to show the reminder message; with Set it logs "IAM" + holiday +
	 * "Set" or "Preview" + holiday + "Set", depending on logIAM.
	 */
	public void dismissPreviewScreen()
	{		
		try
		{
			if (popupWindow != null) {
				
				popupWindow.dismiss();
				if (!clickedSet)
				{
					if (Solitaire.mwview != null) Solitaire.mwview.showBackgroundCardBackReminderMessage();
				}
				else
				{
					if (logIAM) Solitaire.logEvent("IAM" + holiday + "Set");
					else Solitaire.logEvent("Preview" + holiday + "Set");
				}

			}
		}
		catch (Throwable e) { }
		
		// Cleared outside the try so a failing dismiss still lets show open a new preview; a
		// repeat call finds popupWindow null and only clears again.
		screen = null;
		popupWindow = null;
	}
}
