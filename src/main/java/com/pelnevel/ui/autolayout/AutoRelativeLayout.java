package com.pelnevel.ui.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout that holds design-scaled children (sized by AutoUtils). Children added with
 * addView(View) get RelativeLayout.LayoutParams, which callers edit in place.
 */
public class AutoRelativeLayout extends RelativeLayout {

	public AutoRelativeLayout(Context context) {
		super(context);
	}

	public AutoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
