/*
 * Stand-in for ExoPlayer 2.8's track selection, written for this app (the renderer that replaces
 * the video player has no tracks to select).
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
