/*
 * Stand-in for the Play Games video API (com.google.android.gms.games.video), which no registry
 * serves. It holds the result types the unused VideosImpl builds, with only the getters it fills.
 */
package com.google.android.gms.games.video;

import com.google.android.gms.common.api.Result;

public interface Videos {

    interface CaptureAvailableResult extends Result {
        boolean isAvailable();
    }

    interface CaptureCapabilitiesResult extends Result {
        VideoCapabilities getCapabilities();
    }

    interface CaptureStateResult extends Result {
        CaptureState getCaptureState();
    }

    interface CaptureStoppedResult extends Result {
    }

    interface CaptureStreamingAvailabilityResult extends Result {
    }

    interface CaptureStreamingMetadataResult extends Result {
    }

    interface CaptureStreamingUrlResult extends Result {
        String getUrl();
    }

    interface ListVideosResult extends Result {
    }
}
