/*
 * Stand-in for the Play Games achievement type (com.google.android.gms.games.achievement), which no
 * registry serves. The Play Games stand-in answers achievement loads with objects of this type.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {

    int STATE_UNLOCKED = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    /** TYPE_INCREMENTAL for an achievement counted in steps. */
    int getType();

    /** STATE_UNLOCKED once the achievement is earned. */
    int getState();

    /** Steps done so far, for an incremental achievement. */
    int getCurrentSteps();

    /** Steps needed to unlock an incremental achievement. */
    int getTotalSteps();
}
