package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$12 extends VideosImpl.CaptureStreamingUrlImpl {

    /**
     * Results made by the base zzbc carry a null URL, so check the status.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzk((zznt.zzb) this);
    }
}
