package com.google.android.gms.games.internal.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

/**
 * Base classes for the video calls. Each zzc override turns a bare Status into the matching result
 * type, so the other getters return fixed values.
 */
public final class VideosImpl implements Videos {

    abstract static class CaptureAvailableImpl extends Games.BaseGamesApiMethodImpl {

        CaptureAvailableImpl(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * isAvailable is always false on this result, so check getStatus before trusting it.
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

        @Override
        public Result zzc(Status status) {
            return this.zzaW(status);
        }
    }

    /**
     * The constructor is private, so only code nested in VideosImpl can subclass this.
     */
    private static abstract class CaptureCapabilitiesImpl extends Games.BaseGamesApiMethodImpl {

        private CaptureCapabilitiesImpl(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * getCapabilities always returns null on this result; callers must check the status first.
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

    private static abstract class CaptureStateImpl extends Games.BaseGamesApiMethodImpl {

        private CaptureStateImpl(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * getCaptureState is always null on this result, so test getStatus before using it.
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
         * The cast to GoogleApiClient fixes which super constructor the null argument selects. The
         * same holds for the other no-argument constructors below.
         */
        protected CaptureStopImpl() {
            super((GoogleApiClient) null);
        }
    }

    abstract static class CaptureStreamingAvailabilityImpl extends
            Games.BaseGamesApiMethodImpl {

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
            super((GoogleApiClient) null);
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
            super((GoogleApiClient) null);
        }
    }

    abstract static class CaptureStreamingUrlImpl extends
            Games.BaseGamesApiMethodImpl {

        /**
         * getUrl always returns null on this result; only the status carries a value.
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
            super((GoogleApiClient) null);
        }
    }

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
            super((GoogleApiClient) null);
        }
    }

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
            super((GoogleApiClient) null);
        }
    }
}
