/*
 * Stand-in for the Play Games video capabilities type (com.google.android.gms.games.video), which
 * no registry serves. The unused VideosImpl only names it; no capture exists here.
 */
package com.google.android.gms.games.video;

public final class VideoCapabilities {
}
