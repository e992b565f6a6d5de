package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

class SocialImpl$5 extends SocialImpl.LoadSocialInvitesImpl {

    /**
     * The int argument is always 0; this class takes no caller-chosen value.
     */
    @Override
    protected void zza(GamesClientImpl client) throws RemoteException {
        client.zzc((zznt.zzb) this, 0);
    }
}
