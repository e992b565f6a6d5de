package com.pelnevel.solitaire;

/**
 * Something the AnimationManager ticks every 15 ms until it removes itself.
 */
public interface Animated {
	public void performAnimation();
	public void stopAnimation();
}
