package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$2 extends SocialImpl.SocialInviteUpdateImpl {

    /**
     * RemoteException from zzp reaches the caller unhandled; nothing here retries.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzp((zznt.zzb) this, null);
    }
}
