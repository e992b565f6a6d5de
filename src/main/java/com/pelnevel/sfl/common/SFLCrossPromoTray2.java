/*
 * Builds a tray of cross-promo app buttons inside a caller's AbsoluteLayout and slides it up and
 * down. The constructor creates one icon and label per tray button from CrossPromo. layoutViews
 * then places every view from a shared XML layout using the current screen size, and can be called
 * again later without losing the shown or hidden state. show, hide and toggle flip isShowing and
 * animate the root layout's translationY between 0 and hiddenTranslationY; a tap on the header or
 * a downward fling hides it. At the end of a hide the tray turns invisible and runs the one-shot
 * action set through setOnHidingFinishedAction.
 */
package com.pelnevel.sfl.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.pelnevel.sfl.common.SFLApp.Resource;

import java.util.ArrayList;
import java.util.List;

public class SFLCrossPromoTray2
{
	/**
	 * Parsed once and shared by all trays; layoutViews resets its screen size and root origin
	 * before each use, since those settings are shared too.
	 */
	private static SFLXmlLayout xmlLayout;
    
	private GestureDetector gestureDetector;
	/**
	 * One listener is attached to the root, the header and every icon, so a fling starting on any
	 * of them is seen.
	 */
	private View.OnTouchListener gestureDetectorTouchListener;
	
    private Context context;
	private AbsoluteLayout parentLayout;

	private AbsoluteLayout rootLayout;
	private ImageView backgroundView;
	private ImageView headerView;
	private TextView titleText;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private List<AppButton> appButtonList;
	
	private boolean isShowing;
	/**
	 * How far the root slides down when hidden; recomputed by each layoutViews call.
	 */
	private int hiddenTranslationY;
	/**
	 * Run once at the end of the next completed hide, then cleared.
	 */
	private Runnable onHidingFinishedAction;
	
	private class AppButton
	{
		public CrossPromoButtonData data;
		public ImageView iconView;
		public TextView labelView;
	}
	
	public SFLCrossPromoTray2(Context context, AbsoluteLayout parentLayout, int titleTextId)
    {
		this.context = context;
		this.parentLayout = parentLayout;
		
		if (xmlLayout == null)
		{
			xmlLayout = new SFLXmlLayout();
	        // Aspect scaling is switched off once, at the same time the shared layout is read.
	        xmlLayout.readXMLLayout(Resource.XML_CROSS_PROMO_TRAY.getID());
	        xmlLayout.turnAllAspectScalingOff();
		}
		
		gestureDetector = new GestureDetector(SFLApp.getContext(), new FlingGestureListener());
		gestureDetectorTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The detector's result is returned as is; when its callbacks report false, as
				// FlingGestureListener does, the view still runs its own click handling.
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		rootLayout = new AbsoluteLayout(context);
		// A clickable view claims the whole gesture from the first touch, so the detector receives
		// the move and up events it needs to spot a fling.
		rootLayout.setClickable(true);
		rootLayout.setOnTouchListener(gestureDetectorTouchListener);
		parentLayout.addView(rootLayout);
		
		backgroundView = new ImageView(context);
		backgroundView.setScaleType(ScaleType.FIT_XY);
		rootLayout.addView(backgroundView);
		
        headerView = new ImageView(context);
        headerView.setScaleType(ScaleType.FIT_XY);
        // The header makes no click sound; setSounds below changes icons only.
        headerView.setSoundEffectsEnabled(false);
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hide();
            }
        });
        headerView.setOnTouchListener(gestureDetectorTouchListener);
        rootLayout.addView(headerView);
		
		titleText = new TextView(context);
		titleText.setSingleLine();
		titleText.setText(titleTextId);
		rootLayout.addView(titleText);
		
		leftArrow = new ImageView(context);
		leftArrow.setScaleType(ScaleType.FIT_XY);
		rootLayout.addView(leftArrow);
		rightArrow = new ImageView(context);
		rightArrow.setScaleType(ScaleType.FIT_XY);
		rootLayout.addView(rightArrow);
		
		// Buttons must exist before setSounds and layoutViews iterate over them; the tray then
		// starts hidden, invisible and without animation.
		setupAppButtons();
		setSounds(SFLApp.isSoundsEnabled());
		layoutViews();
		
		isShowing = false;
		move(false, false);
    }
	
    private void setupAppButtons()
    {
    	appButtonList = new ArrayList<AppButton>();
    	
        // The order of buttons here is their left-to-right order in layoutViews.
        for (final CrossPromoButtonData buttonData : CrossPromo.instance().getTrayButtons())
        {
            final AppButton button = new AppButton();
            appButtonList.add(button);
            button.data = buttonData;
            
            button.iconView = new ImageView(context);
            button.iconView.setScaleType(ScaleType.FIT_CENTER);
            button.iconView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    button.data.launch();
                }
            });
            button.iconView.setOnTouchListener(gestureDetectorTouchListener);
            rootLayout.addView(button.iconView);
            
            button.labelView = new TextView(context);
            button.labelView.setSingleLine();
            button.labelView.setText(button.data.getAppDisplayNameID());
            button.labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            rootLayout.addView(button.labelView);
        }
    }
	
    public void setSounds(boolean enabled)
    {
        for (AppButton button : appButtonList)
        {
            button.iconView.setSoundEffectsEnabled(enabled);
        }
    }
    
    public void layoutViews()
    {
		boolean isPortrait = (SFLApp.getWidth() < SFLApp.getHeight());
        
        // The XML positions are recomputed for the current screen size, and a 0,0 origin places
        // the background and header in parent coordinates first.
        xmlLayout.updateScreenDimensions(SFLApp.getWidth(), SFLApp.getHeight());
        xmlLayout.setRootOrigin(0, 0);
        
        xmlLayout.setImageViewParams(backgroundView, "img_global_popup_bg_");
        xmlLayout.setImageViewParams(headerView, "btn_crosspromo_header_");
        // The tray's bounds are the background rectangle stretched upward to the header's top.
        // Example: a background of (100,500)-(900,800) and a header top of 450 give a root of
        // (100,450)-(900,800), 800 by 350.
        Rect rootRect = Shared.getAbsParamsRect(backgroundView);
        rootRect.top = Shared.getAbsParamY(headerView);
        Shared.setAbsParams(rootLayout, rootRect);
        // Views placed after this point are measured relative to the tray; the two placed before
        // are shifted back by the tray's origin below.
        xmlLayout.setRootOrigin(rootRect.left, rootRect.top);
        
        Shared.offsetAbsLayoutRect(headerView, -rootRect.left, -rootRect.top);
        Shared.offsetAbsLayoutRect(backgroundView, -rootRect.left, -rootRect.top);
        
        xmlLayout.setTextViewParams(titleText, "text_crosspromo_header_");
        
        xmlLayout.setViewParams(leftArrow, "img_global_arrow_");
        xmlLayout.setViewParams(rightArrow, "img_global_arrow_2");
        
        Rect contentRect = xmlLayout.getRect("omit_crosspromo_content_");
        Rect buttonRect1 = xmlLayout.getRect("omit_btn_ingame_toolbar_");
        Rect buttonRect2 = xmlLayout.getRect("omit_btn_ingame_toolbar_2");
        Rect buttonTextRect1 = xmlLayout.getRect("text_crosspromo_");
        
        // Both arrows get the same image rotated half a turn; only their positions come from
        // different XML keys.
        leftArrow.setImageDrawable(SFLFancyPants.getDrawable("img_global_arrow_", isPortrait, leftArrow, true));
        leftArrow.setRotation(180);
        rightArrow.setImageDrawable(SFLFancyPants.getDrawable("img_global_arrow_", isPortrait, rightArrow, true));
        rightArrow.setRotation(180);
        
        //Cache the text attributes from the XML as they need to be reapplied to each text after the shrinking to fit calculation (i.e. it resets all text to the same text size)
        SFLXmlLayout.FancyTextAttributes textAttributes = xmlLayout.getTextAttributes("text_crosspromo_");
        
        //Calculate generic button layout information
        int spaceX = buttonRect2.left - buttonRect1.right;
        // Margins by which the label rectangle extends past the icon on the left and right, taken
        // from the first template button.
        int buttonTextRectOffsetLeft = buttonRect1.left - buttonTextRect1.left;
        int buttonTextRectOffsetRight = buttonTextRect1.right - buttonRect1.right;
        
        int totalButtonWidth = 0;
        for (AppButton button : appButtonList)
        {
        	int buttonWidth = buttonRect1.width();
        	// Featured buttons take the width of two.
        	if (button.data.isTypeTrayFeatured())
        	{
        		buttonWidth *= 2;
        	}
        	totalButtonWidth += buttonWidth;
        }
        //Note: the number of button gaps is one less than the number of visible buttons
        int numButtonGaps = Math.max(appButtonList.size() - 1, 0);
        int totalButtonWidthWithSpacers = totalButtonWidth + numButtonGaps * spaceX;
        
        // When the row is too wide, only the gaps shrink. Example: content 600, four buttons of
        // 120 and gaps of 60 make 660, so spaceX becomes (600-480)/3 = 40 and the row is exactly
        // 600; if the buttons alone exceed the width, the gaps drop to 0.
        if (totalButtonWidthWithSpacers > contentRect.width())
        {
        	spaceX = Math.max(0, (contentRect.width() - totalButtonWidth) / numButtonGaps);
        	totalButtonWidthWithSpacers = totalButtonWidth + numButtonGaps * spaceX;
        }
        
        // Centers the row; a row wider than the content starts left of contentRect.left.
        int startX = contentRect.left + (contentRect.width() - totalButtonWidthWithSpacers) / 2;
        
        int offsetX = startX;
        for (AppButton button : appButtonList)
        {
        	int buttonWidth = buttonRect1.width();
        	if (button.data.isTypeTrayFeatured())
        	{
        		buttonWidth *= 2;
        	}
        	int textRectWidth = buttonWidth + buttonTextRectOffsetLeft + buttonTextRectOffsetRight;
        	
            Shared.setAbsParams(button.iconView, offsetX, buttonRect1.top, buttonWidth, buttonRect1.height());
            // Labels are widened by the side margins so they stay centered on their icon; their
            // height wraps the text.
            Shared.setAbsParams(button.labelView, offsetX - buttonTextRectOffsetLeft, buttonTextRect1.top, textRectWidth, LayoutParams.WRAP_CONTENT);
            
            offsetX += buttonWidth + spaceX;
            
            //Shrink the text to fit the new button width
            xmlLayout.setTextAttributes(button.labelView, textAttributes);
			// Shrinks from the XML text size toward zero until the text fits the label width.
			Shared.shrinkTextToFit(0, button.labelView.getTextSize(), textRectWidth, button.labelView);
			
			//Set the button graphic
			Drawable buttonGraphic = button.data.getButtonGraphic().getDrawable(buttonWidth);
            button.iconView.setImageDrawable(SFLFancyPants.getButtonDrawables(buttonGraphic, false));
        }
        
        // Example: a tray 350 pixels tall hides by sliding down round(245.0) = 245 pixels.
        hiddenTranslationY = Math.round(rootRect.height() * 0.7f);
        
        // Reapplies the current state without animation, so after a relayout a shown tray sits at
        // 0 and a hidden one at the new offset.
        move(isShowing, false);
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
    
    public void show()
    {
    	// Repeated calls while already showing do nothing, so no extra animation starts.
    	if (!isShowing)
    	{
    		isShowing = true;
    		
    		move(true, true);
    	}
    }
    
    public void hide()
    {
    	if (isShowing)
    	{
    		isShowing = false;
    		
    		move(false, true);
    	}
    }
    
    public void setOnHidingFinishedAction(Runnable action)
    {
    	// An already hidden tray, including one just built, runs the action at once; otherwise the
    	// action replaces any pending one and waits for the hide animation to end.
    	if (rootLayout.getVisibility() == View.INVISIBLE)
		{
    		action.run();
		}
    	else
    	{
    		onHidingFinishedAction = action;
    	}
    }
    
    private void move(boolean toShowing, boolean animate)
    {
		// A tray being shown becomes visible before sliding in; an animated hide stays visible
		// until its animation ends.
		if (!animate || toShowing)
		{
			rootLayout.setVisibility(toShowing ? View.VISIBLE : View.INVISIBLE);
		}
    	
    	int targetY = toShowing ? 0 : hiddenTranslationY;
    	
    	if (!animate)
    	{
    		rootLayout.setTranslationY(targetY);
    	}
    	else
    	{
			ObjectAnimator anim = ObjectAnimator.ofFloat(rootLayout, "translationY", targetY);
			// Each slide takes 200 ms.
			anim.setDuration(200);
			// A new slide cancels the one still running.
			anim.setAutoCancel(true);
			anim.start();
			// Only hides get an end listener; it makes the tray invisible and runs the pending
			// action.
			if (!toShowing)
			{
				anim.addListener(new Shared.AnimatorListenerAdaptor()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						// A hide cut short by a show leaves the tray showing.
						if (isShowing)
						{
							return;
						}
						rootLayout.setVisibility(View.INVISIBLE);
    					if (onHidingFinishedAction != null)
    					{
    						onHidingFinishedAction.run();
    						// Cleared after running so the action fires once.
    						onHidingFinishedAction = null;
    					}
					}
				});
			}
    	}
    }
    
    public void bringToFront()
    {
    	// Raises the root above its siblings in the parent layout.
    	rootLayout.bringToFront();
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        	// Positive Y velocity is downward in screen coordinates, and it must exceed the
        	// horizontal speed. Example: vx 300 with vy 900 hides; vx -1000 with vy 900 does not.
        	if (velocityY > 0 && velocityY > Math.abs(velocityX))
        	{
        		hide();
        	}
            // The inherited onFling returns false, so the touch still reaches click handlers.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
    
}
