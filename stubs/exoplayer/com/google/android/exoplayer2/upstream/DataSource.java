/*
 * Stand-in for ExoPlayer 2.8's data source, written for this app (the renderer that replaces the
 * video player reads no media, so a data source is only handed around).
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
