package com.pelnevel.solitaire;

import android.util.Log;

/**
 * <p>This object represents a card, used for saving a game and recreating the card.</p>
 */
public class SaveGameCard
{
	/**
	 * The suit value of this card.
	 */
	public int suit;
	/**
	 * The rank value of this card.
	 */
	public int rank;
	/**
	 * The index of the stack that this card is on.
	 */
	public int stackIndex;
	/**
	 * The index of this card in the deck.
	 */
	public int cardIndex;
	/**
	 * The index of this card within the stack that it is part of.
	 */
	public int cardIndexInStack;
	/**
	 * If the card was showing its front (1) or its back (0).
	 */
	public int showFront;
	
	/**
	 * Create a SaveGameCard containing all of the information for putting this card back in the same place when loading a saved game.
	 * @param _cardIndex The card index, see {@link #cardIndex}.
	 * @param _suit The suit of the card.
	 * @param _rank The rank of the card.
	 * @param _stackIndex The stack index, see {@link #stackIndex}.
	 * @param _cardIndexInStack The index of this card within the stack that it is part of, see {@link #cardIndexInStack}.
	 * @param _showFront If the card is showing its front or back.
	 */
	public SaveGameCard(int _cardIndex, int _suit, int _rank, int _stackIndex, int _cardIndexInStack, int _showFront)
	{
		suit = _suit;
		rank = _rank;
		
		stackIndex = _stackIndex;
		cardIndex = _cardIndex;
		
		cardIndexInStack = _cardIndexInStack;
		
		showFront = _showFront;
		
		// Checked after assignment. Any out-of-range field throws, so corrupt save data fails
		// loudly instead of placing a card wrongly. Valid: suit 1-4, rank 1-13, stackIndex 0-12,
		// cardIndex 0-51, cardIndexInStack 0-23, showFront 0 or 1.
		if (suit < 1 || suit > 4) throw new RuntimeException("invalid suit=" + suit);
		if (rank < 1 || rank > 13) throw new RuntimeException("invalid rank=" + rank);
		if (stackIndex < 0 || stackIndex > 12) throw new RuntimeException("invalid stackIndex=" + stackIndex);
		if (cardIndex < 0 || cardIndex > 51) throw new RuntimeException("invalid cardIndex=" + cardIndex);
		if (cardIndexInStack < 0 || cardIndexInStack > 23) throw new RuntimeException("invalid cardIndexInStack=" + cardIndexInStack);
		if (showFront < 0 || showFront > 1) throw new RuntimeException("invalid showFront=" + showFront);
	}
	
	@Override
	public String toString()
	{
		String str = "cardIndex=" + cardIndex + " suit=" + suit + " rank=" + rank + " stackIndex=" + stackIndex + " cardIndexInStack=" + cardIndexInStack + " showFront=" + showFront;
		// Every toString call also writes the string to the log at error level.
		Log.e("SaveGameCard", str);
		return str;
	}
}
