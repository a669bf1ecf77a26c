package com.jalnoto.bsochill

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.BASE_URL
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.quickblox.server.ChatServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer
import java.time.Duration

/**
 * Base of the app's tests: the REST and chat stand-ins run in-process, fresh for each test, and
 * the app starts as the manifest says.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * The REST stand-in listens where the app's BASE_URL string resource points (port 18473).
     * Where several builds share one machine, `mvn test -Dbackend.port=N` moves it, and the app's
     * BASE_URL with it.
     */
    val server: BackendServer get() = BackendServer.start(Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT))

    @Before
    fun startStandIns() {
        server.reset()
        if (server.port != BackendServer.DEFAULT_PORT) BASE_URL = "http://127.0.0.1:${server.port}/"
        ChatServer.get().reset()
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // One process runs one Application; Robolectric makes a new one per test in the same
        // class loader, so the process-wide instance is pointed at this test's.
        ApplicationGlobal::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(null, RuntimeEnvironment.getApplication())
    }

    /**
     * A member registered and verified through the app's own API client, as the server gives
     * them (a free member), with the login stored as the app stores it: the app then starts
     * logged in.
     */
    fun signedIn(username: String, password: String = "secret-pass-1"): LoginResponse {
        val api = RestClient.getClient()
        val userId = api.apiSignUp(username, password, "$username@mail.example", null, null, 1, "", "true", "6",
            APP_ID, VERSION_ID, API_KEY, "").execute().body()!!.apiResponseObject
        val login = api.apiVerify(userId, username, password, "", null, "", "device-$username", "6",
            APP_ID, VERSION_ID, API_KEY, "127.0.0.1", "").execute().body()!!.apiResponseObject
        UserPreferences(RuntimeEnvironment.getApplication()).userLogin(login)
        return login
    }

    /** Runs the main looper until [done] holds, letting the stand-ins' threads answer. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets [ms] of the app's clock pass (timers, delayed posts). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens the activity that [from] started last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component?.className}, not ${cls.name}")
        return launch(cls, intent)
    }

    /** The texts of the visible TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
