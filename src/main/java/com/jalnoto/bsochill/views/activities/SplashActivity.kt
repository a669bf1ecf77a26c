/*
 * Picks the first screen at launch. It clears every shown notification and reads the saved login
 * flag. A logged-in user goes straight on to HomeActivity, or to a cached chat dialog when the
 * launch intent carries a push payload with a UserID. A logged-out user waits two seconds and then
 * goes to LoginActivity. Each logged-in branch finishes the splash right after starting the next
 * screen.
 */
package com.jalnoto.bsochill.views.activities

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : BaseAppCompatActivity() {


    override fun isStatusBarTransparent() = true

    /**
     * Counts 2000 ms in 1000 ms ticks, and only onFinish acts. It is started only for users who
     * are not logged in.
     */
    private val startLoginCounter = object : CountDownTimer(2000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // The activity may be destroyed during the two seconds, for example if the user backs
            // out. This check keeps login from opening from a dead screen.
            if (!isDestroyed) {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
        }
    }

    override fun init() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        if (userPreferences.isAlreadyLogin) {
            // A message extra marks a launch from a push notification. Without it, the user just
            // lands on home.
            if (intent.hasExtra("message")) {

                // A payload without UserID opens home with no dialog information attached.
                if (intent.extras?.get("UserID") == null) {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                } else {
                    // Stays empty if the JSON has no dialogId or fails to parse. The lookup below
                    // then runs with that empty id.
                    var dialogId = ""
                    intent.extras?.apply {
                        try {
                            // The message extra is itself a JSON string. For example,
                            // {"dialogId":"abc"} sets dialogId to abc.
                            val jsonObject = JSONObject(get("message").toString())

                            if (jsonObject.has("message")) {
                                val message = jsonObject.getString("message")
                            }
                            if (jsonObject.has("dialogId")) {
                                dialogId = jsonObject.getString("dialogId")
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // A dialog found in the QbDialogHolder cache opens its chat directly.
                        // Otherwise the id is passed to HomeActivity inside the dataBundle extra.
                        if (QbDialogHolder.getInstance().getChatDialogById(dialogId) != null) {
                            val chatDialog = QbDialogHolder.getInstance().getChatDialogById(dialogId)
                            val intent = Intent(this@SplashActivity, QbChatActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("chat_dialog_id", dialogId)
                            intent.putExtra("position", -1)
                            intent.putExtra("extra_dialog_id", chatDialog)
                            intent.putExtra("User NAme", chatDialog!!.name)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            val bundle = Bundle()
                            bundle.putString("chat_dialog_id", dialogId)
                            intent.putExtra("dataBundle", bundle)
                            startActivity(intent)
                        }

                    }
                }
            } else {
                val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }

            // Reached by every logged-in branch, so pressing back from the next screen does not
            // return to the splash.
            finish();
        } else {

            startLoginCounter.start()
        }
    }

    override fun getLayoutId() = R.layout.activity_splash
}
