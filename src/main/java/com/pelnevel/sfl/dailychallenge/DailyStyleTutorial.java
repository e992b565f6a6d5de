/*
 * Shows a full-screen, paged tutorial popup with one shared instance held in a static field. A
 * static show call builds the instance, and showTutorial then inflates the layout, finds the
 * views, sizes the window and fills in the current page. The arrow buttons move currPage and
 * redraw through setupCurrentPage. Page strings may wrap parts in HIGHLIGHT_KEY markers, which are
 * turned into coloured spans. dismissTutorial may first fire the daily notification prompt, then
 * closes the window and clears the static field so a later show can build a new one.
 */
package com.pelnevel.sfl.dailychallenge;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.solitaire.Solitaire;

public class DailyStyleTutorial implements View.OnClickListener
{
	/**
	 * Marker that opens and closes a highlighted run inside a page string; it is removed from the
	 * shown text and the enclosed run gets HIGHLIGHT_COLOR.
	 */
	private static final String HIGHLIGHT_KEY = "$H$";
	
	private static final int BLOCKING_BACKGROUND_COLOR = Color.argb(190, 0x00, 0x00, 0x00);
	private static final int HIGHLIGHT_COLOR = Color.rgb(253, 188, 18);
	
	/**
	 * The open tutorial: set by show and cleared only by dismissTutorial, and show does nothing
	 * while it is set.
	 */
	private static DailyStyleTutorial tutorial;
	
	private int titleID;
	private int[] pageTextIDs;
	private int[] pageGraphicIDs;
	/**
	 * Zero-based index shared by pageTextIDs and pageGraphicIDs; setupCurrentPage clamps it into
	 * range before use.
	 */
	private int currPage;
	private int contentWidth;
	private int contentHeight;
	
	private PopupWindow popupWindow;
	protected View conentView;
	private AbsoluteLayout contentLayout;
	private FrameLayout rootLayout;
	private ImageView closeButton;
	private TextView titleText;
	private TextView mainText;
	private ImageView mainGraphic;
	private ImageView navLeftButton;
	private ImageView navRightButton;
	private MWRoundedView doneButton;
	private TextView pageText;
	private ImageView titleIcon;
	
	/**
	 * Text and graphic arrays are paired by index, so page N uses the Nth entry of each; both have
	 * four entries here.
	 */
	public static synchronized void showDailyChallengeTutorial(int currPage, int contentWidth)
	{
		show(SFLApp.Resource.STRING_MENU_DAILY_CHALLENGE.getID(),
				new int[]{SFLApp.Resource.STRING_DAILY_TUTORIAL_TEXT_PAGE1.getID(),
					SFLApp.Resource.STRING_DAILY_TUTORIAL_TEXT_PAGE2.getID(),
					SFLApp.Resource.STRING_DAILY_TUTORIAL_TEXT_PAGE3.getID(),
					SFLApp.Resource.STRING_DAILY_TUTORIAL_TEXT_PAGE4.getID()},
					new int[]{SFLApp.Resource.DRAWABLE_DAILY_TUTORIAL_PAGE1.getID(),
					SFLApp.Resource.DRAWABLE_DAILY_TUTORIAL_PAGE2.getID(),
					SFLApp.Resource.DRAWABLE_DAILY_TUTORIAL_PAGE3.getID(),
					SFLApp.Resource.DRAWABLE_DAILY_TUTORIAL_PAGE4.getID()}, currPage, contentWidth);
	}
	
	
	
	/**
	 * A call made while a tutorial is open is ignored, arguments included, rather than replacing
	 * the open one.
	 */
	public static void show(int titleID, int[] pageTextID, int[] pageGraphicIDs, int currPage, int contentWidth)
	{
		if(tutorial == null)
		{
			tutorial = new DailyStyleTutorial();
			tutorial.showTutorial(titleID, pageTextID, pageGraphicIDs, currPage, contentWidth);
		}
	}
	
	public static boolean isShowing()
	{
		return tutorial != null;
	}
	
	public static void dismiss()
	{
		 if(tutorial != null)
		 {
			 tutorial.dismissTutorial();
		 }
	}
	
	public static void onSizeChanged()
	{
		if(tutorial != null)
		{
			tutorial.layoutViews();
		}
	}
	
	private DailyStyleTutorial()
	{
	}
	static Context mContext ;
	LayoutInflater mInflater;
	/**
	 * Order matters: the inflater and context must exist before initPopupWindow inflates, the
	 * views must be found before layout, and setupCurrentPage needs every view looked up.
	 */
	public void showTutorial(int titleID, int[] pageTextID, int[] pageGraphicIDs, int currPage, int contentWidth)
	{
		this.titleID = titleID;
		this.pageTextIDs = pageTextID;
		this.pageGraphicIDs = pageGraphicIDs;
		this.currPage = currPage;
		this.contentWidth = contentWidth;
		
		// isDebug returns false, so the SFLApp context and the main activity's decor view are the
		// ones used.
		if(isDebug()){
			mInflater = (LayoutInflater) Solitaire.appInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = Solitaire.appInstance;
		}else{
			mInflater = (LayoutInflater) SFLApp.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			mContext = SFLApp.getContext();
		}
		
		initPopupWindow();
		initViews();
		layoutViews();
		setupCurrentPage();
	}
	
	private void initPopupWindow()
	{
			popupWindow = new PopupWindow();
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.update();
		    conentView = mInflater.inflate(VGResourceHelper.getLayoutId("nd8_tutorial"), null);
		    
			 popupWindow.setContentView(conentView);
			 // The enter animation is set on the inner layout before showAtLocation, so it plays
			 // when the popup first appears.
			 conentView.findViewById(VGResourceHelper.getId("ndc_RLayout1")).setAnimation(AnimationUtils.loadAnimation(Solitaire.appInstance,VGResourceHelper.getAnimId("nd_dialog_enter")));
		 
			if(isDebug()){
				popupWindow.showAtLocation(Solitaire.appInstance.contentView, Gravity.CENTER, 0, 0);
			}else{
				popupWindow.showAtLocation(SFLApp.getMainActivity().getWindow().getDecorView(),Gravity.CENTER, 0, 0);
			}
	}
	/**
	 * The close button and the arrows are registered in initViews; closing goes through
	 * dismissTutorial, so the notification prompt check still runs.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == closeButton)
		{
			dismissTutorial();
		}
		else if(v == navLeftButton)
		{
			onNavLeftClicked();
		}
		else if(v == navRightButton)
		{
			onNavRightClicked();
		}
		else if(v == doneButton)
		{
			dismissTutorial();
		}
	}
	
	//region VIEWS
	
	private void initViews()
	{
	
		// Views are looked up by resource name in the inflated layout, so this must run after
		// initPopupWindow sets conentView.
		closeButton = (ImageView) conentView.findViewById(VGResourceHelper.getId("ndc_imageView2"));
		
		closeButton.setOnClickListener(this);
		
		
		titleText = (TextView) conentView.findViewById(VGResourceHelper.getId("ndc_textView1"));
		titleText.setText(titleID);
		
		mainText = (TextView) conentView.findViewById(VGResourceHelper.getId("ndc_textView2"));
		
		mainGraphic = (ImageView) conentView.findViewById(VGResourceHelper.getId("ndc_imageView3"));
		navLeftButton = (ImageView) conentView
				.findViewById(VGResourceHelper
						.getId("ndc_imageView4"));
		
		navLeftButton.setOnClickListener(this);
		navRightButton = (ImageView) conentView
				.findViewById(VGResourceHelper
						.getId("ndc_imageView5"));
		
		navRightButton.setOnClickListener(this);
		
				pageText = (TextView) conentView
				.findViewById(VGResourceHelper.getId("ndc_textView3"));
		
		// The click sound of the buttons follows the app's sound setting as it was when the
		// tutorial opened.
		boolean soundsEnabled = SFLApp.isSoundsEnabled();
		navLeftButton.setSoundEffectsEnabled(soundsEnabled);
		navRightButton.setSoundEffectsEnabled(soundsEnabled);
		closeButton.setSoundEffectsEnabled(soundsEnabled);
	}
	
	
	/**
	 * Also reached from onSizeChanged; any error is logged instead of thrown so a resize cannot
	 * crash the caller.
	 */
	private void layoutViews()
	{
		try {
			Shared.updatePopupWindow(popupWindow);
			
		} catch (Throwable e) {
			Log.i("DailyStyleTutorial", "Exception", e);
		}
	}
	
	private boolean isDebug(){
		return false;
	}
	/**
	 * With four pages, currPage 7 is clamped to 3, the label reads "4/4", the left arrow shows and
	 * the right arrow is hidden; -2 becomes 0 with "1/4".
	 */
	private void setupCurrentPage()
	{
		//crap check
		if(currPage < 0)
		{
			currPage = 0;
		}
		else if(currPage > pageTextIDs.length - 1)
		{
			currPage = pageTextIDs.length - 1;
		}
		
		setCurrPageText();
		
		mainGraphic.setImageResource(pageGraphicIDs[currPage]);
		
		pageText.setText(String.format("%d/%d", (currPage + 1), pageTextIDs.length));
		
		if(currPage > 0)
		{
			navLeftButton.setVisibility(View.VISIBLE);
		}
		else
		{
			navLeftButton.setVisibility(View.INVISIBLE);
		}
		
		if(currPage < pageTextIDs.length - 1)
		{
			navRightButton.setVisibility(View.VISIBLE);
		}
		else
		{
			navRightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * For "Tap $H$Next$H$ now" the loop appends "Tap " in white and "Next" in HIGHLIGHT_COLOR. It
	 * then moves past the closing marker, finds no further marker and appends " now" in white.
	 */
	private void setCurrPageText()
	{
		try
		{
			String text = SFLApp.getContext().getString(pageTextIDs[currPage]);
			if(text.indexOf(HIGHLIGHT_KEY) < 0)
			{
				mainText.setText(text);
			}
			else
			{
				mainText.setText("");
				
				int startIndex;
				int endIndex;
				int currIndex = 0;
				do
				{
					startIndex = text.indexOf(HIGHLIGHT_KEY, currIndex);
					// When a start marker exists, this searches after it for the closing marker;
					// when there is none, the value is not used.
					endIndex = text.indexOf(HIGHLIGHT_KEY, startIndex + HIGHLIGHT_KEY.length());
					
					if(startIndex >= 0)
					{
						addSpanToMainText(text.substring(currIndex, startIndex), Color.WHITE);
						
						//add the highlighted part with HIGHLIGHT_COLOR
						addSpanToMainText(text.substring(startIndex + HIGHLIGHT_KEY.length(), endIndex), HIGHLIGHT_COLOR);
						
						// The next search starts just past the closing marker, so the markers
						// never reach the screen.
						currIndex = endIndex + HIGHLIGHT_KEY.length();
					}
					else
					{
						addSpanToMainText(text.substring(currIndex, text.length()), Color.WHITE);
					}
				} while (startIndex >= 0);
			}
		}
		catch(Throwable t)
		{
			// If a start marker has no closing partner, substring throws, and this shows the
			// unprocessed resource text, markers included, in place of the spans built so far.
			mainText.setText(pageTextIDs[currPage]);
		}
	}
	
	/**
	 * Each piece is appended with a colour span covering its whole length, so the pieces keep
	 * their order in mainText.
	 */
	private void addSpanToMainText(String string, int color)
	{
		Spannable span = new SpannableString(string);
		span.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mainText.append(span);
	}
	//endregion
	
	//region BUTTON LISTENERS
	
	private void onNavLeftClicked()
	{
		// The arrows are hidden at the first and last page, and setupCurrentPage clamps the index
		// as well.
		currPage--;
		setupCurrentPage();
	}
	
	private void onNavRightClicked()
	{
		currPage++;
		setupCurrentPage();
	}
	
	//endregion
	
	//region MISC
	
	public synchronized void dismissTutorial()
	{
		//show the daily notification prompt if the tutorial was set to trigger it
		try
		{
			// The flag is cleared before the prompt is attempted, so the prompt fires at most once
			// for each time the flag is set, and any error is ignored.
			if(SFLApp.getDailyCalendar() != null && SFLApp.getDailyCalendar().canShowNotificationPromptFromTutorial())
			{
				SFLApp.getDailyCalendar().setShowDailyNotificationFromTutorial(false);
				SFLApp.getDailyCalendar().attemptShowNotificationPrompt();
			}
		}
		catch(Throwable t)
		{
		}
		// The popup closes even when the prompt failed.
		try
		{
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			// Clearing the static field lets the next show call build a new tutorial.
			tutorial = null;
		}
		catch(Throwable t)
		{
		}
	}
	
	//endregion
}
