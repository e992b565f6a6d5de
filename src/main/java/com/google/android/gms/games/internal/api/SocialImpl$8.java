package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$8 extends PlayersImpl.LoadPlayersImpl {

    /**
     * Shares the LoadPlayersImpl base with $6 and $7 but calls zzs instead.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzs((zznt.zzb) this, null);
    }

    protected SocialImpl$8() {}
}
