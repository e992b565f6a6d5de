package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$9 extends PlayersImpl.LoadPlayersImpl {

    /**
     * Both trailing arguments are fixed, null and false; nothing comes from the caller.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzf((zznt.zzb) this, null, false);
    }

    protected SocialImpl$9() {}
}
