package com.pelnevel.sfl.progression;

import com.pelnevel.sfl.common.SFLStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the goal slots and the number of goals completed since install. Goals come from the app
 * (SFLApp.getNewGoalFromTypeString); an app that supplies none has no slots.
 */
public class SFLGoalManager {

	private static final String GOALS_COMPLETED_ALL_TIME_KEY = "GoalsCompletedAllTime";

	private static SFLGoalManager self;

	private final List<SFLGoalSlot> goalSlots = new ArrayList<SFLGoalSlot>();

	public static synchronized SFLGoalManager instance() {
		if (self == null) {
			self = new SFLGoalManager();
		}
		return self;
	}

	private SFLGoalManager() {
	}

	public int getNumGoalsCompletedAllTime() {
		return SFLStorageManager.instance().getInt(GOALS_COMPLETED_ALL_TIME_KEY, 0);
	}

	public List<SFLGoalSlot> getGoalSlots() {
		return goalSlots;
	}

	public int getNumGoalSlots() {
		return goalSlots.size();
	}
}
