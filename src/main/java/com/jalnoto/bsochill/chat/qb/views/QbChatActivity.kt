/*
 * Runs a single QuickBlox chat dialog screen: it loads history through QbChatsViewModel, shows it
 * in a sticky-header list backed by ChatAdapter, and sends text, photo and location messages. init
 * wires the views and listeners and reads the intent in initData. It then either logs in through
 * Relogin or calls initChat directly; initChat attaches the message, typing and status listeners
 * and joins the dialog, and a successful join fetches the first page of history. Each sent message
 * triggers a push event to the other occupants, and sent, received and loaded messages are
 * reported through updateLastMessageToPrevActivity. While the screen runs, a Handler polls the
 * online occupants every second to refresh the status line, and releaseChat detaches the listeners
 * on leaving.
 */
package com.jalnoto.bsochill.chat.qb.views

import android.app.Activity
import android.app.NotificationManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.adapters.AttachmentPreviewAdapter
import com.jalnoto.bsochill.chat.qb.adapters.ChatAdapter
import com.jalnoto.bsochill.chat.qb.utils.CustomInterfaceModel
import com.jalnoto.bsochill.chat.qb.utils.DialogNameCallBack
import com.jalnoto.bsochill.chat.qb.utils.LocationAttached
import com.jalnoto.bsochill.chat.qb.utils.LocationDataAttached
import com.jalnoto.bsochill.chat.qb.utils.PaginationHistoryListener
import com.jalnoto.bsochill.chat.qb.utils.QbChatDialogMessageListenerImp
import com.jalnoto.bsochill.chat.qb.utils.UpdateDialog
import com.jalnoto.bsochill.chat.qb.utils.UrlObject
import com.jalnoto.bsochill.chat.qb.utils.UserBackgroundImageSelectorUtility
import com.jalnoto.bsochill.chat.qb.viewModel.QbChatsViewModel
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.jalnoto.bsochill.utils.MarshmallowPermissions
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.LOCAL_PATH_FOR_IMAGES
import com.jalnoto.bsochill.utils.setUpImageFile
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.customViews.editTexts.CommitEditText
import com.jalnoto.bsochill.views.fragments.ImageViewFragment
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.gson.Gson
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBMessageStatusesManager
import com.quickblox.chat.listeners.QBChatDialogTypingListener
import com.quickblox.chat.listeners.QBMessageStatusListener
import com.quickblox.chat.model.QBAttachment
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogType
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.helper.StringifyArrayList
import com.quickblox.messages.QBPushNotifications
import com.quickblox.messages.model.QBEnvironment
import com.quickblox.messages.model.QBEvent
import com.quickblox.messages.model.QBNotificationType
import com.quickblox.messages.model.QBPushType
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_qb_chat.*

import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smackx.muc.DiscussionHistory
import org.json.JSONException
import org.json.JSONObject

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

class QbChatActivity : BaseAppCompatActivity(), DialogNameCallBack, ChatAdapter.OnItemInfoExpandedListener {

    /**
     * Looked up in init only after setClickListeners, so it is null before that; every use goes
     * through a safe call.
     */
    private var listChatMessages: StickyListHeadersListView? = null
    /**
     * HTML shown in tv_status. updateUserStatus leaves it unchanged when onlineUsers is null, so
     * the last known status (empty at first) is shown again.
     */
    private var user_status: String = ""

    private val APPTAG = QbChatActivity::class.java.simpleName

    private val chatMessageListener = ChatMessageListener()
    /**
     * Occupant ids copied from the dialog in initData; sendChatMessage drops the current user's id
     * from them to address push notifications.
     */
    private val userIdss = ArrayList<Int>()
    private var qbName: String = ""
    /**
     * Written on the AsyncTask background thread by getOnlineUsers and read on the main thread in
     * updateUserStatus after onPostExecute.
     */
    private var onlineUsers: Collection<Int>? = null
    private var messageStatusesManager: QBMessageStatusesManager? = null
    /**
     * Shows the typing text only for other senders. The stop callback does nothing, so the text
     * stays until the next status poll overwrites tv_status.
     */
    private var typingListener: QBChatDialogTypingListener = object : QBChatDialogTypingListener {

        override fun processUserIsTyping(dialogId: String, senderId: Int?) {

            if (senderId != userPreferences.user?.id) {
                tv_status.text = getString(R.string.typing)
            }
        }

        override fun processUserStopTyping(dialogId: String, senderId: Int?) {

        }
    }

    /**
     * Holds messages that showMessage receives before an adapter exists; setView's first branch
     * merges them, skipping any already in the adapter list.
     */
    private var unShownMessages: MutableList<QBChatMessage>? = null

    /**
     * Set to this in init before initData passes it to getDialogName, which answers through
     * setDialogName.
     */
    private lateinit var dialogNameCallBack: DialogNameCallBack

    override fun getLayoutId(): Int {
        return R.layout.activity_qb_chat
    }

    override fun isStatusBarTransparent(): Boolean {
        return false
    }

    /**
     * For the last row, setSelection is posted to the UI thread to jump straight to it; any other
     * row is smooth-scrolled into view.
     */
    override fun onItemInfoExpanded(position: Int) {
        if (isLastItem(position)) {
            runOnUiThread({ listChatMessages?.setSelection(position) })
        } else {
            listChatMessages?.smoothScrollToPosition(position)
        }
    }

    /**
     * An empty name keeps the name read from the intent. For example, with "Ann" from the intent,
     * setDialogName("", 0) still shows "Ann", while "Group A" replaces it.
     */
    override fun setDialogName(name: String,pos: Int) {
        if (name.isEmpty()) {
            tv_username.text = qbName
        } else {
            qbName = name
            tv_username.text = qbName
        }
    }

    override fun onAttachmentClick(url: String?) {
        // A location has no URL; only images open full size.
        if (url != null) supportFragmentManager.addFadingFragmentBackStack(ImageViewFragment.newInstance(url, 2), getString(R.string.profile_image), R.id.flContainer)
    }

    override fun onAttachmentClick(mArrayListUrls: ArrayList<String>?) {
    }

    private lateinit var qbChatDialog: QBChatDialog

    private var mNotificationManager: NotificationManager? = null
    private lateinit var mChatAdapter: ChatAdapter

    /**
     * Dialog id from the intent, used for every history request and passed on to
     * AttachmentsActivity.
     */
    private var chat_dialog_id = ""
    /**
     * The list given to ChatAdapter in initData. setView and showMessage change it and then call
     * notifyDataSetChanged.
     */
    private var mArrayListQBChatMessages = mutableListOf<QBChatMessage>()

    private var TAG: String = QbChatActivity::class.java.simpleName
    private var qbChatsViewModel: QbChatsViewModel? = null
    /**
     * Skip offset for the next history request. initNew and initMore pass the current value and
     * then add 50, so it reads 50 exactly while only the first page has been requested. setView
     * and showMessage use that value to decide when to persist messages.
     */
    private var skipPagination = 0
    private val marshmallowPermissions: MarshmallowPermissions by lazy {
        MarshmallowPermissions(this)
    }
    /**
     * Absolute path of the camera output file. It is kept in the instance state so it survives if
     * the activity is recreated while the camera app is open.
     */
    private var picturePath: String? = ""
    /**
     * Records which menu option started a storage permission request, so
     * onRequestPermissionsResult continues with the camera or the gallery.
     */
    private var isCameraSelected = false

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString("picturePath", picturePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.let { picturePath = it.getString("picturePath", picturePath) }
    }
    private var userBackgroundImageSelectorUtility = UserBackgroundImageSelectorUtility()
    /**
     * List position from the "position" extra; it is forwarded in every UpdateDialog.
     */
    private var pos = 0

    /**
     * The order matters: views, adapters and ViewModel observers are set up before initData builds
     * the chat adapter. Login or initChat come last, so the dialog read from the intent is already
     * set.
     */
    override fun init() {
        if (root_view != null) {
            // Detects the soft keyboard. If the part of the root view hidden below the visible
            // frame exceeds 15% of its height, the list jumps to the last message. For example, a
            // height of 2000 with r.bottom 1200 hides 800, which is more than 300, so it scrolls.
            root_view.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                if (root_view != null) {
                    root_view.getWindowVisibleDisplayFrame(r)
                    val screenHeight = root_view.rootView.height
                    val keypadHeight = screenHeight - r.bottom
                    if (keypadHeight > screenHeight * 0.15) {
                        listChatMessages?.setSelection(mArrayListQBChatMessages.size - 1)
                    }
                }
            }
        }

        if ("BsoChill" == "GoGoGaming") {
            img_location.visibility = View.GONE
        } else {
            img_location.visibility = View.VISIBLE
        }

        initAttachmentAdapter()
        setClickListeners()
        listChatMessages = findViewById(R.id.list_chat_messages)
        qbChatsViewModel = ViewModelProviders.of(this).get(QbChatsViewModel::class.java)
        observeViewModel()
        dialogNameCallBack = this
        initData()
        // Relogin logs in off the main thread and calls initChat from onPostExecute only on
        // success; otherwise initChat runs at once.
        if (!QBChatService.getInstance().isLoggedIn) {
            Relogin().execute()
        } else {
            initChat()
        }

    }

    private lateinit var attachmentPreviewAdapter: AttachmentPreviewAdapter

    /**
     * The preview container is hidden whenever the adapter holds no attachments. Upload errors are
     * only logged, and the failed preview stays counted.
     */
    private fun initAttachmentAdapter() {
        attachmentPreviewAdapter = AttachmentPreviewAdapter(this, object : AttachmentPreviewAdapter.OnAttachmentCountChangedListener {
            override fun onAttachmentCountChanged(count: Int) {
                layout_attachment_preview_container.visibility = if (count == 0) View.GONE else View.VISIBLE
            }

        }, object : AttachmentPreviewAdapter.OnAttachmentUploadErrorListener {
            override fun onAttachmentUploadError(e: QBResponseException) {
                Log.e(TAG, "onAttachmentUploadError : " + e.message)
            }
        })
        adapter_view_attachment_preview.adapter = attachmentPreviewAdapter
    }

    private fun setClickListeners() {

        // trim with `it <= ' '` strips spaces and control characters at both ends, so input made
        // only of whitespace sends no text.
        img_send.setOnClickListener {
            val messageTextView = this@QbChatActivity.findViewById<CommitEditText>(R.id.et_message)
            val finalMessage = messageTextView.text.toString()
            val messageText = finalMessage.trim { it <= ' ' }
            onSendChatClick(messageText)
        }
        img_location.setOnClickListener {
            openPlacePicker()
        }

        ivGallery.setOnClickListener {
            uploadImageDialog()
        }
        llBack.setOnClickListener {
            releaseChat()
            finish()
        }

        // Passes the same two extra keys this activity reads in initData.
        layout_toolbar.setOnClickListener {
            val intent = Intent(this, AttachmentsActivity::class.java)
            intent.putExtra("User NAme", qbName)
            intent.putExtra("chat_dialog_id", chat_dialog_id)
            startActivity(intent)
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. Both need storage permission, and the camera
     * also needs camera permission. When a permission is missing it is requested, and the flow
     * resumes in onRequestPermissionsResult.
     */
    private fun uploadImageDialog() {
        android.support.v7.app.AlertDialog.Builder(this)
                .setItems(resources.getStringArray(R.array.image_upload_options)) { dialog, item ->
                    when (item) {
                        0 -> {
                            isCameraSelected = false
                            if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                                marshmallowPermissions.requestActivityPermissionForStorage()
                            } else {
                                openGallery()
                            }
                        }
                        1 -> {
                            isCameraSelected = true
                            if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                                marshmallowPermissions.requestActivityPermissionForStorage()
                            } else if (!marshmallowPermissions.isPermissionGrantedForCamera()) {
                                marshmallowPermissions.requestActivityPermissionForCamera()
                            } else openCameraIntent()
                        }
                    }
                    dialog.dismiss()
                }
                .create().show()
    }

    private fun openPlacePicker() {
        val builder = PlacePicker.IntentBuilder()
        startActivityForResult(builder.build(this@QbChatActivity), PLACE_PICKER_REQUEST)
    }

    private fun openGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, 101)
    }

    /**
     * The file path is stored before launch so that onActivityResult(102) can find the photo. The
     * file is shared through FileProvider with a read grant. Any exception, including a null file
     * reaching `!!`, is logged and the camera is not started.
     */
    private fun openCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val file = setUpImageFile(LOCAL_PATH_FOR_IMAGES)
            picturePath = file?.absolutePath
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this, "com.jalnoto.bsochill.provider",
                    file!!))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }

        startActivityForResult(intent, 102)
    }

    /**
     * Code 0 is treated as the storage result and code 1 as the camera result. When storage is
     * granted for the camera path, the camera permission is requested next, and its result (code
     * 1) opens the camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isCameraSelected)
                        marshmallowPermissions.requestActivityPermissionForCamera()
                    else openGallery()
                } else showToast("Storage Permission Needed", this)
            }
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent()
                } else
                    showToast("Camera Permission Needed", this)
            }
        }
    }

    /**
     * Gallery (101) and camera (102) results are both sent to the crop screen. Result 203 is read
     * as the crop result, and a place-picker result becomes a location message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            CropImage.activity(data?.data)
                    .setGuidelines(CropImageView.Guidelines.OFF)
                    .setMultiTouchEnabled(true)
                    .start(this)
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            data?.data
            // The camera wrote to the file named in EXTRA_OUTPUT, so the image is read from
            // picturePath and not from the returned intent.
            val imageUri = Uri.parse(picturePath)
            val file = File(getRealPathFromURIPath(imageUri, this@QbChatActivity))
            CropImage.activity(Uri.fromFile(file))
                    .setGuidelines(CropImageView.Guidelines.OFF)
                    .setMultiTouchEnabled(true)
                    .start(this@QbChatActivity)
        } else if (requestCode == 203) {
            // On success the cropped file joins the attachment previews, and on a crop error the
            // error is shown. Any other result code, such as a cancel, adds nothing.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                attachmentPreviewAdapter.add(File(getRealPathFromURIPath(resultUri, this)))
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showToast("Cropping failed: " + result.error, this)
            }
        } else if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {

            val place = PlacePicker.getPlace(this, data)

            // A place without coordinates or an address is dropped, and nothing is sent.
            if (place != null && place.latLng != null && place.address != null) {
                val locationAttached = LocationAttached()
                val dataAttached = LocationDataAttached()
                dataAttached.lat = place.latLng.latitude
                dataAttached.lng = place.latLng.longitude
                dataAttached.name = place.name.toString()
                dataAttached.address = place.address.toString()
                val urlObject = UrlObject()
                urlObject.data = dataAttached
                locationAttached.type = "Location"
                locationAttached.url = urlObject
                attachLocation(locationAttached)
            }
        }
    }

    /**
     * Sends at once instead of adding a preview. The body is "Location" followed by JSON, for
     * example
     * Location{"data":{"latitude":12.5,"longitude":77.1},"Location_name":"Park","address":"Main
     * St"}. It is sent with an attachment whose type is "Location". Any exception is logged, and
     * nothing is sent.
     */
    fun attachLocation(locationAttached1: LocationAttached) {
        val locationAttachedList: MutableList<LocationAttached> = ArrayList()
        try {
            val attachment = QBAttachment("Location")
            locationAttachedList.add(locationAttached1)
            val jsonObject = JSONObject()
            val locationObject = JSONObject()
            locationObject.put("latitude", locationAttached1.url.data.lat.toDouble())
            locationObject.put("longitude", locationAttached1.url.data.lng.toDouble())
            jsonObject.put("data", locationObject)
            jsonObject.put("Location_name", locationAttached1.url.data.name)
            jsonObject.put("address", locationAttached1.url.data.address)
            sendChatMessage("Location" + jsonObject.toString(), attachment)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * If the resolver returns no cursor, the Uri's own path is used; otherwise the DATA column of
     * the first row is read.
     */
    private fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String? {
        val cursor = activity.contentResolver.query(contentURI, null, null, null, null)
        if (cursor == null) {
            return contentURI.path
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            return cursor.getString(idx)
        }
    }

    /**
     * Attachments are sent only when every preview has finished uploading, one message each. The
     * text is handled separately, so with 3 previews of which 2 are uploaded, a toast appears, no
     * attachment is sent, but non-empty text is still sent.
     */
    private fun onSendChatClick(message: String?) {

        val totalAttachmentsCount = attachmentPreviewAdapter.count
        val uploadedAttachments = attachmentPreviewAdapter.uploadedAttachments
        if (!uploadedAttachments.isEmpty()) {
            if (uploadedAttachments.size == totalAttachmentsCount) {
                for (attachment in uploadedAttachments) {
                    sendChatMessage(null, attachment)
                }
            } else {
                showToast(getString(R.string.chat_wait_for_attachments_to_upload), this)
            }
        }
        if (!TextUtils.isEmpty(message)) {
            sendChatMessage(message, null)
        }
    }

    /**
     * The body depends on the attachment type. For "Location" (case-insensitive) the given message
     * is the body. For "photo" (exact case) both the body and the attachment name become the
     * attachment string. Any other type is sent with no body. dateSent is stored in seconds.
     */
    private fun sendChatMessage(message: String?, attachment: QBAttachment?) {
        val chatMessage = QBChatMessage()
        if (attachment != null) {
            if (attachment.type.equals("Location", ignoreCase = true)) {
                chatMessage.body = message
            }
            if (attachment.type.equals("photo")) {
                chatMessage.body = getString(R.string.attachment)
                attachment.name = getString(R.string.attachment)
            }
            chatMessage.addAttachment(attachment)
        } else {
            chatMessage.body = message
        }
        chatMessage.isSaveToHistory = true
        chatMessage.setProperty("save_to_history", "1")
        chatMessage.dateSent = System.currentTimeMillis() / 1000
        chatMessage.isMarkable = true
        val dialog = qbChatDialog

        if (dialog != null) {
            // Any non-PRIVATE dialog must report isJoined before sending. Until then the method
            // returns early and the typed text and attachment previews stay in place.
            if (!QBDialogType.PRIVATE.equals(dialog.type)) {
                if (!dialog.isJoined) {
                    showToast("You're still joining a group chat, please wait a bit", this)
                    return
                }
            }
            // Push recipients are all occupants except the current user; the `!!` requires a
            // logged-in user in userPreferences.
            val stringifyArrayList = StringifyArrayList<Int>()
            for (i in userIdss.indices) {
                if (!userPreferences.user?.id?.equals(userIdss[i])!!) {
                    stringifyArrayList.add(userIdss[i])
                }
            }
            // When the send is confirmed, typing stops, the last message is reported as new, and a
            // GCM push event in the DEVELOPMENT environment is sent. The event carries JSON with
            // the message body and dialog id, and push failures are only logged.
            dialog.sendMessage(chatMessage, object : QBEntityCallback<Void> {
                override fun onSuccess(aVoid: Void?, bundle: Bundle?) {
                    stopTyping()
                    updateLastMessageToPrevActivity(chatMessage.body, qbChatDialog.dialogId, chatMessage.dateSent, true)
                    val qbEvent = QBEvent()
                    qbEvent.setUserIds(stringifyArrayList)
                    qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT)
                    qbEvent.setNotificationType(QBNotificationType.PUSH)
                    qbEvent.setPushType(QBPushType.GCM)

                    val jsonObject = JSONObject()

                    try {
                        jsonObject.put("message", chatMessage.body)
                        jsonObject.put("dialogId", qbChatDialog.dialogId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    qbEvent.setMessage(jsonObject.toString())
                    QBPushNotifications.createEvent(qbEvent).performAsync(object : QBEntityCallback<QBEvent> {
                        override fun onSuccess(qbEvent: QBEvent, args: Bundle) {
                            Log.e(TAG, "Pushnotification sent")
                        }

                        override fun onError(errors: QBResponseException) {
                            Log.e(TAG, "Pushnotification error : " + errors.message)
                        }
                    })
                }

                override fun onError(e: QBResponseException) {
                    Log.e(TAG, "sendMessage : " + e.message)
                }
            })
            // The sent message is added to the list here (only group dialogs echo it back, and the
            // incoming listener skips messages from the current user).
            showMessage(chatMessage)
            // A sent attachment's preview is removed; a text send clears the input box instead.
            if (attachment != null) {
                attachmentPreviewAdapter.remove(attachment)
            } else {
                et_message.setText("")
            }
        } else {
            showToast(getString(R.string.joining_chat_please_wait), this)
        }
    }

    /**
     * Posts an UpdateDialog through the CustomInterfaceModel singleton. b is true for messages
     * sent or received here and false when history is loaded.
     */
    internal fun updateLastMessageToPrevActivity(messageBody: String, dialogId: String, dateSent: Long, b: Boolean) {
        CustomInterfaceModel.getInstance().changeState(true, UpdateDialog(messageBody, dialogId, pos, dateSent, b))
    }

    /**
     * isLoading toggles the main progress bar. Each delivered message page hides the
     * older-messages spinner and goes to setView.
     */
    private fun observeViewModel() {
        qbChatsViewModel?.isLoading?.observe(this, Observer {
            it?.run { if (it) progressBarChat.visibility = View.VISIBLE else progressBarChat.visibility = View.GONE }
        })
        qbChatsViewModel?.qbChatMessages?.observe(this, Observer {
            it?.run {
                progressBarPreviousChats.visibility = View.GONE
                setView(this)
            }
        })
    }

    /**
     * The page is reversed in place before use. In the second branch, a page that arrives while
     * skipPagination is 50 (the first request, made with skip 0) replaces the list and is saved to
     * prefs. Later pages are inserted at the front. For example, with 30 rows shown and 50 older
     * rows arriving, the list grows to 80 and selection 49 lands on the last inserted row.
     */
    private fun setView(messages: MutableList<QBChatMessage>) {
        progressBarPreviousChats.visibility = View.GONE
        messages.reverse()

        if (mChatAdapter == null) {
            mChatAdapter = ChatAdapter(this, qbChatDialog, mArrayListQBChatMessages, qbName)
            mArrayListQBChatMessages.clear()
            mArrayListQBChatMessages.addAll(messages)
            mChatAdapter.notifyDataSetChanged()
            progressBarChat.visibility = View.GONE
            if (unShownMessages != null) {
                if (!unShownMessages!!.isEmpty()) {
                    val messages = mChatAdapter.list
                    for (message in unShownMessages!!) {
                        if (!messages.contains(message)) {
                            mChatAdapter.add(message)
                        }
                    }
                }
            }
            listChatMessages?.setAreHeadersSticky(false)
            listChatMessages?.setDivider(null)
            listChatMessages?.setSelection(messages.size - 1)
        } else {
            if (skipPagination == 50) {
                mArrayListQBChatMessages.clear()
                saveDataInPrefs(messages as ArrayList<QBChatMessage>)
            }
            mArrayListQBChatMessages.addAll(0, messages)
            mChatAdapter.notifyDataSetChanged()
            listChatMessages?.setSelection(messages.size - 1)
            Log.e(TAG, skipPagination.toString() + " : skipPagination")

        }
        progressBarChat.visibility = View.GONE
        // Reports the newest loaded message with b = false, so loading history is not reported as
        // a new message.
        if (qbChatDialog != null && mArrayListQBChatMessages.size != 0) {
            updateLastMessageToPrevActivity(mArrayListQBChatMessages[mArrayListQBChatMessages.size - 1].body, qbChatDialog.dialogId, mArrayListQBChatMessages[mArrayListQBChatMessages.size - 1].dateSent, false)
        }

        getAttachments()
    }

    private val mArrayListUrls = ArrayList<String>()

    /**
     * Collects the first attachment URL of each message that has attachments, without duplicates.
     * The list only grows across pages.
     */
    private fun getAttachments() {
        for (i in mArrayListQBChatMessages.indices) {
            val message: QBChatMessage = mArrayListQBChatMessages[i]
            if (message.attachments != null && !message.attachments.isEmpty()) {
                val attachment = message.attachments.iterator().next()
                if (!mArrayListUrls.contains(attachment.url)) {
                    mArrayListUrls.add(attachment.url)
                }
            }
        }
    }

    private var handler: Handler = Handler()
    private lateinit var mRunnable: Runnable
    internal var delay = 1000 // interval in ms between online status refreshes

    /**
     * The runnable posts itself again after each run, so the status poll repeats every delay ms
     * until onDestroy removes it.
     */
    override fun onResume() {
        mRunnable = Runnable {
            getOnlineUsers().execute()
            handler.postDelayed(mRunnable, delay.toLong())
        }
        handler.postDelayed(mRunnable, delay.toLong())
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(mRunnable)
        releaseChat()
    }

    /**
     * Requests the online occupant ids on a background thread. doInBackground returns null in
     * every case, and XMPP or connection errors are only logged. onPostExecute then refreshes the
     * status on the main thread.
     */
    inner class getOnlineUsers() : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String? {
            try {
                Log.e("getOnlineUsers", qbChatDialog.toString())
                if (qbChatDialog != null) {
                    onlineUsers = qbChatDialog.requestOnlineUsers()
                    Log.e("getOnlineUsers", Gson().toJson(onlineUsers))
                }
            } catch (e: XMPPException.XMPPErrorException) {
                Log.e("getOnlineUsers", "1" + e.message)
                e.printStackTrace()
            } catch (e: SmackException.NotConnectedException) {
                Log.e("getOnlineUsers", "2" + e.message)
                e.printStackTrace()
            } catch (e: SmackException.NoResponseException) {
                Log.e("getOnlineUsers", "3" + e.message)
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.e("getOnlineUsers", "onPostExecute")
            updateUserStatus()
        }
    }

    /**
     * More than one online id shows the green filled dot with "online"; one or none shows the
     * hollow dot with "offline".
     */
    private fun updateUserStatus() {
        if (onlineUsers != null) {
            if (onlineUsers!!.size > 1) user_status = "<font color=#66d357>\u25CF</font>" + "\t" + resources.getString(R.string.online)
            else user_status = "\u25CB" + "\t" + resources.getString(R.string.offline)
        }
        tv_status.visibility = View.VISIBLE
        tv_status.text = Html.fromHtml(user_status)
    }

    /**
     * Errors while sending the notification are logged and do not reach the caller; startTyping
     * works the same way.
     */
    internal fun stopTyping() {
        try {
            qbChatDialog?.sendStopTypingNotification()
        } catch (e: XMPPException) {
            e.printStackTrace()
        } catch (e: SmackException.NotConnectedException) {
            e.printStackTrace()
        }
    }

    private fun startTyping() {
        try {
            qbChatDialog?.sendIsTypingNotification()
        } catch (e: XMPPException) {
            e.printStackTrace()
        } catch (e: SmackException.NotConnectedException) {
            e.printStackTrace()
        }
    }

    /**
     * For a one-character name, that character is the avatar letter. Otherwise the first letter
     * picks a background, and when getBackgroundId returns 0 for it, a plain circle is shown with
     * no letter.
     */
    private fun initData() {
        if (intent.hasExtra("User NAme")) {
            qbName = intent.getStringExtra("User NAme").trim()
            tv_username.text = qbName

            if (qbName.isNotEmpty()) {
                if (qbName.length == 1) {
                    tvUserNameChat.text = qbName
                    img_user.setImageResource(userBackgroundImageSelectorUtility.getBackgroundId(qbName))
                } else {
                    val getAlphabet = qbName.substring(0, 1)
                    val alphabet = userBackgroundImageSelectorUtility.getBackgroundId(getAlphabet)
                    if (alphabet != 0) {
                        tvUserNameChat.text = qbName.substring(0, 1).trim()
                        img_user.setImageResource(userBackgroundImageSelectorUtility.getBackgroundId(qbName.substring(0, 1)))
                    } else {
                        img_user.setImageResource(R.drawable.circle_indicator)
                    }
                }
            }
        }
        if (intent.hasExtra("chat_dialog_id")) {
            chat_dialog_id = intent.getStringExtra("chat_dialog_id")
        }
        if (intent.hasExtra("position")) {
            pos = intent.getIntExtra("position", -1)
        }
        if (intent.hasExtra("extra_dialog_id")) {
            // Despite its key, the extra holds the serialized QBChatDialog itself. This is the
            // only place qbChatDialog is assigned, so later code depends on this extra being
            // present.
            qbChatDialog = intent.getSerializableExtra("extra_dialog_id") as QBChatDialog
            userIdss.addAll(qbChatDialog.occupants)
            ApplicationGlobal.getInstance().getQBHelper().getDialogName(qbChatDialog, dialogNameCallBack,0)
        }
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Opening a chat clears every notification the app has posted.
        mNotificationManager?.cancelAll()

        val messageFragment = findViewById<CommitEditText>(R.id.et_message)
        messageFragment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Any change that leaves text sends a typing notification, and clearing the box sends
            // stop-typing.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    startTyping()
                } else {
                    stopTyping()
                }
            }
        })

        if (qbName != null)
            mChatAdapter = ChatAdapter(this, qbChatDialog, mArrayListQBChatMessages, qbName)
        else {
            mChatAdapter = ChatAdapter(this, qbChatDialog, mArrayListQBChatMessages, qbChatDialog.name)
        }
        listChatMessages?.setAdapter(mChatAdapter as StickyListHeadersAdapter);

        // Older history is requested only once at least 50 messages are loaded; a shorter list is
        // taken as the whole history.
        mChatAdapter.setPaginationHistoryListener(object : PaginationHistoryListener {
            override fun downloadMore() {
                if (mArrayListQBChatMessages.size >= 50) {
                    progressBarPreviousChats.visibility = View.VISIBLE
                    initMore()
                }
            }
        })

        mChatAdapter.setOnItemInfoExpandedListener(this)
    }

    /**
     * Same request as initNew; the skip value sent is the one before adding 50, so the second page
     * uses skip 50 and leaves 100.
     */
    private fun initMore() {
        qbChatsViewModel?.getListOfMessages(chat_dialog_id, skipPagination, qbChatsViewModel as QbChatsViewModel)
        skipPagination += 50
    }

    /**
     * Listeners are attached before the dialog is joined, so no message from the join onward is
     * missed. A failure to get the statuses manager is logged, and the join still happens.
     */
    private fun initChat() {
        if (qbChatDialog != null) {
            qbChatDialog.initForChat(QBChatService.getInstance())
            qbChatDialog.addMessageListener(chatMessageListener)
            qbChatDialog.addIsTypingListener(typingListener)
            try {
                messageStatusesManager = QBChatService.getInstance().messageStatusesManager
                messageStatusesManager?.addMessageStatusListener(messageStatusListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        initChatConnectionListener()
    }

    private fun initNew() {
        // Runs once the join succeeds and loads the first page with skip 0, leaving skipPagination
        // at 50.
        qbChatsViewModel?.getListOfMessages(chat_dialog_id, skipPagination, qbChatsViewModel as QbChatsViewModel)
        skipPagination += 50
    }

    /**
     * maxStanzas = 0 asks the join for no room history, since history comes from the ViewModel.
     * The send button is enabled only after a successful join, and join errors are only logged.
     */
    private fun initChatConnectionListener() {

        val history = DiscussionHistory()
        history.maxStanzas = 0
        qbChatDialog.join(history, object : QBEntityCallback<Any> {
            override fun onSuccess(o: Any?, bundle: Bundle?) {
                Log.e(APPTAG, "joined success")
                img_send.alpha = 1f
                img_send.isEnabled = true
                initNew()
            }

            override fun onError(e: QBResponseException?) {
                Log.e(APPTAG, "joined error" + e?.message)
            }
        })
    }

    /**
     * Delivery and read events are only logged.
     */
    private var messageStatusListener: QBMessageStatusListener = object : QBMessageStatusListener {
        override fun processMessageDelivered(messageId: String, dialogId: String, userId: Int?) {
            Log.e(APPTAG, "processMessageDelivered")
        }

        override fun processMessageRead(messageId: String, dialogId: String, userId: Int?) {
            Log.e(APPTAG, "processMessageRead")
        }
    }

    /**
     * Messages from the current user are ignored, because sendChatMessage already added them when
     * sending.
     */
    inner class ChatMessageListener : QbChatDialogMessageListenerImp() {
        override fun processMessage(s: String, qbChatMessage: QBChatMessage, integer: Int?) {
            if (qbChatMessage.senderId != userPreferences.user?.id) {
                updateLastMessageToPrevActivity(qbChatMessage.body, qbChatDialog.dialogId, qbChatMessage.dateSent, true)
                showMessage(qbChatMessage)
            }
        }
    }

    /**
     * With an adapter, the message is appended and the list scrolled to the end. While only the
     * first page is loaded (skipPagination 50), the whole list is saved to prefs. Without an
     * adapter, the message waits in unShownMessages.
     */
    fun showMessage(message: QBChatMessage) {
        if (mChatAdapter != null) {
            mArrayListQBChatMessages.add(message)
            mChatAdapter.notifyDataSetChanged()
            if (skipPagination == 50) {
                saveDataInPrefs(mArrayListQBChatMessages as ArrayList<QBChatMessage>)
            }
            scrollMessageListDown()
        } else {
            if (unShownMessages == null) {
                unShownMessages = ArrayList()
            }
            unShownMessages!!.add(message)
        }
    }

    private fun scrollMessageListDown() {
        val listViewRaces = listChatMessages
        listViewRaces?.setSelection(listViewRaces.count - 1)
    }

    /**
     * Replaces the stored messages for this dialog, clearing them before saving the given list.
     */
    private fun saveDataInPrefs(arrayList: ArrayList<QBChatMessage>) {
        val dialog = qbChatDialog
        if (dialog != null) {
            userPreferences.clearMessages(qbChatDialog.dialogId)
            userPreferences.saveListOf50Messages(arrayList, qbChatDialog.dialogId)
        }
    }

    override fun onBackPressed() {
        releaseChat()
        super.onBackPressed()
    }

    /**
     * Can run more than once (the back button, then onDestroy). If the statuses manager was never
     * obtained, it is fetched here so the status listener can still be removed. A
     * NullPointerException is logged instead of thrown.
     */
    private fun releaseChat() {
        try {
            if (qbChatDialog != null) {
                if (chatMessageListener != null) {
                    qbChatDialog.removeMessageListrener(chatMessageListener)
                }
                qbChatDialog.removeIsTypingListener(typingListener)
                if (messageStatusesManager != null) {
                    messageStatusesManager?.removeMessageStatusListener(messageStatusListener)
                } else {
                    try {
                        messageStatusesManager = QBChatService.getInstance().messageStatusesManager
                        messageStatusesManager?.removeMessageStatusListener(messageStatusListener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Compares against the adapter's count, the same count the list rows come from.
     */
    private fun isLastItem(position: Int): Boolean {
        return position == mChatAdapter.count - 1
    }

    /**
     * The login call blocks, so it runs in doInBackground. The result is "failed" on any caught
     * error and null on success, and onPostExecute checks it.
     */
    inner class Relogin : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg p0: Void?): String? {
            Log.e("Relogin", userPreferences.user.toString())

            try {
                // Login failures are logged and reported, and onPostExecute then skips initChat.
                QBChatService.getInstance().login(userPreferences.user)
            } catch (e: XMPPException) {
                e.printStackTrace()
                return "failed"
            } catch (e: IOException) {
                e.printStackTrace()
                return "failed"
            } catch (e: SmackException) {
                Log.e("Relogin", e.message)
                e.printStackTrace()
                return "failed"
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.e("Relogin", "onPostExecute")
            if (result != null) {
                showToast("Chat login failed", this@QbChatActivity)
                return
            }
            initChat()
        }
    }

    /**
     * Request code for the place picker, separate from the 101 and 102 codes used for the gallery
     * and the camera.
     */
    private val PLACE_PICKER_REQUEST = 1
}
