package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$4 extends SocialImpl.SocialInviteUpdateImpl {

    /**
     * Differs from SocialImpl$3 only in calling zzq instead of zzr.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzq((zznt.zzb) this, null);
    }
}
