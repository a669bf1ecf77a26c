/*
 * Stand-in for ExoPlayer 2.8's bandwidth meter, written for this app (the renderer that replaces
 * the video player transfers nothing to measure).
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
