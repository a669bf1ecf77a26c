/*
 * Holds the LiveData that chat screens observe: the loading flag, dialog list, messages and error
 * strings. Both methods do no work here and hand the dialog id, the skip offset and a view model
 * to the helper returned by ApplicationGlobal. The results therefore depend on what that helper
 * does with the view model it receives.
 */
package com.jalnoto.bsochill.chat.qb.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage

class QbChatsViewModel : ViewModel() {

    var isLoading=MutableLiveData<Boolean>()
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    var qbChatDialogList = MutableLiveData<List<QBChatDialog>>()
    var qbChatMessages = MutableLiveData<MutableList<QBChatMessage>>()
    var errorLoadingHistory = MutableLiveData<String>()
    var error = MutableLiveData<String>()


    /**
     * skipPagination is the number of messages to skip. This method returns nothing itself.
     */
    fun getListOfMessages(chat_dialog_id: String, skipPagination: Int, qbChatsViewModel: QbChatsViewModel) {
        ApplicationGlobal.getInstance().getQBHelper().loadHistory(chat_dialog_id, skipPagination, qbChatsViewModel)
    }

    /**
     * This is the same hand-off as getListOfMessages, but it goes to the helper's loadAttachments.
     */
    fun loadAttachments(chat_dialog_id: String, skipPagination: Int, qbChatsViewModel: QbChatsViewModel) {
        ApplicationGlobal.getInstance().getQBHelper().loadAttachments(chat_dialog_id,skipPagination,qbChatsViewModel)
    }

}
