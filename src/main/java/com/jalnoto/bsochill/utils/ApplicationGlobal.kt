package com.jalnoto.bsochill.utils

import android.app.Application
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.QBHelper
import com.jalnoto.bsochill.gallery.demoAlbum.MediaLoader
import com.jalnoto.bsochill.gallery.sampleAlbum.Album
import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumConfig
import com.jalnoto.bsochill.repository.UserPreferences
import com.google.android.gms.ads.MobileAds
import com.quickblox.auth.session.QBSettings
import com.quickblox.chat.QBChatService
import com.quickblox.chat.connections.tcp.QBTcpChatConnectionFabric
import com.quickblox.chat.connections.tcp.QBTcpConfigurationBuilder
import com.quickblox.core.QBHttpConnectionConfig
import com.quickblox.core.ServiceZone
import java.util.Locale
import moe.xing.baseutils.Init

/**
 * Holds the process-wide instance. Album is set up, and `instance` assigned, only on the first
 * onCreate.
 */
class ApplicationGlobal:Application(){
    private lateinit var userPrefs:UserPreferences
    lateinit var qbHelper:QBHelper

    override fun onCreate() {
        super.onCreate()
        userPrefs=UserPreferences(this)
        MobileAds.initialize(this,getString(R.string.google_ads_api_key))
        Init.init(this,true,"","")
        // QuickBlox settings are configured before QBHelper is built in initApp.
        initQb()
        initApp()
        // Only the first onCreate assigns `instance` and initializes Album. Later calls leave both
        // alone.
        if (instance == null) {
            instance = this
            val config: AlbumConfig = AlbumConfig.newBuilder(this)
                    .setAlbumLoader(MediaLoader())
                    .setLocale(Locale.getDefault())
                    .build()
            Album.initialize(config)
        }
    }

    private fun initApp() {
        qbHelper= QBHelper(this)
    }

    fun getQBHelper(): QBHelper{
        return qbHelper
    }

    fun getPrefsHelper(): UserPreferences {
        return userPrefs
    }

    /**
     * Returns null before onCreate has run, unlike the companion getInstance, which throws.
     */
    fun getInstance(): ApplicationGlobal? {
        return instance
    }

    private fun initQb() {
        // Credentials must be set before endpoints, zone or chat configuration are applied below.
        QBSettings.getInstance().init(applicationContext, getString(R.string.QBAPP_ID), getString(R.string.AUTH_KEY), getString(R.string.AUTH_SECRET))
        QBSettings.getInstance().setAccountKey(getString(R.string.ACCOUNT_KEY))
        initDomains()
        initHTTPConfig()
        QBChatService.setConfigurationBuilder(QBChatService.ConfigurationBuilder().apply{
            isAutojoinEnabled=true
        })
        QBChatService.setConnectionFabric(QBTcpConfigurationBuilder().apply{
            setAutojoinEnabled(true)
            setSocketTimeout(0)
        }.let(::QBTcpChatConnectionFabric))
        // Presence is sent again at a fixed interval of 60 until stopped.
        QBChatService.getInstance().startAutoSendPresence(60)
        QBChatService.setDebugEnabled(true)

    }
    private fun initDomains(){
        // The endpoints and the zone assignment below both use DEVELOPMENT, so they stay
        // consistent.
        QBSettings.getInstance().setEndpoints(getString(R.string.API_ENDPOINT), getString(R.string.CHAT_ENDPOINT),ServiceZone.DEVELOPMENT)
        QBSettings.getInstance().zone=ServiceZone.DEVELOPMENT
    }

    private fun initHTTPConfig(){
        // Both timeouts are in milliseconds, so 40000 gives 40 seconds each.
        QBHttpConnectionConfig.setConnectTimeout(40000)
        QBHttpConnectionConfig.setReadTimeout(40000)
    }
    companion object {
        private var instance: ApplicationGlobal? = null

        /**
         * Throws NullPointerException if called before onCreate has assigned the instance.
         */
        fun getInstance(): ApplicationGlobal {
            if (instance == null) {
                throw NullPointerException()
            }
            return instance!!
        }
    }
}
