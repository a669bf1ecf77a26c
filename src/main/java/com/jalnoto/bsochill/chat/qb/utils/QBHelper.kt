/*
 * Wraps QuickBlox REST calls for chat dialogs, message history, users and file uploads, and hands
 * every result back through view model fields rather than return values. Each method builds a
 * request, runs it asynchronously, and its callback clears isLoading and then sets either a result
 * field or an error field (checkResponse, or error and errorLoadingHistory). The signed-in user
 * from userPreferences is read to leave the caller out of occupant and user lists, and
 * QbDialogHolder and QbUsersHolder act as shared caches that the dialog-creating methods read and
 * fill. Callers must observe the view models, because nothing is known when a method returns.
 */
package com.jalnoto.bsochill.chat.qb.utils

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.jalnoto.bsochill.chat.qb.viewModel.QbChatsViewModel
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.viewModels.ChatsViewModel
import com.google.gson.Gson
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBAttachment
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.chat.utils.DialogUtils
import com.quickblox.content.QBContent
import com.quickblox.content.model.QBFile
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.QBProgressCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.QBPagedRequestBuilder
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser

import java.io.File

class QBHelper(context: Context) : BaseHelper(context) {
    /**
     * Holds the signed-in user, whose id is compared against occupants and user lists so the
     * caller never appears as their own chat partner.
     */
    var userPreferences = UserPreferences(context)
    /**
     * A skip of 0 is the first page, so only that request shows the loading state; later pages
     * load silently. Each success replaces qbChatDialogList with just that page. For example, a
     * skip of 100 fetches dialogs 101 to 200.
     */
    fun getDialogs(skipPagination: Int, qbChatsViewModel: QbChatsViewModel){

        if (skipPagination == 0){
            qbChatsViewModel.isLoading.value = true
        }
        val requestBuilder = QBRequestGetBuilder()
        requestBuilder.limit = DIALOG_ITEMS_PER_PAGE
        requestBuilder.skip = skipPagination


        QBRestChatService.getChatDialogs(null,requestBuilder)
            .performAsync(object : QBEntityCallback<ArrayList<QBChatDialog>> {
            override fun onSuccess(result: ArrayList<QBChatDialog>, params: Bundle) {
                qbChatsViewModel.isLoading.value = false
                qbChatsViewModel.qbChatDialogList.value = result
            }

            override fun onError(responseException: QBResponseException) {
                qbChatsViewModel.isLoading.value = false
                // A failure is passed on as a PojoCheckResponse carrying the exception, for the
                // view model's observers to handle.
                qbChatsViewModel.checkResponse.value = PojoCheckResponse(2, null, null, responseException, null)
            }
        })

    }
    /**
     * Fetches one dialog by id and only logs it as JSON; errors are ignored, so nothing reaches
     * any view model.
     */
    fun getParticularDialog(dialogID: String){
        QBRequestGetBuilder().addRule("_id","eq",dialogID)

        QBRestChatService.getChatDialogById(dialogID).performAsync(object : QBEntityCallback<QBChatDialog>{
            override fun onSuccess(dialog: QBChatDialog, params: Bundle) {
               val t1 = Gson().toJson(dialog)
                Log.e("getParticularDialog", t1)
            }

            override fun onError(responseException: QBResponseException) {

            }
        })
    }
    /**
     * Sends one user request per occupant other than the signed-in user, so setDialogName runs
     * once per response with the same pos. In a group with three other members it fires three
     * times, and whichever response arrives last sets the name. A failed request never calls back.
     */
    fun getDialogName(dialog: QBChatDialog, dialogNameCallBack: DialogNameCallBack,pos:Int){
        var name = arrayOfNulls<String>(1)
        for (userId in dialog.occupants)
        {
            if (userId!=userPreferences.user?.id)
            {
                QBUsers.getUser(userId).performAsync(object : QBEntityCallback<QBUser> {
                    override fun onSuccess(qbUser: QBUser, bundle: Bundle) {
                        // A user without a full name yields an empty string, so the later non-null
                        // assertion cannot fail.
                        if (qbUser.fullName!=null) {
                            name[0] = qbUser.fullName
                        }else
                        {
                            name[0]=""
                        }
                        dialogNameCallBack.setDialogName(name[0]!!,pos)
                    }

                    override fun onError(e: QBResponseException) {
                    }
                })
            }
        }
    }

    /**
     * The new QBUser carries only an id, taken from the last listed user that is not the stored
     * user. Whole QBUser objects are compared here, not ids as in the group overload.
     */
    fun createChatDialog(users: List<QBUser>,qbChatsViewModel: ChatsViewModel){
        val user = QBUser()
        for (user1 in users) {
            if (user1 != userPreferences.user) {
                user.id = user1.id
            }
        }
        // An existing private dialog with that user is reopened, so no duplicate dialog is created
        // and no request is sent.
        if (QbDialogHolder.getInstance().hasPrivateDialogWithUser(user))
        {
            qbChatsViewModel.isLoading.value = false
            Log.e("hasPrivateDialogWithUser","true")
            qbChatsViewModel.openChatWindow.value = user
        }else{
            qbChatsViewModel.isLoading.value = true
            QBRestChatService.createChatDialog(QbDialogUtils.createDialog(users))
                .performAsync(object : QBEntityCallback<QBChatDialog>{
                override fun onSuccess(qbChatDialog: QBChatDialog, bundle: Bundle) {
                    // Both caches are filled, so a later call with the same partner takes the
                    // reopen branch above.
                    QbDialogHolder.getInstance().addDialog(qbChatDialog)
                    QbUsersHolder.getInstance().putUsers(users)
                    qbChatsViewModel.isLoading.value = false
                    Log.e(TAG,"$qbChatDialog params $bundle")
                    qbChatsViewModel.qbChatDialog.value = qbChatDialog
                }

                override fun onError(e: QBResponseException) {
                    qbChatsViewModel.isLoading.value = false
                    qbChatsViewModel.checkResponse.value = PojoCheckResponse(2,null,null,e,null)
                    Log.e(TAG,"responseException : ${e.message}")
                }

            })
        }
    }

    /**
     * Loads only messages whose text equals "Attachment", newest first by send date, 50 per page;
     * a skip of 50 returns the second page. isLoading is never set to true here, only cleared.
     */
    fun loadAttachments(chatDialogID: String, skipPagination: Int,chatViewModel:QbChatsViewModel){
        val chatDialog = QBChatDialog(chatDialogID)
        val customObjectRequestBuilder = QBMessageGetBuilder()
        customObjectRequestBuilder.addRule("message", "eq", "Attachment")

        customObjectRequestBuilder.skip = skipPagination
        customObjectRequestBuilder.limit = CHAT_HISTORY_ITEMS_PER_PAGE
        customObjectRequestBuilder.sortDesc(CHAT_HISTORY_ITEMS_SORT_FIELD)
        val requestBuilder = customObjectRequestBuilder

        QBRestChatService.getDialogMessages(chatDialog, requestBuilder)
            .performAsync(object : QBEntityCallback<ArrayList<QBChatMessage>> {
            override fun onSuccess(qbChatMessages: ArrayList<QBChatMessage>?, bundle: Bundle) {
                chatViewModel.isLoading.value = false

                // The non-null assertion throws if the SDK delivers a null list.
                chatViewModel.qbChatMessages.value = qbChatMessages!!
            }

            override fun onError(e: QBResponseException) {
                chatViewModel.isLoading.value = false
                chatViewModel.error.value = e.message
                chatViewModel.errorLoadingHistory.value = e.message
            }
        })
    }

    /**
     * user ends up holding the id of the last occupant that is not the signed-in user; it is only
     * used for the private-dialog check below.
     */
    fun createChatDialog(groupName:String,occupantIdsList:ArrayList<Int>,chatsViewModel:ChatsViewModel){
        val user = QBUser()
        for (integer in occupantIdsList)
        {
            if (integer != userPreferences.user?.id)
            {
                user.id=integer
            }
        }
        // If that occupant is the only other one and a private dialog with them already exists,
        // that chat is opened and no group dialog is created.
        if (occupantIdsList.all { it == user.id || it == userPreferences.user?.id } &&
            QbDialogHolder.getInstance().hasPrivateDialogWithUser(user))
        {
            chatsViewModel.isLoading.value = false
            Log.e("hasPrivateDialogWithUser","true")
            chatsViewModel.openChatWindow.value = user
        }else{
            chatsViewModel.isLoading.value = true
            // Builds a GROUP dialog named groupName with all given occupant ids. Unlike the list
            // overload, only the dialog is cached, not the users.
            QBRestChatService.createChatDialog(DialogUtils.buildDialog(groupName, QBDialogType.GROUP,occupantIdsList)).performAsync(object : QBEntityCallback<QBChatDialog> {
                override fun onSuccess(qbChatDialog: QBChatDialog, params: Bundle) {
                    QbDialogHolder.getInstance().addDialog(qbChatDialog)
                    chatsViewModel.isLoading.value = false
                    Log.e(TAG,"$qbChatDialog params $params")
                    chatsViewModel.qbChatDialog.value = qbChatDialog
                }

                override fun onError(responseException: QBResponseException) {
                    chatsViewModel.isLoading.value = false
                    chatsViewModel.checkResponse.value = PojoCheckResponse(2,null,null,responseException,null)
                }

            })
        }
    }

    /**
     * Same paging and ordering as loadAttachments, but with no text filter, so every message type
     * is returned.
     */
    fun loadHistory(chatDialogID: String, skipPagination: Int,qbChatsViewModel:QbChatsViewModel){
        val chatDialog = QBChatDialog(chatDialogID)
        val customObjectRequestBuilder = QBMessageGetBuilder()

        customObjectRequestBuilder.skip = skipPagination
        customObjectRequestBuilder.limit = CHAT_HISTORY_ITEMS_PER_PAGE
        customObjectRequestBuilder.sortDesc(CHAT_HISTORY_ITEMS_SORT_FIELD)
        val requestBuilder = customObjectRequestBuilder

        QBRestChatService.getDialogMessages(chatDialog, requestBuilder)
            .performAsync(object : QBEntityCallback<ArrayList<QBChatMessage>> {
            override fun onSuccess(qbChatMessages: ArrayList<QBChatMessage>, bundle: Bundle) {

                qbChatsViewModel.isLoading.value = false
                // The page replaces qbChatMessages; appending it to earlier pages is left to the
                // observer.
                qbChatsViewModel.qbChatMessages.value = qbChatMessages
            }

            override fun onError(e: QBResponseException) {
                qbChatsViewModel.isLoading.value = false
                qbChatsViewModel.error.value = e.message
                qbChatsViewModel.errorLoadingHistory.value = e.message
            }
        })
    }
    /**
     * Fetches one page of 10 users. The returned list is still empty when this method returns, and
     * the same instance is filled later and posted to userLists.
     */
    fun getUsersList(pageno: Int,chatsViewModel:ChatsViewModel):ArrayList<QBUser>{
        chatsViewModel.isLoading.value = true
        // Filled asynchronously once the request completes
        val ar = ArrayList<QBUser>()
        val pagedRequestBuilder = QBPagedRequestBuilder().apply {
            page = pageno
            perPage = 10
        }
        val extras = Bundle()
        QBUsers.getUsers(pagedRequestBuilder, extras).performAsync(object : QBEntityCallback<java.util.ArrayList<QBUser>> {

            override fun onSuccess(qbUsers: ArrayList<QBUser>, bundle: Bundle) {
                chatsViewModel.isLoading.value = false

                Log.e(TAG,qbUsers.toString())
                for (i in 0 until qbUsers.size)
                {
                    // Dropping the signed-in user means a page can hold 9 entries instead of 10.
                    if (qbUsers[i].id != userPreferences.user?.id )
                    {
                        ar.add(qbUsers[i])
                    }
                }
                chatsViewModel.userLists.value = ar
            }

            override fun onError(e: QBResponseException) {
                chatsViewModel.isLoading.value = false
                chatsViewModel.checkResponse.value = PojoCheckResponse(2,null,null,e,null)
            }
        })
        return ar
    }

    /**
     * Uploads the file, then reports a QBAttachment to callback. A null progressCallback throws
     * before any upload starts.
     */
    fun loadFileAsAttachment(file: File, callback: QBEntityCallback<QBAttachment>, progressCallback: QBProgressCallback?) {


        if (progressCallback == null)
        {
            throw NullPointerException()
        }

        QBContent.uploadFileTask(file,true, null, progressCallback).performAsync(object : QbEntityCallbackTwoTypeWrapper<QBFile, QBAttachment>(callback) {
            override fun onSuccess(qbFile: QBFile?, bundle: Bundle?) {
                // The attachment type is always "photo", whatever the file contains.
                val attachment = QBAttachment("photo")
                // A missing file id throws inside the success callback, so callback.onSuccess is
                // not reached.
                qbFile?.id?.let {
                    attachment.id = it.toString()
                }?: throw NullPointerException()
                attachment.url = qbFile?.publicUrl
                callback.onSuccess(attachment, bundle)
            }
        })
    }

    /**
     * Page sizes and sort settings shared by the paged requests above.
     */
    companion object {

        val TAG: String = QBHelper::class.java.simpleName
        /**
         * Page size for dialog lists; getDialogs callers should advance skip by this amount.
         */
        val DIALOG_ITEMS_PER_PAGE = 100

        /**
         * Sorting descending on this field puts the newest messages first.
         */
        private val CHAT_HISTORY_ITEMS_SORT_FIELD = "date_sent"
        /**
         * Page size for history and attachments; callers advance skipPagination in steps of 50.
         */
        const val CHAT_HISTORY_ITEMS_PER_PAGE = 50
    }
}
