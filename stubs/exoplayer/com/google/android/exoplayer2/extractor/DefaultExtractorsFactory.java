/*
 * Stand-in for ExoPlayer 2.8's container extractors, written for this app (the renderer that
 * replaces the video player reads no media).
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
