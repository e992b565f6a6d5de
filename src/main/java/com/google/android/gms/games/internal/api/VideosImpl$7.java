package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$7 extends VideosImpl.ListVideosImpl {

    /**
     * Uses the argument-free zzn, unlike VideosImpl$14, which calls zzc.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzn((zznt.zzb) this);
    }
}
