package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$3 extends SocialImpl.SocialInviteUpdateImpl {

    /**
     * Same shape as SocialImpl$1 and $2, but the client method is zzr.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzr((zznt.zzb) this, null);
    }
}
