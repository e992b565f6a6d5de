package com.pelnevel.sfl.progression;

/**
 * A goal the player works toward, held by an SFLGoalSlot. The app makes its goals from type
 * strings (SFLApp.getNewGoalFromTypeString); a goal may have to be followed by a game win before
 * it counts as complete.
 */
public abstract class SFLGoal {

	/** True once the goal's condition has been reached. */
	public abstract boolean isMet();

	/** True while a met goal still waits for the player to win the game it was met in. */
	public abstract boolean isAwaitingGameWin();
}
