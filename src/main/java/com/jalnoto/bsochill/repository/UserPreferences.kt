/*
 * Persists the app's login state, cached server data and chat session details in one private
 * SharedPreferences file. Plain values are stored directly, while objects and lists are turned
 * into JSON with Gson and parsed back on read. Every setter writes through one shared Editor and
 * then calls apply, so changes reach memory at once and disk in the background. Readers either
 * check contains first and return null for a missing key, or hand a default straight to Gson.
 */
package com.jalnoto.bsochill.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.SharedPreferences
import com.jalnoto.bsochill.chat.qb.utils.LoginType
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.models.retrofitModels.response.Profile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.users.model.QBUser

private const val PREF_MESSAGES_CONST = "Messages preference"


/**
 * Prefix for per-dialog message keys. The dialog id is appended directly, so dialog "d1" is stored
 * under "Prefs messagesd1".
 */
private const val PREF_MESSAGES = "Prefs messages"


private const val DIALOGS_CONST = "Diaogs constant"


private const val QBUSER = "QBUser"


private const val PREF_USER_PASSWORD = "UserPassword"


private const val PREF_USER_FULL_NAME = "UserFullName"


private const val PREF_USER_EMAIL = "UserEmail"


private const val PREF_USER_ID = "UserID"


private const val PREF_LOGIN_TYPE = "LoginType"


private const val PREF_SESSION_TOKEN = "SessionToken"


private const val PREFS_QB_CHAT_TOKEN = "QB Chat Token"


private const val PREFS_MY_FEEDS = "my feeds"


private const val PREFS_EXPLORE_LIST = "explore list"


private const val PREFS_EARNINGS = " my earnings"


private const val PREFS_USER_PROFILE = "profile"


private const val FCMToken = "FCMToken"


private const val PREFS_DEVICE_CONFIG = "device data"


private const val PREFS_SHOW_POST_DEMO_SCREEN = "demo post screen"


private const val PREFS_SHOW_INVITE_DIALOG = "invite dialog"


private const val PREFS_SHOW_CONTEST_POPUP = "Contest Popup"


private const val PREFS_SHOW_DEMO_SCREEN = "demo screen"


private const val PREFS_DIALOGS = "Prefs Dialogs"


private const val PREFS_IS_REPEAT = "is repeat"


private const val PREFS_IS_LOGIN = "is login"


/**
 * Every key in this class lives in this one file, so clearPrefs wipes all of them at once.
 */
private const val PREFS_FILE_NAME = "BSoChill"

class UserPreferences(context: Context) {
    private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
    /**
     * One Editor is made at construction and shared by all setters. Puts accumulate on it until
     * the next apply, so a put without apply would be committed by whichever setter applies next.
     */
    private val mEditor: SharedPreferences.Editor = mSharedPreferences.edit()

    /**
     * Removes every key, including the login flag, so isAlreadyLogin reads false afterwards.
     */
    fun clearPrefs() {
        mEditor.clear()
        mEditor.apply()
    }

    val isAlreadyLogin: Boolean get() = mSharedPreferences.getBoolean(PREFS_IS_LOGIN, false)

    /**
     * Defaults to true when never set, which matches what userLogin writes.
     */
    val isRepeatModeOn: Boolean get() = mSharedPreferences.getBoolean(PREFS_IS_REPEAT, true)

    fun setRepeatMode(repeatMode: Boolean) {
        mEditor.putBoolean(PREFS_IS_REPEAT, repeatMode)
        mEditor.apply()
    }

    /**
     * setRepeatMode applies once by itself, and the final apply then commits the login flag and
     * the JSON login response.
     */
    fun userLogin(deviceData: LoginResponse) {
        setRepeatMode(true)
        mEditor.putBoolean(PREFS_IS_LOGIN, true)
        mEditor.putString(PREFS_DEVICE_CONFIG, Gson().toJson(deviceData))
        mEditor.apply()
    }

    fun updateUserInitial(deviceData: LoginResponse) {
        mEditor.putString(PREFS_DEVICE_CONFIG, Gson().toJson(deviceData))
        mEditor.apply()
    }

    fun setDemoScreenCount(count: Int) {
        mEditor.putInt(PREFS_SHOW_DEMO_SCREEN, count)
        mEditor.apply()
    }

    val demoScreenCount: Int get() = mSharedPreferences.getInt(PREFS_SHOW_DEMO_SCREEN, 0)

    fun setContestPopupCount(count: Int) {
        mEditor.putInt(PREFS_SHOW_CONTEST_POPUP, count)
        mEditor.apply()
    }

    val contestPopupCount: Int get() = mSharedPreferences.getInt(PREFS_SHOW_CONTEST_POPUP, 0)

    fun setInviteDialog(isDialog: Boolean) {
        mEditor.putBoolean(PREFS_SHOW_INVITE_DIALOG, isDialog)
        mEditor.apply()
    }

    fun getInviteDialog(): Boolean = mSharedPreferences.getBoolean(PREFS_SHOW_INVITE_DIALOG, false)

    fun setDemoPostScreenCount(count: Int) {
        mEditor.putInt(PREFS_SHOW_POST_DEMO_SCREEN, count)
        mEditor.apply()
    }

    val demoPostScreenCount: Int get() = mSharedPreferences.getInt(PREFS_SHOW_POST_DEMO_SCREEN, 0)

    /**
     * Checks contains first, so an absent key gives null instead of passing Gson the empty
     * default.
     */
    val deviceData: LoginResponse? get() = if (mSharedPreferences.contains(PREFS_DEVICE_CONFIG)) Gson().fromJson<LoginResponse>(mSharedPreferences.getString(PREFS_DEVICE_CONFIG, ""), LoginResponse::class.java) else null

    /**
     * A null profile is ignored, and any earlier saved profile stays in place.
     */
    fun updateProfile(profile: Profile?) {
        profile?.let {
            mEditor.putString(PREFS_USER_PROFILE, Gson().toJson(it))
            mEditor.apply()
        }

    }

    /**
     * There is no contains check here. With no saved profile, Gson parses the empty default, which
     * yields null.
     */
    val userProfile: Profile? get() = Gson().fromJson<Profile>(mSharedPreferences.getString(PREFS_USER_PROFILE, ""), Profile::class.java)

    /**
     * Each call returns a new LiveData holding a one-time snapshot, and later updateProfile calls
     * do not reach it. Setting value directly means this must run on the main thread.
     */
    fun getLiveMyProfile(): LiveData<Profile> {

        val data: MutableLiveData<Profile> = MutableLiveData()
        data.value = Gson().fromJson<Profile>(mSharedPreferences.getString(PREFS_USER_PROFILE, ""), Profile::class.java)
        return data
    }

    fun updateMyEarnings(earning: PojoEarning?) {
        earning?.let {
            mEditor.putString(PREFS_EARNINGS, Gson().toJson(it))
            mEditor.apply()
        }

    }

    val myEarnings: PojoEarning? get() = Gson().fromJson<PojoEarning>(mSharedPreferences.getString(PREFS_EARNINGS, ""), PojoEarning::class.java)

    fun saveExploreList(exploreList: List<Post>) {
        mEditor.putString(PREFS_EXPLORE_LIST, Gson().toJson(exploreList))
        mEditor.apply()
    }

    fun getExploreData(): List<Post>? {
        // The anonymous TypeToken keeps the List<Post> element type, which a plain class literal
        // would lose to erasure.
        return Gson().fromJson<List<Post>>(mSharedPreferences.getString(PREFS_EXPLORE_LIST, ""), object : TypeToken<List<Post>>() {}.type)
    }


    fun saveMyFeeds(exploreList: List<Post>) {
        mEditor.putString(PREFS_MY_FEEDS, Gson().toJson(exploreList))
        mEditor.apply()
    }

    fun getMyFeeds(): List<Post>? {
        return Gson().fromJson<List<Post>>(mSharedPreferences.getString(PREFS_MY_FEEDS, ""), object : TypeToken<List<Post>>() {}.type)
    }

    fun saveQuickbloxUserID(chatToken: Long) {
        mEditor.putLong(PREFS_QB_CHAT_TOKEN, chatToken)
        mEditor.apply()
    }

    /**
     * The contains check separates an ID that was never saved from one stored as 0, so the 0
     * default is never returned for a missing key.
     */
    val quickbloxUserID: Long? get() {
        return if (mSharedPreferences.contains(PREFS_QB_CHAT_TOKEN)) mSharedPreferences.getLong(PREFS_QB_CHAT_TOKEN, 0) else null
    }

    /**
     * The login type is stored by its toString, so getLoginType returns that text rather than a
     * LoginType.
     */
    fun save(loginType: LoginType, sessionToken: String) {
        mEditor.putString(PREF_LOGIN_TYPE, loginType.toString())
        mEditor.putString(PREF_SESSION_TOKEN, sessionToken)
        mEditor.apply()
    }

    fun getLoginType(): String? = if (mSharedPreferences.contains(PREF_LOGIN_TYPE)) mSharedPreferences.getString(PREF_LOGIN_TYPE, "") else null

    fun getQBSession(): String? = if (mSharedPreferences.contains(PREF_SESSION_TOKEN)) mSharedPreferences.getString(PREF_SESSION_TOKEN, "") else null

    /**
     * Writes the id as a string and the main fields under their own keys, plus the whole user as
     * JSON. Only the JSON copy is read back by user.
     */
    fun saveUser(user: QBUser) {
        mEditor.putString(PREF_USER_ID, user.id.toString())
        mEditor.putString(PREF_USER_EMAIL, user.email)
        mEditor.putString(PREF_USER_FULL_NAME, user.fullName)
        mEditor.putString(PREF_USER_PASSWORD, user.password)
        mEditor.putString(QBUSER, Gson().toJson(user))
        mEditor.apply()
    }

    val user: QBUser? get() = Gson().fromJson<QBUser>(mSharedPreferences.getString(QBUSER, ""), QBUser::class.java)

    /**
     * Stores whatever list is passed, one key per dialog. Nothing here trims it to fifty.
     */
    fun saveListOf50Messages(messages: ArrayList<QBChatMessage>, dialogId: String) {
        mEditor.putString("$PREF_MESSAGES$dialogId", Gson().toJson(messages))
        mEditor.apply()
    }

    /**
     * A null default is passed, Gson returns null for null input, and the elvis operator turns
     * that into an empty list, so callers never get null.
     */
    fun getLast50Messages(dialogId: String): ArrayList<QBChatMessage> = Gson().fromJson<ArrayList<QBChatMessage>?>(mSharedPreferences.getString("$PREF_MESSAGES$dialogId", null), object : TypeToken<ArrayList<QBChatMessage>>() {}.type) ?: ArrayList()

    fun clearMessages(dialogId: String) {
        mEditor.remove("$PREF_MESSAGES$dialogId")
        mEditor.apply()
    }
}
