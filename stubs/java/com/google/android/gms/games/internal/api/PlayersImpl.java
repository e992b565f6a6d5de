/*
 * Stand-in for the Play Games player calls (com.google.android.gms.games.internal.api), which no
 * registry serves. It holds the base of the unused player calls in SocialImpl.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.games.Games;

public final class PlayersImpl {

    private PlayersImpl() {}

    abstract static class LoadPlayersImpl extends Games.StatusImpl {
    }
}
