/*
 * Image button that keeps all three standard view constructors, so it can be built in code or
 * inflated from XML with or without a default style.
 */
package com.pelnevel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class NDImageButton extends ImageButton {
    public NDImageButton(Context context) {
        super(context);
    }
    public NDImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void stopFlashing(){

    }
}
