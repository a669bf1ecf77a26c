/*
 * Stand-in for ExoPlayer 2.8's media source, written for this app (the renderer that replaces the
 * video player reads no media).
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
