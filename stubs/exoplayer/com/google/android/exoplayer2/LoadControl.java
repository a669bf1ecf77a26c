/*
 * Stand-in for ExoPlayer 2.8's buffering control, written for this app (the renderer that
 * replaces the video player buffers nothing).
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
