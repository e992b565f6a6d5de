package com.pelnevel.sfl.common;

/**
 * One promoted game: its name, its package and its button art. Launching it opens the game when
 * it is installed, else its store page.
 */
public class CrossPromoButtonData
{
	private final int appDisplayNameID;
	private final String packageName;
	private final MWImage buttonGraphic;
	private final boolean trayFeatured;
	
	/** A featured game takes a double-width button on the tray. */
	public CrossPromoButtonData(int appDisplayNameID, String packageName, MWImage buttonGraphic, boolean trayFeatured)
	{
		this.appDisplayNameID = appDisplayNameID;
		this.packageName = packageName;
		this.buttonGraphic = buttonGraphic;
		this.trayFeatured = trayFeatured;
	}
	
	public int getAppDisplayNameID()
	{
		return appDisplayNameID;
	}
	
	public MWImage getButtonGraphic()
	{
		return buttonGraphic;
	}
	
	public boolean isTypeTrayFeatured()
	{
		return trayFeatured;
	}
	
	public void launch()
	{
		if (Shared.isAppInstalled(SFLApp.getContext(), packageName))
		{
			Shared.launchApp(SFLApp.getContext(), packageName);
		}
		else
		{
			Shared.launchAppStorePage(SFLApp.getContext(), packageName, SFLApp.isStoreAmazon());
		}
	}
}
