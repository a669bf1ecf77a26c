/*
 * Stand-in for ExoPlayer 2.8's HTTP data source factory, written for this app (the renderer that
 * replaces the video player fetches no media).
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter listener) {
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }
}
