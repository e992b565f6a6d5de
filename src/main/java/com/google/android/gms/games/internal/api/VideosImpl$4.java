package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$4 extends Games.StatusImpl {

    /**
     * The result type is the plain Status of Games.StatusImpl, with no extra fields.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzl((zznt.zzb) this);
    }
}
