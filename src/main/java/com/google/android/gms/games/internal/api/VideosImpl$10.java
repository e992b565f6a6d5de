package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$10 extends VideosImpl.CaptureStopImpl {

    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        // This is the single-argument zzo overload, unlike the two-argument call in SocialImpl$1.
        client.zzo((zznt.zzb) this);
    }
}
