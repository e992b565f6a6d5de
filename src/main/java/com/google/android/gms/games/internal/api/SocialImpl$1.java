package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$1 extends SocialImpl.SocialInviteUpdateImpl {

    /**
     * The cast throws ClassCastException unless this type implements zznt.zzb.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzo((zznt.zzb) this, null);
    }
}
