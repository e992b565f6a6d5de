package com.pelnevel.ui.autolayout.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes from the 720 x 1280 (portrait) design to the screen, rounding up, e.g. 72 design
 * pixels on a 1080 px wide screen give 108.
 */
public class AutoUtils {

	private static final int DESIGN_WIDTH = 720;
	private static final int DESIGN_HEIGHT = 1280;

	public static int getPercentWidthSizeBigger(int designPx) {
		return scaleUp(designPx, getDisplayMetrics().widthPixels, DESIGN_WIDTH);
	}

	public static int getPercentHeightSizeBigger(int designPx) {
		return scaleUp(designPx, getDisplayMetrics().heightPixels, DESIGN_HEIGHT);
	}

	private static DisplayMetrics getDisplayMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	private static int scaleUp(int designPx, int screenPx, int designSize) {
		return (int) Math.ceil((double) designPx * screenPx / designSize);
	}
}
