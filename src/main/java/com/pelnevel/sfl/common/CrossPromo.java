/*
 * Keeps one shared, lazily built list of the games shown on the cross-promo tray. The private
 * constructor fills it once, in a fixed order: spider, tri peaks, jigsaw puzzle.
 */
package com.pelnevel.sfl.common;

import com.little.tools.VGResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The games promoted on the cross-promo tray. The package names are placeholders.
 */
public class CrossPromo
{
	private static CrossPromo self;
	
	private final List<CrossPromoButtonData> trayButtons = new ArrayList<CrossPromoButtonData>();
	
	/**
	 * Synchronized so that two threads racing on first use cannot build two instances with
	 * separate lists.
	 */
	public static synchronized CrossPromo instance()
	{
		if (self == null)
		{
			self = new CrossPromo();
		}
		return self;
	}
	
	private CrossPromo()
	{
		addTrayButton("spider_app_name", "com.example.spider", "cross_promo_tray_spider_");
		addTrayButton("tri_peaks", "com.example.tripeaks", "cross_promo_tray_tri_peaks_");
		addTrayButton("jigsaw_puzzle", "com.example.jigsawpuzzle", "cross_promo_tray_jigsaw_puzzle_");
	}
	
	/** The button graphic is the drawable <graphicBaseName><size>, in sizes 64, 96 and 128. */
	private void addTrayButton(String nameStringName, String packageName, String graphicBaseName)
	{
		// Every entry is created unfeatured, so each gets a single-width button.
		trayButtons.add(new CrossPromoButtonData(VGResourceHelper.getStringId(nameStringName), packageName,
				new MWImage(graphicBaseName, 64, 96, 128), false));
	}
	
	public List<CrossPromoButtonData> getTrayButtons()
	{
		// Returns the live list, not a copy, so a caller that changes it changes the tray for
		// everyone.
		return trayButtons;
	}
}
