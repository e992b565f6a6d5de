/*
 * RelativeLayout used as a pressable tile with a background image and a text label, both looked up
 * by resource name. initRoundedView must run after the children exist and before any setter.
 * Touches then swap the image between the normal and pressed drawable keys.
 */
package com.pelnevel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;

public class NDRoundedView extends RelativeLayout{
    private String mNormalKey;
    private String mPressedKey;
    public ImageView mImageView;
    public TextView mTextView;

    public NDRoundedView(Context context) {
        super(context);
    }
    public NDRoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initRoundedView(){
        mTextView = (TextView) findViewById(VGResourceHelper.getId("nd3_daily_day_text"));
        mImageView = (ImageView)findViewById(VGResourceHelper.getId("nd3_daily_day_background"));
    }

    /**
     * Sets only the normal key. A pressed key from an earlier two-key call stays and is still
     * shown on press.
     */
    public void setImageKey(String imageKey) {
        mNormalKey = imageKey;
        mImageView.setImageResource(VGResourceHelper.getDrawableId(imageKey));
    }
    /**
     * Applies the current pressed state at once, so the image is correct before any touch.
     */
    public void setImageKey(String normal, String pressed) {
        mNormalKey = normal;
        mPressedKey = pressed;
        setPressed(isPressed());
    }
    public void setText(String text){
        mTextView.setText(text);
    }
    public void setTextId(int textId){
        mTextView.setText(textId);
    }
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            if (mPressedKey != null) {
                mImageView.setImageResource(VGResourceHelper.getDrawableId(mPressedKey));
            }
        } else {
            if (mNormalKey != null) {
                mImageView.setImageResource(VGResourceHelper.getDrawableId(mNormalKey));
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setPressed(false);
        }
        return result;
    }
}
