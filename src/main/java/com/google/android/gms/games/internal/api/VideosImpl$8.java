package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$8 extends Games.StatusImpl {

    /**
     * The boolean passed to zzg is always false; callers cannot choose it.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzg((zznt.zzb) this, false);
    }
}
