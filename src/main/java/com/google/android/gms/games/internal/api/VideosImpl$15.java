package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$15 extends Games.StatusImpl {

    /**
     * Result is a plain Status; this zzc overload ends in boolean, not int.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzc((zznt.zzb) this, null, false);
    }
}
