package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$14 extends VideosImpl.ListVideosImpl {

    /**
     * Picks the zzc overload ending in int; VideosImpl$15 uses the one ending in boolean.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzc((zznt.zzb) this, null, 0);
    }
}
