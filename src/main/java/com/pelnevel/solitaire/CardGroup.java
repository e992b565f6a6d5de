package com.pelnevel.solitaire;

import java.util.ArrayList;

/**
 * The cards picked up together, bottom card first.
 */
public class CardGroup {
	public ArrayList<Card> cards = new ArrayList<Card>();

	public void add(Card c) {
		cards.add(c);
	}

	public int size() {
		return cards.size();
	}

	public Card getFirst() {
		return cards.isEmpty() ? null : cards.get(0);
	}

	public ArrayList<Card> getCards() {
		return cards;
	}
}
