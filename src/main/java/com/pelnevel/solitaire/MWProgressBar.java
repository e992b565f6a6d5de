/*
 * Draws a horizontal progress bar as a custom view. The empty area is gray in two shades, a
 * gradient bitmap covers the filled part, two text labels sit at the left and right ends, and a
 * frame bitmap lies on top. Setters clamp progress into 0..max and store the fraction in percent.
 * They then call refresh, which turns that fraction and the current view size into the rectangles
 * that onDraw paints; both share the instance lock with the setters. A second part moves the bar,
 * or a container view set beforehand, vertically in an absolute layout by posting a runnable every
 * 15 ms until it reaches a target y.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;
import android.widget.AbsoluteLayout;

public class MWProgressBar extends View {
	//bitmap
	static Bitmap gradient = null;
	static Bitmap frame = null;

	//attributes
	int progress;
	int max;
	double percent;   //progress / max
	/**
	 * X pixel where the gradient ends and the gray begins; the previous value is kept so a partial
	 * repaint can cover just the strip between old and new.
	 */
	int progressBoundary;
	/**
	 * refresh and onDraw do nothing until the constructor has built the rectangles and the paint
	 * they dereference.
	 */
	boolean initialized = false;
			
	//drawing
	Rect srcGradient = new Rect();
	Rect dstGradient = new Rect();
	Rect srcFrame;
	Rect dstFrame;
	/**
	 * dstFill is the lower half of the empty region, painted GRAY; dstFillUpper is the upper half,
	 * painted darkGray.
	 */
	Rect dstFill;
	Rect dstFillUpper;
	int darkGray;
	TextPaint textPaint;
	String leftText;
	String rightText;
	Rect textBounds;  //set in draw to center text
	char[] leftRightText;  //temp array used to measure the left/right strings
	/**
	 * Insets of 1.5% of the width and 12% of the height, recomputed on each refresh.
	 */
	int hPad;
	int vPad;

	public MWProgressBar(Context context) {
		super(context);
	    if (gradient == null)
	        gradient = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.progressgradient)).getBitmap();
	    if (frame == null)
	        frame = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.progressborder)).getBitmap();

	    //construct drawables
		srcFrame = new Rect(0, 0, frame.getWidth(), frame.getHeight());
		dstFrame = new Rect();
		dstFill = new Rect();
		dstFillUpper = new Rect();

		//create darker gray color from Color.GRAY
		double darknessFactor = 0.85;
		darkGray = Color.rgb(
			(int)(darknessFactor * Color.red(Color.GRAY)),
			(int)(darknessFactor * Color.green(Color.GRAY)),
			(int)(darknessFactor * Color.blue(Color.GRAY))
		);

		//other constructions
		textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
		// The view has no size yet here, so updateTextSize falls back to 28; the real size is set
		// when layout triggers a refresh.
		updateTextSize();
        leftText = "";
        rightText = "";
        textBounds = new Rect();
        // Two spaces match what the setters build from two empty strings, leftText + "  " +
        // rightText.
        leftRightText = new char[] {' ', ' '};
        
        initialized = true;
        refresh(false);
	}
    
	public synchronized String getLeftText() { return leftText; }
	public synchronized String getRightText() { return rightText; }
	/**
	 * Each text setter maps null to "" and rebuilds leftRightText so the next text sizing measures
	 * the current pair; with invalidate false the caller must refresh later, as setText and set do
	 * once both texts are stored.
	 */
	public synchronized void setLeftText(String newLeftText, Boolean invalidate) { leftText = (newLeftText==null) ? "" : newLeftText; leftRightText = (leftText+"  "+rightText).toCharArray(); if (invalidate) refresh(false); }
	public synchronized void setRightText(String newRightText, Boolean invalidate) { rightText = (newRightText==null) ? "" : newRightText; leftRightText = (leftText+"  "+rightText).toCharArray(); if (invalidate) refresh(false); }
	public synchronized void setLeftText(String newLeftText) { setLeftText(newLeftText, true); }
	public synchronized void setRightText(String newRightText) { setRightText(newRightText, true); }
	public synchronized void setText(String newLeftText, String newRightText, Boolean invalidate) { setLeftText(newLeftText, false); setRightText(newRightText, false); if (invalidate) refresh(false); }
	public synchronized void setText(String newLeftText, String newRightText) { setText(newLeftText, newRightText, true); }
	public synchronized void set(int newProgress, String newLeftText, String newRightText) { set(newProgress, newLeftText, newRightText, true); }
	/**
	 * Updates both texts and the progress under one lock, then does a single full repaint instead
	 * of the strip repaint that setProgress uses.
	 */
	public synchronized void set(int newProgress, String newLeftText, String newRightText, Boolean invalidate) { setLeftText(newLeftText, false); setRightText(newRightText, false); setProgressInternal(newProgress); if (invalidate) refresh(false); }
	
	public synchronized void setProgress(int newProgress) {
		setProgressInternal(newProgress);
		refresh(true);
	}
	
	/**
	 * Callers already hold the lock. Example: with max 200, a value of 250 is clamped to 200 and
	 * percent becomes 1.0.
	 */
	private void setProgressInternal(int newProgress) {
    	if (newProgress<0) newProgress = 0;
    	else if (newProgress>getMax()) newProgress = getMax();
    	progress = newProgress;
    	percent = (double) getProgress() / getMax();
	}
    
	//when decreasing the max, ensure that progress is lowered if needed --> use setProgress once max has been assigned
	public synchronized void setMax(int newMax) {
    	// A negative max is stored as 0.
    	max = (newMax<0) ? 0 : newMax;
		setProgress(getProgress());
	}
	
	public synchronized int getProgress() { return progress; }
	public synchronized int getMax() { return max; }
	
	/**
	 * Both texts are cleared without their own repaints; setProgress(0) only repaints the changed
	 * strip, so the final full invalidate also removes the old text.
	 */
	public void reset() {
		setLeftText("", false);
		setRightText("", false);
		setProgress(0);
		postInvalidate();
	}
    
	/**
	 * Recomputes every drawing rectangle from percent and the current size, then schedules a
	 * repaint; partialInvalidate limits it to the strip that changed.
	 */
	private synchronized void refresh(Boolean partialInvalidate) {
		if (initialized) {
			hPad = (int) (0.015*getWidth());
			vPad = (int) (0.12*getHeight());
			int oldProgressBoundary = progressBoundary;
	    	// Rounds to the nearest pixel inside the padding: width 400 gives hPad 6, so at
	    	// percent 0.5 the boundary is 6 + (int)(194 + 0.5) = 200.
	    	progressBoundary = hPad+(int) (percent*(getWidth()-2*hPad) + 0.5);
	        dstFill.set(progressBoundary, getHeight()/2, getWidth()-hPad, getHeight()-vPad);
	        dstFillUpper.set(progressBoundary, vPad, dstFill.right, dstFill.top);
	        // Takes the left percent of the gradient bitmap, so the gradient is cropped rather
	        // than squeezed as progress grows.
	        srcGradient.set(0, 0, (int) (percent*gradient.getWidth()), gradient.getHeight());
	        dstGradient.set(hPad, vPad, progressBoundary, getHeight()-vPad);
			dstFrame.set(0, 0, getWidth(), getHeight());
			updateTextSize();
	    	// Only the columns between old and new boundary are repainted, e.g. moving from 150 to
	    	// 200 repaints x 150..200 over the full height.
	    	if (partialInvalidate) postInvalidate(Math.min(progressBoundary,oldProgressBoundary), 0, Math.max(progressBoundary,oldProgressBoundary), getHeight());
			else postInvalidate();
		}
	}
    
	//shrink the text so both strings fit within the bar
	private void updateTextSize() {
		if (getWidth()!=0 && getHeight()!=0) {
			// Aims for 55% of the height and, if the joined text is wider than 91% of the width,
			// scales down in proportion: height 40 and width 300 give 22 and 273, and a measured
			// width of 320 yields 22 * 273 / 320 ≈ 18.8.
			float targetSize = 0.55f*getHeight();
			float targetWidth = 0.91f*getWidth();
	    	textPaint.setTextSize(targetSize);
	    	textPaint.getTextBounds(leftRightText, 0, leftRightText.length, textBounds);
	    	if (textBounds.width()>targetWidth)
	    		textPaint.setTextSize(targetSize*targetWidth/textBounds.width());
		}
		else
			textPaint.setTextSize(28);  //set to default size
		
	}
	
    /**
     * Geometry depends on the view size, so a layout that changes the bounds forces a full
     * refresh.
     */
    @Override protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
    	//called when View is added/changed in layout
    	super.onLayout(changed, left, top, right, bottom);
		if (changed)
			refresh(false);
    }
	
    /**
     * Painting order matters: both gray fills, then the gradient, then both labels, and the frame
     * last so it overlays all edges. The text is measured again so the baseline sits at (height +
     * text height) / 2, raised by 8% of the height.
     */
    @Override protected synchronized void onDraw(Canvas canvas) {
    	if (initialized) {
	        canvas.save();
	        canvas.clipRect(dstFill);
	        canvas.drawColor(Color.GRAY);
	        canvas.restore();
	        canvas.save();
	        canvas.clipRect(dstFillUpper);
	        canvas.drawColor(darkGray);
	        canvas.restore();
	        textPaint.getTextBounds(leftRightText, 0, leftRightText.length, textBounds);
	        canvas.drawBitmap(gradient, srcGradient, dstGradient, null);
	        float yOffset = 0.08f * getHeight();
			textPaint.setTextAlign(Paint.Align.LEFT);
	        canvas.drawText(leftText, hPad+(int) (0.012*getWidth()), (getHeight()+textBounds.height())/2 - yOffset, textPaint);
			textPaint.setTextAlign(Paint.Align.RIGHT);
	        canvas.drawText(rightText, getWidth()-hPad-(int) (0.015*getWidth()), (getHeight()+textBounds.height())/2 - yOffset, textPaint);
	        canvas.drawBitmap(frame, srcFrame, dstFrame, null);
    	}
    }
    
    /**
     * When set, the animation moves this view instead of the bar itself.
     */
    private View containerView;
    public void setContainerView(View v) {
    	containerView = v;
    }
    
    /**
     * True from animateToDest until the runnable reaches destY.
     */
    public boolean inMotion;
    
    public boolean isInMotion() {
    	return inMotion;
    }
    
    private Handler handler;
    private int destY;
    private int locY;
    /**
     * Signed pixels per tick; its sign must point from the start toward destY, since only
     * overshoot in that direction is clamped. E.g. 0 to 100 by 30 passes 30, 60, 90, then 120 is
     * clamped to 100 and the loop stops.
     */
    private int direction;     //how much to move layout params

    /**
     * Each tick advances locY and clamps any overshoot. It replaces the moved view's layout params
     * with absolute ones that keep its width, height and on-screen x, and brings it to front. It
     * then reposts itself after 15 ms until destY is reached.
     */
    private Runnable AnimateProgressBarTask = new Runnable() {
        public void run() {
        	locY += direction;
        	if ((direction>0 && locY>destY) || (direction<0 && locY<destY)) locY = destY;
        	int[] location = new int[2];
        	if (containerView == null) {
				getLocationOnScreen(location);
				setLayoutParams(new AbsoluteLayout.LayoutParams(getWidth(), getHeight(), location[0], locY));
				bringToFront();
        	}
        	else {
        		containerView.getLocationOnScreen(location);
				containerView.setLayoutParams(new AbsoluteLayout.LayoutParams(containerView.getWidth(), containerView.getHeight(), location[0], locY));
				containerView.bringToFront();
        	}

        	if (locY == destY) {
        		if (handler != null) handler.removeCallbacks(AnimateProgressBarTask);
        		inMotion = false;
        		handler = null;
        	}
        	else
            	handler.postDelayed(AnimateProgressBarTask, 15);
        }
    };
    
    /**
     * Pending ticks of an earlier animation are removed before a new Handler is made, so two loops
     * never move the view at once; the Handler binds to the calling thread's looper.
     */
    public void animateToDest(int srcY, int dstY, int direct) {
    	destY = dstY;
    	locY = srcY;
    	direction = direct;
    	inMotion = true;
    	//remove and add to keep two animation threads from running simulataneously
    	if (handler != null) handler.removeCallbacks(AnimateProgressBarTask);
    	//kick off Motion Thread
    	handler = new Handler();
		handler.post(AnimateProgressBarTask);
    }
}
