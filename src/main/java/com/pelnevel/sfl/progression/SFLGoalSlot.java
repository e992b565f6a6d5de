package com.pelnevel.sfl.progression;

/**
 * One place on the goals list, holding the goal the player is working on.
 */
public class SFLGoalSlot {

	public static enum State {
		NO_GOAL,
		GOAL_IN_PROGRESS,
		GOAL_COMPLETE_PENDING_GAME_WIN,
		GOAL_COMPLETE
	}

	private final SFLGoal currentGoal;

	public SFLGoalSlot(SFLGoal goal) {
		currentGoal = goal;
	}

	public State getCurrentGoalState() {
		if (currentGoal == null)
			return State.NO_GOAL;
		if (!currentGoal.isMet())
			return State.GOAL_IN_PROGRESS;
		return currentGoal.isAwaitingGameWin() ? State.GOAL_COMPLETE_PENDING_GAME_WIN : State.GOAL_COMPLETE;
	}

	/** A goal met in a game not yet won does not count. */
	public boolean isCompletedAnyGoal() {
		return getCurrentGoalState() == State.GOAL_COMPLETE;
	}
}
