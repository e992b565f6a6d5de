package com.pelnevel.sfl.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An image kept in several widths as drawables named baseName + width, e.g. "ad_banner_spider_"
 * with 320, 640 and 1280.
 */
public class MWImage {

	private final String baseName;
	private final int[] sizes;

	public MWImage(String baseName, int size1, int size2, int size3) {
		this.baseName = baseName;
		this.sizes = new int[] { size1, size2, size3 };
	}

	/** The smallest size not below width (else the largest); null without a context or drawable. */
	public Drawable getDrawable(int width) {
		Context context = SFLApp.getContext();
		if (context == null)
			return null;
		return Shared.getDrawableFromID(context, Shared.getDrawableIDBestForSize(context, baseName, sizes, width));
	}
}
