package com.pelnevel.sfl.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.little.tools.VGResourceHelper;

/**
 * Art looked up by base name: the drawable <base>p serves portrait and <base>l landscape (for
 * example img_global_arrow_p), and <base> itself serves both.
 */
public class SFLFancyPants
{
	private static final int PRESSED_TINT = 0xFF9E9E9E;
	private static final int DISABLED_ALPHA = 128;
	
	/**
	 * Resolves in the view's context; null when no drawable has the name. With
	 * otherOrientationAllowed, the other orientation's art is taken before the shared one.
	 */
	public static Drawable getDrawable(String baseName, boolean isPortrait, ImageView view, boolean otherOrientationAllowed)
	{
		Context context = view.getContext();
		int id = VGResourceHelper.getDrawableId(baseName + (isPortrait ? "p" : "l"));
		if (id == 0 && otherOrientationAllowed)
		{
			id = VGResourceHelper.getDrawableId(baseName + (isPortrait ? "l" : "p"));
		}
		if (id == 0)
		{
			id = VGResourceHelper.getDrawableId(baseName);
		}
		return (id != 0) ? context.getDrawable(id) : null;
	}
	
	/**
	 * A button's states from one graphic: darkened while pressed and, if asked, faded while
	 * disabled.
	 */
	public static Drawable getButtonDrawables(Drawable normal, boolean withDisabledState)
	{
		StateListDrawable states = new StateListDrawable();
		Drawable pressed = normal.getConstantState().newDrawable().mutate();
		pressed.setColorFilter(PRESSED_TINT, PorterDuff.Mode.MULTIPLY);
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		if (withDisabledState)
		{
			Drawable disabled = normal.getConstantState().newDrawable().mutate();
			disabled.setAlpha(DISABLED_ALPHA);
			states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		states.addState(new int[0], normal);
		return states;
	}
}
