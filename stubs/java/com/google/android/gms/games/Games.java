/*
 * Stand-in for the Play Games entry class (com.google.android.gms.games), which no registry serves.
 * It holds the base classes of the games calls used by the unused games/internal/api classes.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.internal.zznt;

public final class Games {

    private Games() {}

    /**
     * One games call: zza sends it through the client, passing itself as the callback, and zzc
     * turns the Status that comes back into the call's result. No remote client exists here, so
     * the GoogleApiClient is not kept.
     */
    public static abstract class BaseGamesApiMethodImpl implements zznt.zzb {

        protected BaseGamesApiMethodImpl(GoogleApiClient client) {}

        protected abstract void zza(GamesClientImpl client) throws RemoteException;

        public abstract Result zzc(Status status);
    }

    /** A call whose result is the bare Status. */
    public static abstract class StatusImpl extends BaseGamesApiMethodImpl {

        protected StatusImpl() {
            super(null);
        }

        @Override
        public Result zzc(Status status) {
            return status;
        }
    }
}
