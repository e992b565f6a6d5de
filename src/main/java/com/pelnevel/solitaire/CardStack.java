package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A pile of cards on the board, drawn as its spot image (ImageManager spot ids; 0 for none).
 * Its index is the pile number of moves and saved games: 0-6 tableau, 7-10 foundations, 11 waste,
 * 12 stock. Subclasses give the rules (canAdd) and how the cards are spread (repaint).
 */
public class CardStack extends View {
	protected int w, h, x, y;
	protected ArrayList<Card> cards = new ArrayList<Card>();
	protected Stack<Move> undos;
	protected ImageManager imageManager;
	private int index;
	private int spotId;
	private final Rect dest = new Rect();

	public CardStack(Context context, int spotId, ImageManager im, int index, Stack<Move> undos) {
		super(context);
		this.spotId = spotId;
		this.imageManager = im;
		this.index = index;
		this.undos = undos;
		w = ImageManager.getCardW();
		h = ImageManager.getCardH();
	}

	public int getIndex() { return index; }

	public int size() { return cards.size(); }

	public Card get(int i) { return cards.get(i); }

	public Card top() { return cards.isEmpty() ? null : cards.get(cards.size() - 1); }

	public int getStackX() { return x; }

	public int getStackY() { return y; }

	public int getW() { return w; }

	/**
	 * The y where the next card added would land.
	 */
	public int newCardY() { return y; }

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		repaint();
	}

	/**
	 * Takes the card from the pile that holds it. The caller places it (repaint or animateCards).
	 */
	public void add(Card c) {
		CardStack from = c.getStack();
		if (from != null && from != this) from.remove(c);
		cards.add(c);
		c.setStack(this);
		c.bringToFront();
	}

	/**
	 * Adds the group if the pile's rules take it, and pushes the move for undo.
	 */
	public boolean add(CardGroup cg, boolean animate) {
		if (cg == null || cg.size() == 0 || !canAdd(cg)) return false;
		if (undos != null && cg.getFirst().getStack() != null)
			undos.push(new Move(cg.getFirst().getStack().getIndex(), getIndex(), cg.size()));
		for (Card c : cg.getCards()) add(c);
		if (animate) animateCards(); else repaint();
		return true;
	}

	public void animateAdd(Card c, boolean undo) {
		if (undo && undos != null && c.getStack() != null) undos.push(new Move(c.getStack().getIndex(), getIndex(), 1));
		add(c);
		animateCards();
	}

	public boolean canAdd(CardGroup cg) { return true; }

	public void remove(Card c) {
		cards.remove(c);
	}

	/**
	 * The group a touch on c picks up: c and every card above it, if c shows its face.
	 */
	public CardGroup getCardGroup(Card c) {
		CardGroup cg = new CardGroup();
		int i = cards.indexOf(c);
		if (i >= 0 && c.getShowFront()) {
			for (; i < cards.size(); i++) cg.add(cards.get(i));
		}
		return cg;
	}

	/**
	 * Where card i of this pile lies.
	 */
	protected int cardY(int i) { return y; }

	public void repaint() {
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).setLocation(x, cardY(i));
			cards.get(i).bringToFront();
		}
	}

	/**
	 * Slides every card from where it is to where repaint() puts it.
	 */
	public void animateCards() {
		int[] from = new int[cards.size() * 2];
		for (int i = 0; i < cards.size(); i++) {
			from[2 * i] = cards.get(i).getCardX();
			from[2 * i + 1] = cards.get(i).getCardY();
		}
		repaint();
		for (int i = 0; i < cards.size(); i++) {
			Card c = cards.get(i);
			int toX = c.getCardX(), toY = c.getCardY();
			c.setLocation(from[2 * i], from[2 * i + 1]);
			c.animateToDest(toX, toY);
		}
	}

	protected Bitmap getSpot() {
		return imageManager.getSpot(spotId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap spot = getSpot();
		if (spot != null) {
			dest.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(spot, null, dest, null);
		}
	}
}
