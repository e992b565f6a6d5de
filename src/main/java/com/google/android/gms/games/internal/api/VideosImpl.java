/*
 * Defines the request objects behind the video-capture API as nested classes of VideosImpl, which
 * itself declares nothing else. Abstract bases extend Games.BaseGamesApiMethodImpl, and each
 * overrides zzc(Status) to turn a Status into one typed Videos result whose only real data is that
 * status. Its other accessors return null or false. Concrete call classes add zza, which passes
 * the request object itself to one GamesClientImpl method, sometimes with fixed extra arguments.
 * The result object comes from the base's builder and the transport step from the subclass.
 * ZzbCall is the only call class that holds state of its own.
 */
package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

public final class VideosImpl implements Videos {

    /**
     * Unlike most bases here, it takes a GoogleApiClient and forwards it to super. It is the base
     * whose constructor ZzbCall reaches with a real client.
     */
    abstract static class CaptureAvailableImpl extends Games.BaseGamesApiMethodImpl {

        CaptureAvailableImpl(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * The anonymous result captures the given status and hard-codes isAvailable to false.
         * Whatever status code arrives, a caller reading this result sees capture as unavailable
         * and must inspect getStatus for the outcome.
         */
        public Videos.CaptureAvailableResult zzaW(final Status status) {
            return new Videos.CaptureAvailableResult() {

                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public boolean isAvailable() {
                    return false;
                }
            };
        }

        /**
         * Narrows the base's generic Result hook to the typed builder above, so the object built
         * is always a CaptureAvailableResult.
         */
        @Override
        public Result zzc(Status status) {
            return this.zzaW(status);
        }
    }

    /**
     * Both the class and its constructor are private, so only code nested in VideosImpl can
     * subclass or build it.
     */
    private static abstract class CaptureCapabilitiesImpl extends Games.BaseGamesApiMethodImpl {

        private CaptureCapabilitiesImpl(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * getCapabilities is fixed at null, so callers must null-check before reading capabilities
         * off this result.
         */
        public Videos.CaptureCapabilitiesResult zzaX(final Status status) {
            return new Videos.CaptureCapabilitiesResult() {
                @Override
                public VideoCapabilities getCapabilities() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzaX(status);
        }
    }

    /**
     * Its constructor is private as well, matching CaptureCapabilitiesImpl.
     */
    private static abstract class CaptureStateImpl extends Games.BaseGamesApiMethodImpl {

        private CaptureStateImpl(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * getCaptureState always returns null here, and only the status carries information.
         */
        public Videos.CaptureStateResult zzaY(final Status status) {
            return new Videos.CaptureStateResult() {
                @Override
                public CaptureState getCaptureState() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzaY(status);
        }
    }

    /**
     * The result carries nothing but the status. The protected no-arg constructor below hands
     * super a null client, so subclasses such as ZzoCall need no constructor of their own.
     */
    abstract static class CaptureStopImpl extends Games.BaseGamesApiMethodImpl {

        public Videos.CaptureStoppedResult zzaZ(final Status status) {
            return new Videos.CaptureStoppedResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzaZ(status);
        }

        /**
         * Java inserts a call to this constructor from ZzoCall's implicit default constructor.
         */
        protected CaptureStopImpl() {
            super(null);
        }
    }

    abstract static class CaptureStreamingAvailabilityImpl extends
            Games.BaseGamesApiMethodImpl {

        /**
         * The availability result exposes only getStatus, with no flag of its own.
         */
        public Videos.CaptureStreamingAvailabilityResult zzba(final Status status) {
            return new Videos.CaptureStreamingAvailabilityResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzba(status);
        }

        protected CaptureStreamingAvailabilityImpl() {
            super(null);
        }
    }

    abstract static class CaptureStreamingMetadataImpl extends
            Games.BaseGamesApiMethodImpl {

        public Videos.CaptureStreamingMetadataResult zzbb(final Status status) {
            return new Videos.CaptureStreamingMetadataResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzbb(status);
        }

        protected CaptureStreamingMetadataImpl() {
            super(null);
        }
    }

    abstract static class CaptureStreamingUrlImpl extends
            Games.BaseGamesApiMethodImpl {

        /**
         * getUrl is fixed at null, so a URL is never delivered through this object.
         */
        public Videos.CaptureStreamingUrlResult zzbc(final Status status) {
            return new Videos.CaptureStreamingUrlResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public String getUrl() {
                    return null;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzbc(status);
        }

        protected CaptureStreamingUrlImpl() {
            super(null);
        }
    }

    /**
     * It builds the same ListVideosResult shape as ListVideosImpl below, through a differently
     * named builder, zzaN.
     */
    abstract static class ListImpl extends Games.BaseGamesApiMethodImpl {

        public Videos.ListVideosResult zzaN(final Status status) {
            return new Videos.ListVideosResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzaN(status);
        }

        protected ListImpl() {
            super(null);
        }
    }

    /**
     * It is the base shared by ZznCall and ZzcValueCall, so both yield a ListVideosResult.
     */
    abstract static class ListVideosImpl extends Games.BaseGamesApiMethodImpl {

        public Videos.ListVideosResult zzbd(final Status status) {
            return new Videos.ListVideosResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public Result zzc(Status status) {
            return this.zzbd(status);
        }

        protected ListVideosImpl() {
            super(null);
        }
    }

    static class ZziCall extends CaptureStreamingAvailabilityImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // The request passes itself as the only argument.
            client.zzi(this);
        }
    }

    /**
     * ZzlCall, ZzmCall, ZzgCall, ZzaCall and ZzcFlagCall extend Games.StatusImpl rather than a
     * Videos base, so their result type comes from that class instead of a builder in this file.
     */
    static class ZzlCall extends Games.StatusImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzl(this);
        }
    }

    static class ZzbCall extends CaptureAvailableImpl {

        /**
         * It is stored at construction but never read by zza in this class.
         */
        final VideosImpl videos;
        /**
         * It is final and forwarded unchanged to zzb, so each call object is bound to the mode it
         * was built with.
         */
        final int mode;

        ZzbCall(VideosImpl videos, GoogleApiClient client, int mode) {
            super(client);
            this.videos = videos;
            this.mode = mode;
        }

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // The stored mode rides along as the second argument, the only per-instance value any
            // call here sends.
            client.zzb(this, this.mode);
        }
    }

    static class ZzmCall extends Games.StatusImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzm(this);
        }
    }

    static class ZznCall extends ListVideosImpl {

        /**
         * Uses the argument-free zzn, unlike ZzcValueCall, which calls zzc.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzn(this);
        }
    }

    static class ZzgCall extends Games.StatusImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // The boolean argument is always the literal false, so this call never sends true.
            client.zzg(this, false);
        }
    }

    static class ZzaCall extends Games.StatusImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // Both trailing arguments are null literals, so nothing beyond the request itself is
            // supplied.
            client.zza(this, null, null);
        }
    }

    static class ZzoCall extends CaptureStopImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // This is the single-argument zzo overload, unlike the two-argument call in SocialImpl.ZzoCall.
            client.zzo(this);
        }
    }

    static class ZzjCall extends CaptureStreamingMetadataImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // The metadata result holds only a status, so the request object is the only thing
            // sent.
            client.zzj(this);
        }
    }

    static class ZzkCall extends CaptureStreamingUrlImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // The URL comes back null from CaptureStreamingUrlImpl's builder.
            client.zzk(this);
        }
    }

    static class ZzcValueCall extends ListVideosImpl {

        /**
         * Picks the zzc overload ending in int; ZzcFlagCall uses the one ending in boolean.
         */
        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            client.zzc(this, null, 0);
        }
    }

    static class ZzcFlagCall extends Games.StatusImpl {

        @Override
        protected void zza(GamesClientImpl client) throws RemoteException {
            // Besides the boolean literal, it differs from ZzcValueCall in base class, so it
            // produces a Games.StatusImpl result instead of a ListVideosResult.
            client.zzc(this, null, false);
        }
    }
}
