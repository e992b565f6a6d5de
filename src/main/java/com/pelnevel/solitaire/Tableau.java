package com.pelnevel.solitaire;

import android.content.Context;

import java.util.Stack;

/**
 * A tableau pile, built down in alternating colours; only a King fills it when empty. Face-down
 * cards overlap more tightly than face-up ones, and the fan shrinks to fit maxHeight.
 */
public class Tableau extends CardStack {
	private int maxHeight;

	public Tableau(Context context, ImageManager im, int index, Stack<Move> undos) {
		super(context, im.TABLEAUSPOT, im, index, undos);
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	@Override
	public boolean canAdd(CardGroup cg) {
		Card c = cg.getFirst();
		Card top = top();
		if (top == null) return c.getRank() == 13;
		return top.getShowFront() && top.isRed() != c.isRed() && top.getRank() == c.getRank() + 1;
	}

	private int downGap() { return h / 8; }

	private int upGap() {
		int up = h / 4;
		int downs = 0;
		for (Card c : cards) if (!c.getShowFront()) downs++;
		int ups = cards.size() - downs;
		// Squeeze the face-up fan when the pile would run past maxHeight.
		if (maxHeight > 0 && ups > 1 && y + downs * downGap() + (ups - 1) * up + h > maxHeight)
			up = Math.max(h / 10, (maxHeight - y - h - downs * downGap()) / (ups - 1));
		return up;
	}

	@Override
	protected int cardY(int i) {
		int cy = y, up = upGap();
		for (int k = 0; k < i; k++) cy += cards.get(k).getShowFront() ? up : downGap();
		return cy;
	}

	@Override
	public int newCardY() {
		return cards.isEmpty() ? y : cardY(cards.size() - 1) + (top().getShowFront() ? upGap() : downGap());
	}
}
