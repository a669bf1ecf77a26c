/*
 * Builds QuickBlox chat dialogs and compares their membership. Member lookups go through the
 * QbUsersHolder cache, so dialog-based diffs and names depend on users being loaded there first.
 * Diffs match users by id and then drop the user held in UserPreferences. It also converts
 * occupant ids between lists and comma-joined strings.
 */
package com.jalnoto.bsochill.chat.qb.utils

import android.text.TextUtils
import android.util.Log
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.utils.DialogUtils
import com.quickblox.users.model.QBUser

object QbDialogUtils {

  private val  TAG = QbDialogUtils::class.java.simpleName
  private var userPrefs:UserPreferences
  /**
   * Runs once, on first use of the object, so ApplicationGlobal must already have its instance by
   * then.
   */
  init {
      userPrefs = UserPreferences(ApplicationGlobal.getInstance().applicationContext)
  }

    /**
     * Returns null unless one or two users are given (one: the creator is added on creation), so
     * group dialogs are never built here.
     */
    fun createDialog(users: List<QBUser>): QBChatDialog? {

    var dialog: QBChatDialog? = null
    if (isPrivateChat(users)) {
      dialog = DialogUtils.buildDialog(*users.toTypedArray())
    }
    return dialog
  }

  private fun isPrivateChat(users: List<QBUser>): Boolean {
    return users.size in 1..2
  }

  fun getAddedUsers(dialog: QBChatDialog, currentUsers: List<QBUser>): List<QBUser> {
    val previousUsers = getQbUsersFromQbDialog(dialog)
    return getAddedUsers(previousUsers, currentUsers)
  }

  /**
   * Keeps current users whose id is absent from the previous list: previous ids [1,2] and current
   * ids [2,3] give [3].
   */
  fun getAddedUsers(previousUsers: List<QBUser>, currentUsers: List<QBUser>): List<QBUser> {
    val addedUsers = ArrayList<QBUser>()
    for (currentUser in currentUsers) {
      val added = previousUsers.any { currentUser.id == it.id }
      if (!added) {
        addedUsers.add(currentUser)
      }
    }
    // List remove uses equals and drops only the first match, so the stored user is excluded only
    // if equals matches it.
    addedUsers.remove(userPrefs.user)
    return addedUsers
  }

  fun getRemovedUsers(dialog: QBChatDialog, currentUsers: List<QBUser>): List<QBUser> {
    val previousUsers = getQbUsersFromQbDialog(dialog)
    return getRemovedUsers(previousUsers, currentUsers)
  }

  /**
   * Mirror of getAddedUsers: previous ids [1,2] and current ids [2,3] give [1]. Here `removed` is
   * true when the user is still present.
   */
  private fun getRemovedUsers(previousUsers: List<QBUser>, currentUsers: List<QBUser>): List<QBUser> {
    val removedUsers = java.util.ArrayList<QBUser>()

    for (previousUser in previousUsers) {
      val removed = currentUsers.any { previousUser.id == it.id }
      if (!removed) {
        removedUsers.add(previousUser)
      }
    }
    removedUsers.remove(userPrefs.user)
    return removedUsers
  }





  fun logDialogUsers(qbDialog: QBChatDialog) {
      Log.e(TAG, "Dialog "+getDialogName(qbDialog) )
    val occupants = qbDialog.occupants
    logUsersByIds(occupants)
  }

  fun logUsers(users: List<QBUser>) {
    for (user in users) {
      Log.e(TAG, user.id.toInt().toString() + " " + user.fullName)
    }
  }

  private fun logUsersByIds(users: List<Int>) {
    for (userId in users) {
      val user = QbUsersHolder.getInstance().getUserById(userId)
    }
  }

  fun getUserIds(users: List<QBUser>): Array<Int> {
    val arr = ArrayList<Int>()
    for (user in users) {
      arr.add(user.id)
    }
    return arr.toTypedArray()
  }

    /**
     * Group dialogs use their own name. Private dialogs use the cached recipient's full name, fall
     * back to the login when that name is empty, and fall back to the dialog name when the
     * recipient is not cached.
     */
    fun getDialogName(dialog: QBChatDialog): String {
    // chat name
    val chatName: String
    if (dialog.type == QBDialogType.GROUP) {
      chatName = dialog.name
    } else {
      val recipientUserId = dialog.recipientId
      var user = QbUsersHolder.getInstance()
          .getUserById(recipientUserId)
      if (user != null) {
        chatName = if (TextUtils.isEmpty(user.getFullName())) user.getLogin() else user.getFullName()
      } else {
        chatName = dialog.name
      }

    }

    return chatName
  }

  /**
   * Fails with a RuntimeException on the first occupant missing from QbUsersHolder, and this
   * happens for both dialog-based diff methods.
   */
  private fun getQbUsersFromQbDialog(dialog: QBChatDialog): List<QBUser> {
    val users = java.util.ArrayList<QBUser>()
    val occupantsIds = dialog.occupants
    for (integer in occupantsIds) {
      val user = QbUsersHolder.getInstance()
          .getUserById(integer)
      if (user != null) {
        users.add(user)
      } else {// This shouldn't happen as we should always have all users in memory
        throw RuntimeException("User from dialog is not in memory. This should never happen, or we are screwed")
      }
    }
    return users
  }

  fun getOccupantsIdsListFromString(occupantIds: String): List<Int> {
    // dropLastWhile strips trailing empty pieces: "1,2," gives [1,2] and "" gives an empty list.
    // An empty or non-numeric middle piece, as in "1,,2", makes Integer.valueOf throw
    // NumberFormatException.
    val stringIds = occupantIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }
    val ids = java.util.ArrayList<Int>()
    for (occupantId in stringIds) {
      ids.add(Integer.valueOf(occupantId))
    }

    return ids
  }

  fun getOccupantsIdsStringFromList(occupantIdsList: Collection<Int>): String {
    // Inverse of getOccupantsIdsListFromString: [1,2] becomes "1,2".
    return TextUtils.join(",", occupantIdsList)
  }

  fun buildPrivateChatDialog(dialogId: String, recipientId: Int?): QBChatDialog {
    // A null recipientId throws NullPointerException here.
    val dialog = DialogUtils.buildPrivateDialog(recipientId!!)
    dialog.setDialogId(dialogId)
    return dialog
  }

}
