package com.pelnevel.sfl.progression;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.pelnevel.sfl.common.SFLStorageManager;

/**
 * A token placed in a game that gives XP when collected. It shows its XP on a disc coloured by
 * its rarity.
 */
public class SFLProgressionToken extends TextView {

	public static enum Rarity {
		COMMON(0xFF8D6E63),
		UNCOMMON(0xFF90A4AE),
		RARE(0xFFFFC107);

		private final int color;

		private Rarity(int color) {
			this.color = color;
		}
	}

	private static final String XP_KEY = "Xp";
	private static final String RARITY_KEY = "Rarity";

	private int xp;
	private Rarity rarity = Rarity.COMMON;

	public SFLProgressionToken(Context context) {
		super(context);
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	/** index is the Rarity's ordinal. */
	public void setRarity(int index) {
		rarity = Rarity.values()[index];
	}

	public void initViews() {
		GradientDrawable disc = new GradientDrawable();
		disc.setShape(GradientDrawable.OVAL);
		disc.setColor(rarity.color);
		setBackground(disc);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setText("+" + xp);
	}

	/** Puts the token under keyPrefix; the caller commits. */
	public void saveData(String keyPrefix) {
		SFLStorageManager.instance()
			.putInt(keyPrefix + XP_KEY, xp)
			.putInt(keyPrefix + RARITY_KEY, rarity.ordinal());
	}
}
