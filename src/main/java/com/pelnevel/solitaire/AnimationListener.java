package com.pelnevel.solitaire;

/**
 * Told when a card has reached the destination given to Card.animateToDest.
 */
public interface AnimationListener {
	public void animationFinished(Card c);
}
