/*
 * A View that shows a move hint. It copies the cards of a CardGroup into new Card views on the
 * parent, can animate those copies from the source stack to the destination stack, and draws a
 * glow drawable around them. An empty group stands for recycling the waste: one invisible dummy
 * card is placed at the destination, and only the glow pulses. The glow pulse runs through an
 * AnimatorSet on Honeycomb and newer, or otherwise through Solitaire.animationManager calling
 * performAnimation each frame. remove detaches the copies and stops both kinds of animation.
 */
package com.pelnevel.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;

public class HintMove extends View implements Animated, AnimationListener
{
   /**
    * Copies of the hinted cards in group order. onDraw spans the glow from the first copy to the
    * last.
    */
   public Card[] cards;
   CardStack sourceStack = null, destStack = null;
   private boolean newAnimationsSupported;
   AnimationListener animation_listener;
   private AnimatorSet animSet;
   Drawable hintGlow;
   int oldX, oldY;
   /**
    * One glow cycle is 200 ms fade in, 800 ms hold and 200 ms fade out, which adds up to 1200 ms.
    * Repeating runs stop after 8 cycles, at most 9600 ms.
    */
   private static final int AUTO_HINT_MAX_REPEATS = 8;
   private static final int AUTO_HINT_CYCLE_TIME = 1200;
   private static final int AUTO_HINT_FADE_TIME = 200;
   private static final int AUTO_HINT_GLOW_TIME = 800;
   private int numRepeats;
   /**
    * nanoTime when the frame-driven glow started, read by performAnimation.
    */
   private long glowOnlyStartTime;
   private boolean glowOnlyRepeat;
   private boolean glowOnlyAnimating;
   ViewGroup parentGroup;
   int size;
   public boolean isRecycleHint;
   /**
    * Lets the anonymous animator listener call animationFinished on this view.
    */
   private HintMove self;
   
   /**
    * The glow spans from the first copy's top-left to the bottom of the last copy, widened by the
    * drawable's padding. For example, a copy at (100,200) of size 80x120, a last copy at y 260 and
    * padding 10 give bounds (90,190,190,390). Invalidating during draw keeps the glow following
    * the copies as they move.
    */
   @Override
   protected void onDraw(Canvas c)
   {
      super.onDraw(c);
      
      int x = cards[0].getCardX();
      int y = cards[0].getCardY();
      int w = cards[0].getW();
      int h = cards[0].getH();
      int by = cards[size - 1].getCardY();
      Rect r = new Rect();
      hintGlow.getPadding(r);
      hintGlow.setBounds(x - r.left, y - r.top, x + w + r.right, by + h + r.bottom);
      hintGlow.draw(c);
      
      Rect bounds = hintGlow.getBounds();
      bounds.inset(-r.left, -r.top);
      invalidate(bounds);
      oldX = x;
      oldY = y;
   }
   
   public HintMove(CardGroup cg, CardStack source, CardStack dest, ImageManager cardFaces, Context pContext, ViewGroup pParent)
   {
      super(pContext);
      
      self = this;
      newAnimationsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
      glowOnlyAnimating = false;
      // An empty group means the hint is to recycle the waste. The dummy card at the destination
      // gives the arrays one element and gives the glow a position.
      if (cg.size() == 0)  //waste pile
      {
         Card c = new Card(pContext, 1, 1, true);  //dummy card
         c.setLocation(dest.x, dest.y);
         cg.add(c);
         isRecycleHint = true;
      }
      else
      {
         isRecycleHint = false;
      }
      
      parentGroup = pParent;
      size = cg.size();
      cards = new Card[size];   
      for (int i = 0; i < cg.cards.size(); i++)
      {
         Card c = cg.cards.get(i);
         cards[i] = new Card(pContext, c.getSuit(), c.getRank(), true);
         cards[i].setBack(cardFaces.getCardBack());
         cards[i].hintNbrAnimMoves = 20;
         cards[i].useHintNbrAnimMoves = true;
         // Each copy goes on the parent above the real cards. Its real position is set by
         // setLocation on the next lines.
         pParent.addView(cards[i], new AbsoluteLayout.LayoutParams(0, 0, 43, 64));
         cards[i].setShowFront(c.getShowFront());
         cards[i].setLocation(c.getCardX(), c.getCardY());
         cards[i].bringToFront();
         if (isRecycleHint) 
         {
            cards[i].setVisibility(View.INVISIBLE);
         }
      }

      // The larger glow drawable is used once cards are 104 px wide or more.
      if (ImageManager.getCardW() < 104)
      {
         hintGlow = pContext.getResources().getDrawable(R.drawable.hintglow);
      }
      else
      {
         hintGlow = pContext.getResources().getDrawable(R.drawable.hintglowlarge);
      }
      sourceStack = source;
      destStack = dest;
      oldX = oldY = -1;
   }
   
   /**
    * Moves copy i onto source card size()-size+i, so the copies sit on the stack's top cards. For
    * example, 3 copies on a 7-card stack map to indices 4, 5 and 6. Indices outside the stack are
    * skipped.
    */
   public void redrawCards(ImageManager cardFaces)
   {
      for (int i = 0; i < size; i++)
      {
         if (sourceStack.size() - size + i >= 0 && sourceStack.size() - size + i < sourceStack.size())
         {
            cards[i].setLocation(sourceStack.get(sourceStack.size() - size + i).getCardX(), 
               sourceStack.get(sourceStack.size() - size + i).getCardY());

         }
      }
   }
   
   public void animateHint()
   {
      if (isRecycleHint)
      {
         //if it's hinting recycling the waste, then just do the glow
         animateGlowOnly(false);
      }
      else if (sourceStack != destStack && size > 0)
      {
         int baseY = cards[0].getCardY();
         int newY = destStack.newCardY();
         int x = destStack.getStackX(), destY, speed = 30;
         if (destStack.getClass().equals(Waste.class))
         {
            x = ((Waste)destStack).getHintDestX();
            speed = 25;
         }
         else
         {
            // hintNbrAnimMoves is normally 30, or 25 toward the waste. When the horizontal
            // distance is at least two stack widths, it becomes 4 times that ratio, but never
            // below 30. For example, a ratio of 10 gives 40, and a ratio of 5 gives 20, which is
            // raised to 30.
            int diff = Math.abs(cards[0].getCardX() - x);
            float ratio = diff / destStack.getW();
            if (ratio >= 2)
            {
               speed = (int)(4 * ratio);
            }
            if (speed < 30) speed = 30;
         }
         
         for (int i = 0; i < size; i++)
         {
            // Each copy keeps its vertical offset from the first copy, measured from the
            // destination's next-card y.
            destY = newY + (cards[i].getCardY() - baseY);
            cards[i].setAnimationListener(this);
            cards[i].hintNbrAnimMoves = speed;
            cards[i].useHintNbrAnimMoves = true;
            cards[i].bringToFront();
            cards[i].animateToDest(x, destY);
         }
         hintGlow.setAlpha(255);
         
         // Adding this view makes onDraw start drawing the glow over the moving copies.
         parentGroup.addView(this);
      }
   }
   
   public void animateGlowOnly(boolean pRepeat)
   {
      if ((sourceStack != destStack || isRecycleHint) && size > 0 && hintGlow != null)
      {
         glowOnlyRepeat = pRepeat;
         numRepeats = 0;
         if (newAnimationsSupported)
         {
            // The three animators play in sequence: fade in, hold at full alpha, fade out. That
            // makes the 1200 ms cycle on the view's own alpha.
            ObjectAnimator nop = ObjectAnimator.ofFloat(this, "alpha", 1f);
            ObjectAnimator end = ObjectAnimator.ofFloat(this, "alpha", 0f);
            ObjectAnimator start = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            nop.setDuration(AUTO_HINT_GLOW_TIME);
            end.setDuration(AUTO_HINT_FADE_TIME);
            start.setDuration(AUTO_HINT_FADE_TIME);
            animSet = new AnimatorSet();
            animSet.playSequentially(start, nop, end);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.addListener(new AnimatorListenerAdapter() 
            {
               @Override
               public void onAnimationEnd(Animator animator) 
               {
                  // A repeating glow restarts until 8 runs have played, unless the game is paused
                  // or remove has cleared animSet. A one-shot glow reports completion instead, and
                  // a repeating one never does.
                  if (glowOnlyRepeat && ++numRepeats < AUTO_HINT_MAX_REPEATS && !Solitaire.isPaused() && animSet != null)
                  {
                     animSet.start();
                  }
                  else if (!glowOnlyRepeat)
                  {
                     self.animationFinished(self.cards[0]);
                  }
               }
            });
            animSet.start();
         }
         else
         {
            // On older systems the manager drives performAnimation each frame, and the glow starts
            // at alpha 0.
            Solitaire.animationManager.add(this);
            glowOnlyAnimating = true;
            glowOnlyStartTime = System.nanoTime();
            hintGlow.setAlpha(0);
         }
         
         parentGroup.addView(this);
      }
   }
   
   public void remove(ViewGroup parentGroup)
   {
      parentGroup.removeView(this);
      for (int i = 0; i < size; i++)
      {
         parentGroup.removeView(cards[i]);
      }
      if (animSet != null) 
      {
         //Cancel all animations
         // animSet is cleared first, so the end listener doesn't restart the glow.
         AnimatorSet cancelledSet = animSet;
         animSet = null;
         cancelledSet.cancel();
      }
      if (glowOnlyAnimating) 
      {
         glowOnlyAnimating = false;
         Solitaire.animationManager.remove(this);
      }
   }
   
   public int size()
   {
      return size;
   }
   
   public void setAnimationListener(AnimationListener a)
   {
      animation_listener = a;
   }
   
   /**
    * Unless this is a recycle hint, whose glow already faded within its own sequence, the view
    * fades out over 200 ms on newer systems. Only the first call after setAnimationListener
    * reaches the listener, because the listener is cleared afterward.
    */
   public void animationFinished(Card c)
   {
      if (newAnimationsSupported && hintGlow != null)
      {
         if (!isRecycleHint)
         {
            ObjectAnimator end = ObjectAnimator.ofFloat(this, "alpha", 0f);
            end.setDuration(AUTO_HINT_FADE_TIME);
            end.start();
         }
         if (Solitaire.mwview != null) Solitaire.mwview.fadeOutHintText();
      }
      if (animation_listener != null)
      {
         animation_listener.animationFinished(c);
      }
      animation_listener = null;
   }


   /**
    * Frame step for older systems. A one-shot glow runs a single 1200 ms cycle, while a repeating
    * glow runs until 9600 ms. Within a cycle, 100 ms gives alpha 127, 600 ms gives 255, and 1100
    * ms gives 127 again. After that the glow stops at alpha 0, and a one-shot glow reports
    * completion.
    */
   public void performAnimation()
   {
      int millisElapsed = getMillisElapsed(glowOnlyStartTime);
      int alpha;
      if ((glowOnlyRepeat || millisElapsed <= AUTO_HINT_CYCLE_TIME) && millisElapsed <= AUTO_HINT_CYCLE_TIME * AUTO_HINT_MAX_REPEATS)
      {
         int ts = millisElapsed % AUTO_HINT_CYCLE_TIME;
         if (ts < AUTO_HINT_FADE_TIME)
         {
            //scale up
            float percent = (float)ts / AUTO_HINT_FADE_TIME;
            alpha = (int)(255 * percent);
         }
         else if (ts < AUTO_HINT_FADE_TIME + AUTO_HINT_GLOW_TIME)
         {
            //steady
            alpha = 255;
         }
         else
         {
            //scale down
            float percent = (float)(ts - AUTO_HINT_FADE_TIME - AUTO_HINT_GLOW_TIME) / AUTO_HINT_FADE_TIME;
            alpha = (int)(255 - 255 * percent);
         }
      }
      else
      {
         stopAnimation();
         if (!glowOnlyRepeat)
         {
            animationFinished(cards[0]);
         }
         alpha = 0;
      }
      hintGlow.setAlpha(alpha);
      invalidate();
   }


   /**
    * Only unregisters the frame-driven glow. An AnimatorSet is cancelled only by remove.
    */
   public void stopAnimation()
   {
      if (glowOnlyAnimating)
      {
         glowOnlyAnimating = false;
         Solitaire.animationManager.remove(this);
      }
   }

   /**
    * Nanoseconds since the start time, converted to milliseconds and cast to int.
    */
   private static int getMillisElapsed(long pStartTime)
   {
      return (int)((System.nanoTime() - pStartTime) / 1000000);
   }

}
