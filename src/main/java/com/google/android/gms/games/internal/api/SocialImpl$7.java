package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$7 extends PlayersImpl.LoadPlayersImpl {

    /**
     * Matches SocialImpl$6 except that the first boolean passed to zze is true.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zze((zznt.zzb) this, 0, true, false);
    }

    protected SocialImpl$7() {}
}
