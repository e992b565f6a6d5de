package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class VideosImpl$5 extends VideosImpl.CaptureAvailableImpl {

    final VideosImpl videos;
    /**
     * Fixed at construction, so zza always sends zzb the mode given to the constructor, never a
     * later value.
     */
    final int mode;

    VideosImpl$5(VideosImpl videos, GoogleApiClient client, int mode) {
        super(client);
        this.videos = videos;
        this.mode = mode;
    }

    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzb((zznt.zzb) this, this.mode);
    }
}
