package com.pelnevel.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;

/**
 * Base of the winning animations, which move the 52 cards off the foundations. start() measures
 * the board; EndTask, run by the subclass when it ends or fails, runs the end action once the
 * cards are cleaned up (getStartDelay later).
 */
public abstract class WinningAnimation {
	protected Card[] cards;
	protected Foundation[] foundations;
	protected Handler handler = new Handler();
	protected boolean cleanupScheduled;
	protected boolean teleportToFoundation;
	protected float dispWidth, dispHeight, cardWidth, cardHeight;
	private Runnable endAction;
	private boolean ended;
	private ValueAnimator animator;

	protected Runnable EndTask = new Runnable() {
		public void run() {
			if (ended) return;
			ended = true;
			if (!cleanupScheduled) scheduleCleanup();
			if (endAction != null) handler.postDelayed(endAction, getStartDelay());
		}
	};

	public WinningAnimation(Card[] cards, Foundation[] foundations) {
		this.cards = cards;
		this.foundations = foundations;
	}

	public void setEndAction(Runnable action) {
		endAction = action;
	}

	public void start() {
		dispWidth = Solitaire.width;
		dispHeight = Solitaire.height;
		cardWidth = ImageManager.getCardW();
		cardHeight = ImageManager.getCardH();
		for (Card c : cards) c.bringToFront();
	}

	protected int getStartDelay() {
		return 0;
	}

	/**
	 * Puts the cards back where they lie on the board.
	 */
	protected void scheduleCleanup() {
		for (Card c : cards) c.animate().cancel();
	}

	/**
	 * Stops the animation early: it ends, with its cleanup and end action, as when it runs out.
	 */
	public void cancel() {
		if (animator != null) animator.cancel();
	}

	/**
	 * The cards are cleaned up when the animator ends or is cancelled.
	 */
	protected void addCleanupListener(ValueAnimator animator) {
		this.animator = animator;
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cleanupScheduled) scheduleCleanup();
			}
		});
	}
}
