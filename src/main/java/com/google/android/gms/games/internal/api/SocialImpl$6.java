package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$6 extends PlayersImpl.LoadPlayersImpl {

    /**
     * Matches SocialImpl$7 except that the first boolean passed to zze is false.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zze((zznt.zzb) this, 0, false, false);
    }

    protected SocialImpl$6() {}
}
