package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$9 extends Games.StatusImpl {

    /**
     * Both trailing arguments to zza are always null in this call.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zza((zznt.zzb) this, null, null);
    }
}
