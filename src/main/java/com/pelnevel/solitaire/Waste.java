/*
 * Holds the face-up cards of a waste pile and lays them out so only the top three fan out
 * horizontally, one spread apart, while older cards stack at the pile's origin. Adds push Move
 * entries on the shared undo stack, then either place cards at once through repaint or slide them
 * through animateRepaint. getHintDestX reports where the next card lands, and only the top card
 * can be picked up.
 */
package com.pelnevel.solitaire;

import android.content.Context;

import java.util.Stack;

public class Waste extends CardStack {

    private int spread;
    
    public Waste(Context context, ImageManager im, int index, Stack<Move> undos) {
        super(context, 0, im, index, undos);
        // Spread is 40% of w in integer math, so w of 71 gives 2840 / 100 = 28.
        spread = w * 40 / 100;
    }
    
    public int getSpread() {
        return this.spread;
    }

    @Override
    public void add(Card c) {
        super.add(c);
        c.setShowFront(true);
        c.bringToFront();
        repaint();
    }
    
    @Override
    public boolean add(CardGroup cg, boolean animate) {
        if(cg == null || cg.getFirst() == null || cg.getFirst().getStack() == null) {
            return false;
        }
        
        undos.push(new Move(cg.getFirst().getStack().getIndex(), getIndex(), cg.size()));
        
        for(Card c : cg.getCards()) {
            super.add(c);
            c.setShowFront(true);
            c.bringToFront();
        }

        if(animate) {
            animateRepaint();
        }
        return true;
    }

    @Override
    public void animateAdd(Card c, boolean undo) {
        // Built before super.add, so it records the stack the card belonged to when this call
        // began.
        Move move = new Move(c.getStack().getIndex(), getIndex(), 1);
        if(undo) {
            undos.push(move);
        }
        super.add(c);
        c.setShowFront(true);
        c.bringToFront();
        animateRepaint();
    }
    
    @Override
    public void remove(Card c) {
        cards.remove(c);
        
        animateRepaint();
    }

    @Override
    public void repaint() {
        int locx = this.x;
        int count = 0;
        for(Card c : cards) {
            c.setLocation(locx, this.y);
            c.bringToFront();
            // Only after each of the last three cards does x advance, so five cards sit at x, x,
            // x, x+spread and x+2*spread.
            count++;
            // Only the top cards are spread out
            if(count > size() - 3) {
                locx += spread;
            }
        }
    }
    
    private void animateRepaint() {
        int locx = this.x;
        int count = 0;
        for(Card c : cards) {
            c.animateToDest(locx, this.y);
            count++;
            if(count > size() - 3) {
                locx += spread;
            }
        }
    }
    
    public int getHintDestX() {
        // Matches where an added card would be drawn: empty gives x, one card gives x+spread, two
        // or more give x+2*spread.
        return this.x + spread * Math.min(cards.size(), 2);
    }

    @Override
    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
        repaint();
    }
    
    @Override
    public CardGroup getCardGroup(Card c) {
        CardGroup cg = new CardGroup();
        // The passed card is ignored; the group always holds only the top card.
        cg.add(cards.get(size() - 1));
        return cg;
    }
}
