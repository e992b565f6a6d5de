/*
 * Stand-in for the banner-ad manager of the SFL library (an ad service), which is not part of this
 * project. It holds only what Preferences and the game name; no banner is ever shown.
 */
package com.pelnevel.sfl.common;

public class SFLBannerAdManager {

	/** Whether one of the maker's own banners is on screen: never, here. */
	public boolean getInternalAdShowing() {
		return false;
	}

	/** A banner for one of the maker's own games: its image, package and click-tracking link. */
	public static class InternalBannerAdInfo {
		public InternalBannerAdInfo(MWImage image, String packageName, String trackingLinkFormat) {
		}
	}
}
