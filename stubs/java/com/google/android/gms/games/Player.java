/*
 * Stand-in for the Play Games player type (com.google.android.gms.games.Player), a sign-in service
 * that no registry serves: only the name that the game shows.
 */
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
