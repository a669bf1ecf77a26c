package com.jalnoto.bsochill.utils

import android.content.Context
import com.jalnoto.bsochill.R
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File

/**
 * Constructor takes context, maximum cache size, maximum file size
 **/
class CacheDataSourceCustom(private val context: Context, private val maxCacheSize: Long, private val maxFileSize: Long) : DataSource.Factory  {
    /**
     * One bandwidth meter is shared by the default and HTTP factories, so all transfers feed the
     * same estimate.
     */
    private val defaultDatasourceFactory: DefaultDataSourceFactory

    init {
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        val bandwidthMeter = DefaultBandwidthMeter()
        // DefaultDataSourceFactory serves local file, asset and content URIs itself and sends
        // http(s) to the HTTP factory.
        defaultDatasourceFactory = DefaultDataSourceFactory(this.context,
                bandwidthMeter,
                DefaultHttpDataSourceFactory(userAgent, bandwidthMeter))
    }

    override fun createDataSource(): DataSource {
        val simpleCache = sharedCache(context, maxCacheSize)
        // Cached data is read back through FileDataSource. The sink splits written data into files
        // of at most maxFileSize bytes.
        return CacheDataSource(simpleCache, defaultDatasourceFactory.createDataSource(),
                FileDataSource(), CacheDataSink(simpleCache, maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }

    companion object {
        private var cache: SimpleCache? = null

        @Synchronized
        private fun sharedCache(context: Context, maxCacheSize: Long): SimpleCache {
            // Evicts least recently used entries once the total cache size exceeds maxCacheSize bytes.
            return cache ?: SimpleCache(File(context.cacheDir, "media"),
                    LeastRecentlyUsedCacheEvictor(maxCacheSize)).also { cache = it }
        }
    }
}
