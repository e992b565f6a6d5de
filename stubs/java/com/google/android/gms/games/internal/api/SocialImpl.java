/*
 * Stand-in for the Play Games social calls (com.google.android.gms.games.internal.api), which no
 * registry serves. It holds the bases of the unused SocialImpl$1..$5 classes. No anonymous or local
 * class may sit directly in this class: javac would name it SocialImpl$1 and clash with those files.
 */
package com.google.android.gms.games.internal.api;

import com.google.android.gms.games.Games;

public final class SocialImpl {

    private SocialImpl() {}

    abstract static class SocialInviteUpdateImpl extends Games.StatusImpl {
    }

    abstract static class LoadSocialInvitesImpl extends Games.StatusImpl {
    }
}
