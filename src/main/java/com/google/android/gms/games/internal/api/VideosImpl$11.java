package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$11 extends VideosImpl.CaptureStreamingMetadataImpl {

    /**
     * Adds nothing beyond the call; result building lives in CaptureStreamingMetadataImpl.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzj((zznt.zzb) this);
    }
}
