/*
 * Stand-in for ExoPlayer 2.8's default track selector, written for this app (the renderer that
 * replaces the video player has no tracks to select).
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
