/*
 * Collects the network layer's shared settings: base URLs and app credentials read from string
 * resources, integer codes for error kinds, actions and post or story types, relative endpoint
 * paths, and two helpers that wrap strings and files as multipart pieces. The resource-backed
 * values are top-level properties set when this file's class first loads, so ApplicationGlobal's
 * instance must already hold a context by then. RestClient reads BASE_URL each time it builds a
 * Retrofit.
 */
package com.jalnoto.bsochill.repository.retrofit

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.ApplicationGlobal

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Retrofit's builder throws IllegalArgumentException unless the base URL's path ends in a slash,
 * so this resource must end with one. Because it is a var, reassigning it affects only clients
 * built afterwards.
 */
var BASE_URL = ApplicationGlobal.getInstance().applicationContext.getString(R.string.BASE_URL)
var BASE_DUMMY_URL = ApplicationGlobal.getInstance().applicationContext.getString(R.string.BUNNY_URL)
var APP_ID = ApplicationGlobal.getInstance().applicationContext.getString(R.string.APP_ID)
var API_KEY = ApplicationGlobal.getInstance().applicationContext.getString(R.string.API_KEY)
/**
 * Kept as String constants, unlike the Int codes below.
 */
const val VERSION_ID = "150"
const val DEVICE_TYPE_ID = "6"

const val TERMS_CONDITIONS_URL = "https://blog.company.example/terms-of-use-and-privacy-policy"
const val PRIVACY_URL = "https://www.app.example/privacy.html"
const val TERMS_OF_USE_URL = "https://www.app.example/terms.html"

const val ERROR_TYPE_RETROFIT = 1
const val ERROR_TYPE_EXCEPTION = 2
const val ERROR_TYPE_API = 3

/**
 * Action codes are not contiguous, and every value from here through the Action Type group is
 * distinct, so a when over them never matches two names. A new code needs a number that is not
 * already used.
 */
const val ACTION_NULL = 0
const val ACTION_UPDATE_USER = 2
const val ACTION_FOLLOW = 3
const val ACTION_UNFOLLOW = 4
const val ACTION_DELETE_OWN_POST = 13
const val ACTION_DELETE_OTHER_POST = 22
const val ACTION_FAVORITE_POST = 19
const val ACTION_UN_FAVORITE_POST = 23
const val ACTION_READ_MESSAGE = 20
const val ACTION_SHARE_MESSAGE = 21
const val ACTION_REPORT_POST = 39
const val ACTION_RCLEAR_UNREAD = 71
const val ACTION_CREATE_COMMENT = 84
const val ACTION_READ_MESSAGE_LOOP = 88
const val ACTION_BLOCK_USER = 96
const val ACTION_UNBLOCK_USER = 97
const val ACTION_STAR_POST = 103
const val ACTION_UN_STAR_POST = 104
const val ACTION_TAP_BANNER = 105
const val ACTION_REDEEM = 107
const val ACTION_LOGOUT = 108
const val ACTION_DISCOVER = 109
const val ACTION_INFLUENCER = 113
const val POST_STORY_JOB_ID = 121
const val FavoritedAJob = 111
const val UnfavoritedAJob = 112


// Action Type
const val DENY_ACTION_TYPE_ID = 69
const val SEND_REQUEST_ACTION_TYPE_ID = 67

// Post Types
const val POST_TYPE_IMAGE = 4
/**
 * Image and video each have two post codes (4 and 8, 6 and 5), so a check against only one of a
 * pair misses the other.
 */
const val POST_TYPE_VIDEO_II = 5
const val POST_TYPE_VIDEO = 6
const val POST_TYPE_STORIES = 7
const val POST_TYPE_IMAGE_II = 8
/**
 * Story types 1 and 2 do not collide with the post types 4 to 8.
 */
const val STORY_TYPE_IMAGE = 1
const val STORY_TYPE_VIDEO = 2
const val TYPE_WITH_AUDIO = -0x2
/**
 * TYPE_NO_AUDIO is zero, so an Int left at its default compares equal to it rather than to
 * TYPE_WITH_AUDIO.
 */
const val TYPE_NO_AUDIO = 0

/**
 * Paths carry no leading slash, so Retrofit resolves them against the full path of BASE_URL. With
 * a leading slash they would replace that path instead.
 */
const val REGISTER = "api/User/Register"
const val VERIFY = "api/User/Verify"
const val RESEND_CODE = "api/User/ResendCodes"
const val SIGN_IN = "api/User/Login"
const val USER_CHANGE_PASSWORD = "api/User/ChangePassword"
const val GET_FORGOT_PASSWORD_CODE = "api/User/SendPasswordChangePasscode"
const val VALIDATE_FP_CODE = "api/User/ValidatePasswordChangePasscode"
const val RESET_PASSWORD = "api/User/UpdatePassword"
const val EXPLORE_BANNER = "api/Post/GetSearchBanners"
const val EXPLORE_SEARCH = "api/User/GetExploreUsers"
const val EXPLORE_CHALLENGES = "api/Post/GetChallenges"
const val EXPLORE_SEARCH_BY_HASH_TAGS = "api/User/SearchHashtags"
const val EXPLORE_CATEGORIES = "api/Post/GetSearchCategories"
const val EXPLORE_DETAILS = "api/Post/GetExplorePosts"
const val GET_CHALLENGE = "api/Post/GetChallenge"
const val GET_POSTS_BY_CHALLENGE = "api/Post/GetPostsByChallengeID"
const val API_GET_GAMES_LIST = "api/Post/GetGames"
const val SOUND_POSTS = "api/Post/GetPostsBySoundID"
const val API_GAME_CONTENT = "api/Post/GetGamePostsByGameID"
const val GET_USER_PROFILE = "api/User/GetUserProfile"
const val GET_USER_PROFILE_BY_NAME = "api/User/GetUserProfileByUsername"
const val HOME_MY_FEEDS = "api/Post/GetMyPosts"
const val API_HOME_ALL_POSTS = "api/Post/GetHomePosts"
const val UPDATE_USER_PROFILE = "api/User/UpdateUserProfile"
const val GET_USER_POSTS = "api/Post/GetUserPosts"
const val GET_POSTS_BY_USERID = "api/Post/GetPostsByUserID"

const val ADD_POST_COMMENT = "api/Post/CreateComment"
const val API_POST_STAR_ACTIONS = "api/Post/UpdatePostStarsStatus"

const val GET_POST_COMMENTS = "api/Post/GetComments"
const val API_POST_ACTIONS = "api/Action/PostAction"
const val UPDATE_QUICKBLOX_USERID = "api/User/UpdateQuickBloxUserID"
const val UPDATE_COUNTRY_CODE = "api/User/UpdateCountryCode"
const val HOME_CHANNELS = "api/Post/GetChannels"
const val HOME_LATEST_POST = "api/Post/GetPopularPosts"

const val HOME_CHANNEL_POSTS = "api/Post/GetPostsByChannelID"
const val UPDATE_NOTIFICATIONS_STATUS = "api/User/UpdateIsNotificationsEnabled"

const val API_CREATE_POST = "api/Post/CreatePost"
const val GET_FOLLOWINGS = "api/User/GetUserFollowing"

const val API_SINGLE_POST = "api/Post/GetSinglePost"
const val NOTIFICATION_POST = "api/User/GetPostNotifications"

const val NOTIFICATION_REQUEST = "api/User/GetNotifications"
const val NOTIFICATION_PEOPLE = "api/User/GetPeopleNotifications"
const val NOTIFICATION_COMMENTS = "api/User/GetCommentNotifications"

const val API_GET_CRYSTALS = "api/User/GetCrystals"
const val API_GET_REWARDS = "api/Store/GetRewards"
const val API_GET_EARNING = "api/User/GetPoints"


const val API_GET_LEADER_BOARD = "api/User/GetLeaderboard"
const val API_GET_EXPERIENCE_POINTS= "api/User/GetExperiencePoints"
const val API_GET_INVITES= "api/User/GetInvites"
const val API_GET_PREMIUM = "api/User/PostTransaction"
const val API_UPDATE_LAST_SEEN = "api/User/UpdateLastSeenTime"
const val API_GET_JOBS= "api/Post/GetJobs"
const val API_POST_CREATE_JOB_BID_REQUEST= "api/Post/CreateJobBid"
const val API_GET_BID_JOBS= "api/Post/GetJobBid"
const val API_GET_BID_JOBS_BY_JOBID= "api/Post/GetJobBidsByJobID"
const val API_GET_POST_LIKES= "api/Post/GetPostFavorites"
const val API_GET_POST_VIEWS= "api/Post/GetPostViews"
const val API_GET_POST_TAGGED_USERS= "api/Post/GetPostTags"
const val API_GET_POST_HASH_TAGS= "api/Post/GetPostsByHashtag"

const val GET_FOLLOWERS= "api/User/GetUserFollowers"
const val API_POST_PIN_ACTIONS = "api/Post/UpdatePostPinnedStatus"
const val API_POST_COMMENT_ACTIONS = "api/Post/UpdatePostCommentsStatus"
const val GET_BLOCKED_USERS = "api/User/GetUserBlocks"
const val GET_USERS_BY_UNREAD_POSTS = "api/Post/GetUsersByUnreadPosts"
const val API_GET_CHAT_CONTACTS = "api/User/GetContacts"
const val API_ACCEPT_CHAT_INVITATION = "api/User/AcceptContactRequest"
const val API_GET_CHAT_TOKEN = "api/User/GetChatAccessToken"
const val API_GET_ALL_CHATS = "api/Chat/GetDirectChannels"
const val API_ALL_USER_MESSAGES = "api/Chat/GetMessages"
const val API_UPLOAD_CHAT_IMAGE = "api/Chat/CreateChatMedia"
const val API_SEND_TEXT_MESSAGE = "api/Chat/CreateMessage"
const val API_GET_SONGS= "api/Post/GetSounds"
/**
 * When passed as partName to createPartFromFile, this text becomes the form field name in the
 * part's Content-Disposition header.
 */
const val PROFILE_PHOTO_PART = "ProfilePhoto"


/**
 * The body is typed multipart/form-data, which names no charset, so OkHttp encodes the text as
 * UTF-8. For example, createPartFromString("abc") yields a three-byte body.
 */
fun createPartFromString(partString: String): RequestBody {
    return RequestBody.create(MultipartBody.FORM, partString)
}

/**
 * The file body is read from disk when the request is written, not here, so the file must still
 * exist then. partFile.name supplies the filename, so pic.jpg under part ProfilePhoto is sent with
 * filename pic.jpg. Its content type is the form type, not one derived from the extension.
 */
fun createPartFromFile(partName: String, partFile: File): MultipartBody.Part {
    val requestFile = RequestBody.create(MultipartBody.FORM, partFile)
    return MultipartBody.Part.createFormData(partName, partFile.name, requestFile)
}
