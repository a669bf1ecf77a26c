/*
 * Base activity for the app's screens. onCreate colours the status bar, inflates the subclass
 * layout and then calls init, so subclasses build their views only after the layout exists. It
 * also gives subclasses shared helpers: a reusable progress dialog, a styled snackbar, fragment
 * navigation into R.id.flContainer, session expiry, the app-settings page and a share intent.
 * Through onResume and onPause it pauses other apps' music while the screen is in front and
 * resumes it afterwards, using a flag so it only resumes music it paused itself.
 */
package com.jalnoto.bsochill.views.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnoto.bsochill.BuildConfig
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.addFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.customViews.snackBar.TSnackbar
import com.jalnoto.bsochill.views.fragments.PremiumFragment
import com.jalnoto.bsochill.views.fragments.UpdateRequired

abstract class BaseAppCompatActivity : AppCompatActivity() {

    /**
     * Lazy, so it is built on first access, once the activity can serve as its Context.
     */
    val userPreferences by lazy { UserPreferences(this) }

    /**
     * Set only by pauseOtherAppsMusic after it sends a pause, and cleared once playOtherAppsMusic
     * sends play, so a play command is never sent for music this activity did not stop.
     */
    private var pausedOtherAppsMusic = false

    /**
     * Built once on first use and reused. It has no title and a transparent background, so only
     * the progress layout shows, and it is not cancelable, so only dismissDialog can close it.
     */
    private val mDialog by lazy {
        Dialog(this).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.layout_progress_wheel)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }
    }

    /**
     * Layout resource that onCreate passes to setContentView.
     */
    abstract fun getLayoutId(): Int

    /**
     * Called right after setContentView, so view lookups made here find the inflated views.
     */
    abstract fun init()

    abstract fun isStatusBarTransparent(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Transparent when the subclass asks for it, so its content can draw under the status bar;
        // otherwise the app's purple.
        if (isStatusBarTransparent()) {
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPurple)
        }

        setContentView(getLayoutId())
        init()
    }

    /**
     * The isShowing guard makes repeated calls harmless, so callers need not track the dialog's
     * state.
     */
    fun showDialog() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    fun dismissDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    /**
     * Clears the dim behind the dialog window; calling it first creates the lazy dialog.
     */
    fun hideDialogShad() {
        mDialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun showSnackBar(message: String) {
        // Attaches to the content root so the snackbar can show on any subclass layout.
        val snackbar = TSnackbar.make(findViewById(android.R.id.content), message, 0)
        snackbar.setActionTextColor(Color.YELLOW)
        val snackbarView = snackbar.view
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPurple))
        val textView = snackbarView.findViewById(R.id.snackbar_text) as TextView
        // The cast assumes the snackbar text sits in a LinearLayout.
        val params = textView.layoutParams as LinearLayout.LayoutParams
        params.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_8)
        textView.layoutParams = params
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    fun openSettings() {
        // Opens the system details page for this package's own settings, under request code 101.
        startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }, 101)
    }

    fun openUpdateRequired() {
        // The subclass layout must contain R.id.flContainer to host the fragment.
        supportFragmentManager.addFragmentBackStack(UpdateRequired(), "Update Required", R.id.flContainer)
    }

    fun sessionExpired() {
        showToast("session expired", this)
        // Stored preferences are cleared before the jump to login, and finish removes this screen
        // so back does not return to it.
        userPreferences.clearPrefs()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Sends a "play" command to music players when this activity leaves the foreground, but only
     * if this activity paused the music when it came to the foreground.
     */
    override fun onPause() {
        super.onPause()
        playOtherAppsMusic()
    }

    override fun onResume() {
        super.onResume()
        // Checks for active music each time the screen comes to the front.
        pauseOtherAppsMusic()
    }

    fun shareBSoChill() {
        val deviceData = userPreferences.deviceData
        // With no stored device data nothing is shared, because the invite code is the user's
        // username.
        if (deviceData != null) {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                // The share text is picked by build flavor and embeds the username as the invite
                // code.
                if (BuildConfig.FLAVOR == "BsoChill") {
                    putExtra(Intent.EXTRA_TEXT, "Hi! I am on BSoChill – The Coolest Social Platform.\n" +
                            "I use it to share my moments with my loved ones and win rewards for my photos & videos. \n" +
                            "Use Invite Code  @${deviceData.username}  while signing up.\nGet it free go.share.example")
                } else if (BuildConfig.FLAVOR == "GoGoGaming") {
                    putExtra(Intent.EXTRA_TEXT, "Hi,\nI joined GoGoGaming - The Ultimate Gaming Social Network.\n" +
                            "Watch top gaming videos & earn amazing rewards. \nUse Invite Code  @${deviceData.username}  to get sign-up bonus.\n" +
                            "Download the app now - go.invite.example")
                }
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.send_by_chooser)))
        }
    }

    /**
     * on pause & on resume music of other apps played
     */
    private fun playOtherAppsMusic() {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Sends play only when the flag shows this activity paused the music.
        if (pausedOtherAppsMusic) {
            pausedOtherAppsMusic = false
            val i = Intent("com.android.music.musicservicecommand")
            i.putExtra("command", "play")
            sendBroadcast(i)
        }
    }

    private fun pauseOtherAppsMusic() {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Pauses only when something is playing, and records that, so onPause can undo it.
        if (am.isMusicActive) {
            val i = Intent("com.android.music.musicservicecommand")
            i.putExtra("command", "pause")
            sendBroadcast(i)
            pausedOtherAppsMusic = true
        }
    }

    fun goPremium() {
        val fragment = PremiumFragment()
        val title = getString(R.string.go_premium)
        // Slides the premium fragment into R.id.flContainer, titled with the go_premium string.
        supportFragmentManager.addSlidingFragmentBackStack(fragment, title, R.id.flContainer)
    }
}
