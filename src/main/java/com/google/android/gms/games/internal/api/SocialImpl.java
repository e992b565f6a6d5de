/*
 * The Play Games social calls (com.google.android.gms.games.internal.api). They are unused. Their two
 * base classes, SocialInviteUpdateImpl and LoadSocialInvitesImpl, are stand-ins for the library's,
 * which no registry serves.
 */
package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;

public final class SocialImpl {

    private SocialImpl() {}

    abstract static class SocialInviteUpdateImpl extends Games.StatusImpl {
    }

    abstract static class LoadSocialInvitesImpl extends Games.StatusImpl {
    }

    static class ZzoCall extends SocialInviteUpdateImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzo(this, null);
        }
    }

    static class ZzpCall extends SocialInviteUpdateImpl {

        /**
         * RemoteException from zzp reaches the caller unhandled; nothing here retries.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzp(this, null);
        }
    }

    static class ZzrCall extends SocialInviteUpdateImpl {

        /**
         * Same shape as ZzoCall and ZzpCall, but the client method is zzr.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzr(this, null);
        }
    }

    static class ZzqCall extends SocialInviteUpdateImpl {

        /**
         * Differs from ZzrCall only in calling zzq instead of zzr.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzq(this, null);
        }
    }

    static class ZzcCall extends LoadSocialInvitesImpl {

        /**
         * The int argument is always 0; this class takes no caller-chosen value.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzc(this, 0);
        }
    }

    static class ZzeCall extends PlayersImpl.LoadPlayersImpl {

        /**
         * Matches ZzeFirstFlagCall except that the first boolean passed to zze is false.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zze(this, 0, false, false);
        }

        protected ZzeCall() {}
    }

    static class ZzeFirstFlagCall extends PlayersImpl.LoadPlayersImpl {

        /**
         * Matches ZzeCall except that the first boolean passed to zze is true.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zze(this, 0, true, false);
        }

        protected ZzeFirstFlagCall() {}
    }

    static class ZzsCall extends PlayersImpl.LoadPlayersImpl {

        /**
         * Shares the LoadPlayersImpl base with ZzeCall and ZzeFirstFlagCall but calls zzs instead.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzs(this, null);
        }

        protected ZzsCall() {}
    }

    static class ZzfCall extends PlayersImpl.LoadPlayersImpl {

        /**
         * Both trailing arguments are fixed, null and false; nothing comes from the caller.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzf(this, null, false);
        }

        protected ZzfCall() {}
    }
}
