package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$6 extends Games.StatusImpl {

    /**
     * No argument besides the callback; Status is the only result.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzm((zznt.zzb) this);
    }
}
