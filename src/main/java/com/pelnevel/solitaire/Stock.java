package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Stack;

/**
 * The stock: face-down cards turned onto the waste by a tap. When it is empty and Vegas scoring
 * allows no more passes, its spot shows the red X.
 */
public class Stock extends CardStack {

	public Stock(Context context, ImageManager im, int index, Stack<Move> undos) {
		super(context, im.STOCKSPOT, im, index, undos);
	}

	@Override
	public void add(Card c) {
		super.add(c);
		c.setShowFront(false);
	}

	@Override
	public CardGroup getCardGroup(Card c) {
		return new CardGroup();
	}

	@Override
	protected Bitmap getSpot() {
		return Score.stockBlocked() ? imageManager.getSpot(imageManager.REDXSPOT) : super.getSpot();
	}
}
