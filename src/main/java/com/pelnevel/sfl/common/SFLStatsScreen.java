package com.pelnevel.sfl.common;

/**
 * The rows the statistics screen lists: a labelled value, or one of the player's titles.
 */
public class SFLStatsScreen
{
	public static class StatRow
	{
		public final String label;
		public final String value;
		
		public StatRow(String label, String value)
		{
			this.label = label;
			this.value = value;
		}
	}
	
	public static class TitleRow
	{
		/** An absolute title index (see SFLProgressionManager.getTitle). */
		public final int titleIndex;
		public final boolean isNew;
		
		public TitleRow(int titleIndex, boolean isNew)
		{
			this.titleIndex = titleIndex;
			this.isNew = isNew;
		}
	}
	
	private SFLStatsScreen()
	{
	}
}
