/*
 * Turns incoming Firebase push payloads into local broadcasts and tray notifications.
 * onMessageReceived routes each message. A payload whose "message" contains "{" is parsed as chat
 * JSON by sendChatNotification, and any other text goes to sendNotification, which chooses a
 * screen from NotificationTypeID. Both are skipped while the top activity's class name contains
 * QbChatActivity's simple name. Separately, payloads carrying both UserID and ChannelID are
 * rebroadcast locally under the update_chat action. onNewToken queues a listener swap on the
 * handler, and onDestroy clears that queue and the listener, so they share the handler and
 * subscribeListener state.
 */
package com.jalnoto.bsochill.schedulers

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quickblox.messages.services.QBPushManager
import org.json.JSONException
import org.json.JSONObject

class FbMessagingService : FirebaseMessagingService() {
    /**
     * Read only in sendChatNotification, where the signed-in user's full name is dropped from the
     * dialog name to find the other participant.
     */
    var userPreferences: UserPreferences = UserPreferences(ApplicationGlobal.getInstance().applicationContext)
    /**
     * A no-argument Handler binds to the looper of the thread that builds the service. Posts from
     * sendRegistrationToServer run there, and onDestroy clears them.
     */
    internal var handler = Handler()

    /**
     * Holds at most one listener registered with QBPushManager. Each new token replaces it, so
     * listeners never pile up across token refreshes.
     */
    private var subscribeListener: QBPushManager.QBSubscribeListener? = null

    override fun onDestroy() {
        // Pending posts are dropped before the listener is removed, so a queued registration
        // cannot add a fresh listener after this cleanup.
        handler.removeCallbacksAndMessages(null)
        subscribeListener?.let { QBPushManager.getInstance().removeListener(it) }
        subscribeListener = null
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.e("TAG", "Notification hit :=======> $remoteMessage")
        super.onMessageReceived(remoteMessage)

        if (remoteMessage != null) {
            val am = this.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Asks for at most one task, the foreground one. An empty list leaves className as "",
            // which never contains the non-empty simple name, so the notification is then shown.
            val taskInfo = am.getRunningTasks(1)
            val className = taskInfo.firstOrNull()?.topActivity?.className ?: ""
            val simpleName = QbChatActivity::class.java.simpleName
            // Only the tray notification is suppressed while the chat screen is on top; the
            // update_chat broadcast below still goes out.
            if (!className.contains(simpleName)) {
                if (remoteMessage.data.containsKey("message")) {
                    // Any "{" marks a chat payload. For example, {"message":"hi","dialogId":"d1"}
                    // goes to the chat path, while "Liked your post" goes to sendNotification.
                    if (remoteMessage.data["message"]?.contains("{")!!) {
                        sendChatNotification(remoteMessage)
                    } else {
                        sendNotification(remoteMessage)
                    }
                }
            }

            // Runs whether or not a notification was shown above, and for chat and non-chat
            // payloads alike.
            if (remoteMessage.data.containsKey("UserID") && remoteMessage.data.containsKey("ChannelID")) {
                val broadcastChatList = LocalBroadcastManager.getInstance(this)

                // The action comes from a string resource, so receivers must register with that
                // same resource. Missing payload keys are put as null extras.
                val chatIntent = Intent(getString(R.string.update_chat))
                remoteMessage.data?.let { data ->
                    chatIntent.putExtra("UserID", data["UserID"])
                    chatIntent.putExtra("ChannelID", data["ChannelID"])
                    chatIntent.putExtra("Username", data["Username"])
                    chatIntent.putExtra("message", data["message"])
                    chatIntent.putExtra("MessageTypeID", data["MessageTypeID"])
                    chatIntent.putExtra("ProfilePhoto", data["ProfilePhoto"])
                    chatIntent.putExtra("MessageStartDate", data["MessageStartDate"])
                }
                broadcastChatList.sendBroadcast(chatIntent)

            }
        }
    }

    /**
     * Notify an open activity about new coming push
     */
    protected fun sendPushMessageBroadcast(msg: String, dialogID: String) {
        // Receivers must filter on this exact action and read the dialog id under the key
        // containing spaces. An empty msg or dialogID is still sent.
        val intent = Intent("new-push-event")
        intent.putExtra("message", msg)
        intent.putExtra("extra push dialogid", dialogID)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.e("TAG", "Messaging Token :=======> received")
        // The token value is passed on, but the posted block below only re-registers the QuickBlox
        // subscribe listener.
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(refreshedToken: String?) {
        // Posting keeps listener add and remove on the handler's thread, the same queue that
        // onDestroy empties.
        handler.post {
            // The old listener is removed first so that only the newest one stays registered with
            // the shared QBPushManager.
            subscribeListener?.let { QBPushManager.getInstance().removeListener(it) }
            val listener = object : QBPushManager.QBSubscribeListener {
                override fun onSubscriptionCreated() {
                    Log.e("GeneralExts", "Successfully subscribed for QB push messages")
                }

                override fun onSubscriptionError(e: Exception, resultCode: Int) {
                    Log.e("GeneralExts", "SubscriptionError" + e.localizedMessage)
                    // Only non-negative result codes are translated through GoogleApiAvailability.
                    // Negative ones log just the exception.
                    if (resultCode >= 0) {
                        val resultError = "SubscriptionError playServicesAbility: " + GoogleApiAvailability.getInstance().getErrorString(resultCode)
                        Log.e("GeneralExts", resultError)
                    }
                    Log.e("GeneralExts", "Unable to subscribe for QB push messages; $e")
                }

                override fun onSubscriptionDeleted(success: Boolean) {

                }
            }
            subscribeListener = listener
            QBPushManager.getInstance().addListener(listener)
        }
    }

    /**
     * Chooses the screen from the numeric type. For example, type 3 with NotificationUponParentID
     * "42" opens PostDetailsActivity with postId 42 and type 2. Types 5 and 6 open Home with
     * notificationType, 15 also adds senderUserID, and any other type opens Home with no bundle. A
     * missing key becomes the string "null", and toInt then throws NumberFormatException.
     */
    private fun sendNotification(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.containsKey("NotificationTypeID")) {
            val intent = when (remoteMessage.data["NotificationTypeID"].toString().toInt()) {
                2, 3, 4, 11, 12, 16 -> {
                    Intent(this, PostDetailsActivity::class.java).apply {
                        val bundle = Bundle()
                        bundle.putBoolean("notification", true)
                        bundle.putInt("type", 2)
                        bundle.putInt("postId", remoteMessage.data["NotificationUponParentID"].toString().toInt())
                        putExtra("dataBundle",bundle)
                    }
                }
                5, 6 -> {
                    Intent(this, HomeActivity::class.java).apply {
                        val bundle = Bundle()
                        bundle.putBoolean("isFromNotification", true)
                        bundle.putInt("notificationType", remoteMessage.data["NotificationTypeID"].toString().toInt())
                        putExtra("dataBundle",bundle)
                    }
                }
                15 -> {
                    Intent(this, HomeActivity::class.java).apply {
                        val bundle = Bundle()
                        bundle.putBoolean("isFromNotification", true)
                        bundle.putInt(
                            "notificationType",
                            remoteMessage.data["NotificationTypeID"].toString().toInt()
                        )
                        bundle.putInt(
                            "senderUserID",
                            remoteMessage.data["SenderUserID"].toString().toInt()
                        )
                        putExtra("dataBundle",bundle)
                    }
                }
               else -> Intent(this, HomeActivity::class.java)
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

            // The pending intent below uses request code 0 with FLAG_UPDATE_CURRENT, so a newer
            // intent to the same activity replaces the extras of one still pending. FLAG_ONE_SHOT
            // lets it fire only once.
            var notificationManager: NotificationManager? = null
            val notificationChannelID = "Default"

            // create the pending intent
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

            // describe what to be shown when notification tray is open and its building.
            val notificationBuilder = NotificationCompat.Builder(this, notificationChannelID)
                    .setSmallIcon(R.drawable.ic_tray_notification)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setContentText(remoteMessage.data["message"].toString())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            // Every notification from this method uses id 0, so each new one replaces the previous
            // general notification in the tray.
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android Oreo and above need a channel to be applied to send notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists keeps the existing channel, so
                // repeating this for every message adds no new channels.
                val channel =
                    NotificationChannel(notificationChannelID, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager!!.createNotificationChannel(channel)

            }
            // show the notification...
            notificationManager!!.notify(0, notificationBuilder.build())
        } else {
            // Used when the payload has no NotificationTypeID. It opens Home with no bundle but
            // shows the same tray entry with id 0.
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

            var notificationManager: NotificationManager? = null
            val notificationChannelID = "Default"

            // create the pending intent
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

            // describe what to be shown when notification tray is open and its building.
            val notificationBuilder = NotificationCompat.Builder(this, notificationChannelID)
                    .setSmallIcon(R.drawable.ic_tray_notification)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setContentText(remoteMessage.data["message"].toString())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android Oreo and above need a channel to be applied to send notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel(notificationChannelID, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager!!.createNotificationChannel(channel)

            }
            // show the notification...
            notificationManager!!.notify(0, notificationBuilder.build())
        }
    }

    /**
     * Pulls the text and dialog id out of the JSON in "message", broadcasts them, and then posts
     * either a chat notification or a generic one.
     */
    private fun sendChatNotification(remoteMessage: RemoteMessage) {
        var markText = ""
        var dialogId = ""
        var userName = ""

        // On malformed JSON both values stay "", and the broadcast and dialog lookup below still
        // run with empty strings.
        try {
            val chatInfoObject = JSONObject(remoteMessage.data["message"] as String)
            if (chatInfoObject.has("message")) markText = chatInfoObject.getString("message")
            if (chatInfoObject.has("dialogId")) dialogId = chatInfoObject.getString("dialogId")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Sent before any notification is built, so open screens learn of the message even when
        // the dialog is unknown.
        sendPushMessageBroadcast(markText, dialogId)

        // Opens the chat directly only for dialogs already cached in QbDialogHolder. Otherwise it
        // falls back to Home.
        if (QbDialogHolder.getInstance().getChatDialogById(dialogId) != null) {
            val dialog = QbDialogHolder.getInstance().getChatDialogById(dialogId)

            //get the name of the person giving notification
            val dialogName = dialog.name
            // The dialog name is read as a comma-separated list, and the last trimmed name that
            // differs from the user's full name wins. For example, "Ann, Bob" for user Bob gives
            // "Ann". With no stored user, no name matches, so the last one is taken.
            val nameSet = dialogName.split(",").toTypedArray()
            for (name in nameSet) {
                val name1 = name.trim()
                if (!name1.equals(userPreferences.user?.fullName, ignoreCase = true)) {
                    userName = name1
                }
            }

            val intent = Intent(this, QbChatActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("chat_dialog_id", dialogId)
            // Passes -1 as the position together with the dialog object and id for QbChatActivity
            // to read.
            intent.putExtra("position", -1)
            intent.putExtra("extra_dialog_id", dialog)
            intent.putExtra("User NAme", userName)

            // This has no FLAG_ONE_SHOT, unlike sendNotification, so tapping can reuse the pending
            // intent. Chat notifications use id 1, separate from the general id 0.
            var notificationManager: NotificationManager? = null
            val notificationChannelID = "Default"

            // create the pending intent
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // describe what to be shown when notification tray is open and its building.
            val notificationBuilder = NotificationCompat.Builder(this, notificationChannelID)
                    .setSmallIcon(R.drawable.ic_tray_notification)
                    .setContentTitle(userName)
                    .setContentText(markText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            // Each chat notification replaces the previous one under id 1.
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android Oreo and above need a channel to be applied to send notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                        NotificationChannel(notificationChannelID, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
                // Uses the same "Default" channel as sendNotification, so both kinds share one
                // user-visible channel setting.
                notificationManager!!.createNotificationChannel(channel)

            }
            // show the notification...
            notificationManager!!.notify(1, notificationBuilder.build())
        } else {
            // Used for dialogs not held locally. The dialog id travels inside dataBundle for Home
            // to handle, and the text stays generic.
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val bundle = Bundle()
            bundle.putString("chat_dialog_id", dialogId)
            // This intent shares HomeActivity and request code 0 with Home intents from
            // sendNotification. With FLAG_UPDATE_CURRENT, whichever is built last sets the extras
            // of that shared pending intent.
            intent.putExtra("dataBundle", bundle)

            var notificationManager: NotificationManager? = null
            val notificationChannelID = "Default"

            // create the pending intent
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // describe what to be shown when notification tray is open and its building.
            val notificationBuilder = NotificationCompat.Builder(this, notificationChannelID)
                    .setSmallIcon(R.drawable.ic_tray_notification)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setContentText("You have a new message")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            // This also uses id 1, so it replaces any earlier chat notification, known dialog or
            // not.
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android Oreo and above need a channel to be applied to send notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                        NotificationChannel(notificationChannelID, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager!!.createNotificationChannel(channel)

            }
            // show the notification...
            notificationManager!!.notify(1, notificationBuilder.build())

        }

    }

    /**
     * Looks up the default notification sound URI afresh on each access through RingtoneManager.
     */
    private val soundUri: Uri
        get() = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
}
