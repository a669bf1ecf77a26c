/*
 * Stand-in for ExoPlayer 2.8's file data source, written for this app (the renderer that replaces
 * the video player reads no media).
 */
package com.google.android.exoplayer2.upstream;

public final class FileDataSource implements DataSource {
}
