package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$3 extends VideosImpl.CaptureStreamingAvailabilityImpl {

    /**
     * RemoteException from zzi propagates; the base class supplies the result wrapping.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzi((zznt.zzb) this);
    }
}
