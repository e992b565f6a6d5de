package com.pelnevel.sfl.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A rounded button or label: a rounded rectangle in the colour of its state (normal, pressed,
 * disabled), an optional image and centred text. Text, text colour and typeface are TextView's.
 */
public class MWRoundedView extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private ColorStateList backgroundColors = ColorStateList.valueOf(Color.TRANSPARENT);
	private float radius = 0f;
	private Drawable image;
	protected boolean keepImageAspectRatio = true;
	private float imageZoom = 0f;
	private float textSizePercentage = 0f;

	public MWRoundedView(Context context) {
		super(context);
		init();
	}

	public MWRoundedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	/** The state drawn in the second colour of setBackgroundColors/setTextColors: pressed here. */
	protected int getHighlightState() {
		return android.R.attr.state_pressed;
	}

	private ColorStateList stateColors(int normal, int highlighted, int disabled) {
		return new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, { getHighlightState() }, {} },
				new int[] { disabled, highlighted, normal });
	}

	public void setBackgroundColors(int normal, int highlighted, int disabled) {
		backgroundColors = stateColors(normal, highlighted, disabled);
		invalidate();
	}

	/** One colour for every state, drawn as the rounded rectangle. */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColors = ColorStateList.valueOf(color);
		invalidate();
	}

	public void setTextColors(int normal, int highlighted, int disabled) {
		setTextColor(stateColors(normal, highlighted, disabled));
	}

	/** Text size as a fraction of the view's height, e.g. 0.5 on a 72 px view gives 36 px. */
	public void setTextSizePercentage(float percentage) {
		textSizePercentage = percentage;
		applyTextSize(getHeight());
	}

	/** Corner radius in pixels, or in dp when inDp is true. */
	public void setRounded(float radius, boolean inDp) {
		this.radius = inDp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics()) : radius;
		invalidate();
	}

	public void setImage(int resId) {
		setImage(resId, keepImageAspectRatio);
	}

	/** Image from a resource (0 for none), drawn fitted inside the view keeping its aspect ratio or stretched. */
	public void setImage(int resId, boolean keepAspectRatio) {
		keepImageAspectRatio = keepAspectRatio;
		setImageDrawable(resId != 0 ? getContext().getDrawable(resId) : null);
	}

	public void setImage(Bitmap bitmap) {
		setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
	}

	protected void setImageDrawable(Drawable drawable) {
		image = drawable;
		if (image != null)
			image.setState(getDrawableState());
		invalidate();
	}

	/** Grows (positive) or shrinks (negative) the image's box by this fraction of the view, e.g. -0.38 gives 62%. */
	public void setImageZoom(float zoom) {
		imageZoom = zoom;
		invalidate();
	}

	private void applyTextSize(int height) {
		if (textSizePercentage > 0 && height > 0)
			setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textSizePercentage);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyTextSize(h);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (image != null)
			image.setState(getDrawableState());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = backgroundColors.getColorForState(getDrawableState(), backgroundColors.getDefaultColor());
		if (Color.alpha(color) != 0) {
			paint.setColor(color);
			rect.set(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		if (image != null) {
			float w = getWidth() * (1 + imageZoom);
			float h = getHeight() * (1 + imageZoom);
			int iw = image.getIntrinsicWidth();
			int ih = image.getIntrinsicHeight();
			if (keepImageAspectRatio && iw > 0 && ih > 0) {
				float scale = Math.min(w / iw, h / ih);
				w = iw * scale;
				h = ih * scale;
			}
			int left = Math.round((getWidth() - w) / 2);
			int top = Math.round((getHeight() - h) / 2);
			image.setBounds(left, top, left + Math.round(w), top + Math.round(h));
			image.draw(canvas);
		}
		super.onDraw(canvas);
	}
}
