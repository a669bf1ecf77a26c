package com.jalnoto.bsochill

import com.jalnoto.bsochill.views.activities.LoginActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun loggedOutSplashOpensLoginAfterItsTimer() {
        val splash = launch(SplashActivity::class.java)
        advance(2500)
        val login = follow(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
        assertTrue(login.window.decorView.isShown)
    }
}
