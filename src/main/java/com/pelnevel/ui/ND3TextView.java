package com.pelnevel.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import com.pelnevel.sfl.common.MWRoundedView;

/**
 * A calendar day cell. Focus is the selection: while focused it draws its focused image, text and
 * colours, otherwise the normal ones (the disabled colours when disabled). Focusable in touch mode,
 * so the first tap selects and a tap on the selected cell clicks. A tap on a disabled cell clicks too.
 */
public class ND3TextView extends MWRoundedView {

	private String normalText = "";
	private String focusedText = "";

	public ND3TextView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected int getHighlightState() {
		return android.R.attr.state_focused;
	}

	public void setKeepImageAspectRatio(boolean keep) {
		keepImageAspectRatio = keep;
		invalidate();
	}

	public void setImages(int normalId, int focusedId) {
		StateListDrawable images = new StateListDrawable();
		images.addState(new int[] { android.R.attr.state_focused }, getContext().getDrawable(focusedId));
		images.addState(new int[] {}, getContext().getDrawable(normalId));
		setImageDrawable(images);
	}

	public void setTexts(String normal, String focused) {
		normalText = normal;
		focusedText = focused;
		setText(isFocused() ? focusedText : normalText);
	}

	/** Normal and focused colours; a disabled cell uses the normal one. */
	public void setBackgroundColors(int normal, int focused) {
		setBackgroundColors(normal, focused, normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() && event.getActionMasked() == MotionEvent.ACTION_UP) {
			return performClick();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setText(focused ? focusedText : normalText);
	}
}
