package com.pelnevel.sfl.common;

import android.graphics.Color;

/** Colours of the message boxes' buttons, shared with other screens' buttons. */
public class MessageBox {

	public static final int RED_BUTTON_COLOR = Color.rgb(198, 40, 40);
	public static final int GREEN_BUTTON_COLOR = Color.rgb(46, 125, 50);
}
