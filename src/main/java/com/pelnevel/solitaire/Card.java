package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * One playing card: suit 1-4 (clubs, diamonds, hearts, spades) and rank 1-13. It is a View in the
 * board's AbsoluteLayout, placed by setLocation; its face comes from ImageManager.cardFront.
 */
public class Card extends View implements Animated {
	private static final int ANIM_MOVES = 8;

	private int suit;
	private int rank;
	private boolean showFront;
	private Bitmap back;
	private int x, y;
	private CardStack stack;
	private AnimationListener listener;
	// Copies shown by hints and the recycle dummy are never part of the game.
	private boolean hintCopy;

	public int hintNbrAnimMoves;
	public boolean useHintNbrAnimMoves;

	private boolean animating;
	private float animX, animY, stepX, stepY;
	private int destX, destY, movesLeft;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dest = new Rect();

	public Card(Context context, int suit, int rank, boolean hintCopy) {
		super(context);
		this.suit = suit;
		this.rank = rank;
		this.hintCopy = hintCopy;
	}

	public int getSuit() { return suit; }

	public int getRank() { return rank; }

	public boolean isRed() { return suit == 2 || suit == 3; }

	public void setBack(Bitmap b) {
		back = b;
		invalidate();
	}

	public void setShowFront(boolean front) {
		showFront = front;
		invalidate();
	}

	public boolean getShowFront() { return showFront; }

	public CardStack getStack() { return stack; }

	void setStack(CardStack s) { stack = s; }

	public int getW() { return ImageManager.getCardW(); }

	public int getH() { return ImageManager.getCardH(); }

	public int getCardX() { return x; }

	public int getCardY() { return y; }

	/**
	 * Places the card's top-left corner at (x, y) of its AbsoluteLayout parent.
	 */
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		setLayoutParams(new AbsoluteLayout.LayoutParams(getW(), getH(), x, y));
	}

	public void setAnimationListener(AnimationListener l) {
		listener = l;
	}

	/**
	 * Slides the card to (x, y) in ANIM_MOVES ticks of the AnimationManager (or hintNbrAnimMoves),
	 * then tells the listener. Without a running manager the card jumps there at once.
	 */
	public void animateToDest(int x, int y) {
		destX = x;
		destY = y;
		movesLeft = useHintNbrAnimMoves ? Math.max(1, hintNbrAnimMoves) : ANIM_MOVES;
		animX = this.x;
		animY = this.y;
		stepX = (destX - animX) / movesLeft;
		stepY = (destY - animY) / movesLeft;
		if (Solitaire.animationManager == null || (stepX == 0 && stepY == 0)) {
			finishAnimation();
		} else if (!animating) {
			animating = true;
			Solitaire.animationManager.add(this);
		}
	}

	public boolean isAnimating() { return animating; }

	public void performAnimation() {
		if (--movesLeft <= 0) {
			Solitaire.animationManager.remove(this);
			finishAnimation();
		} else {
			animX += stepX;
			animY += stepY;
			setLocation(Math.round(animX), Math.round(animY));
		}
	}

	public void stopAnimation() {
		if (animating) finishAnimation();
	}

	private void finishAnimation() {
		animating = false;
		setLocation(destX, destY);
		// Told after the manager's tick, so a listener may start new animations.
		final AnimationListener l = listener;
		if (l != null) {
			post(new Runnable() {
				public void run() {
					l.animationFinished(Card.this);
				}
			});
		}
	}

	/**
	 * The face bitmaps live in ImageManager.cardFront; a redraw picks up a new card face.
	 */
	public void updateCardImages() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap b = showFront ? ImageManager.cardFront[(suit - 1) * 13 + rank - 1] : back;
		if (b != null) {
			dest.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(b, null, dest, paint);
		}
	}

	public void outPut() {
		Log.v("TAO", "Card(suit:" + suit + ",rank:" + rank + ",front:" + showFront + ",hint:" + hintCopy + ")");
	}

	@Override
	public String toString() {
		return "" + "A23456789TJQK".charAt(rank - 1) + "CDHS".charAt(suit - 1);
	}
}
