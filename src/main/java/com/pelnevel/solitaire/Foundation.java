package com.pelnevel.solitaire;

import android.content.Context;

import java.util.Stack;

/**
 * A foundation: one suit, built up from the Ace. Only the top card may leave it.
 */
public class Foundation extends CardStack {

	public Foundation(Context context, ImageManager im, int index, Stack<Move> undos) {
		super(context, im.FOUNDATIONSPOT, im, index, undos);
	}

	@Override
	public boolean canAdd(CardGroup cg) {
		if (cg.size() != 1) return false;
		Card c = cg.getFirst();
		Card top = top();
		return top == null ? c.getRank() == 1 : (c.getSuit() == top.getSuit() && c.getRank() == top.getRank() + 1);
	}

	@Override
	public CardGroup getCardGroup(Card c) {
		CardGroup cg = new CardGroup();
		if (c == top()) cg.add(c);
		return cg;
	}
}
