/*
 * Declares the HTTP contract from which Retrofit builds an implementation at runtime. Each method
 * maps one server endpoint, whose path is resolved against the configured base URL. Each method
 * returns an unexecuted Call that the caller runs with execute or enqueue; the converter set on
 * the Retrofit instance then turns the reply body into the named response model. Most GET methods
 * repeat one identity block as query parameters (userID, userCredentials, membershipTypeID,
 * userDeviceID, appID, appVersionID, apiKey), while most writes post a single body model, a form
 * or multipart parts. Nothing here holds state, so every call has to be given all of its values
 * again.
 */
package com.jalnoto.bsochill.repository.retrofit

import com.jalnoto.bsochill.models.retrofitModels.request.AcceptChatInvitation
import com.jalnoto.bsochill.models.retrofitModels.request.ChangePassword
import com.jalnoto.bsochill.models.retrofitModels.request.CreateChatMessage
import com.jalnoto.bsochill.models.retrofitModels.request.ForgotPasswordCode
import com.jalnoto.bsochill.models.retrofitModels.request.JobPost
import com.jalnoto.bsochill.models.retrofitModels.request.JobPostAction
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.request.PostComment
import com.jalnoto.bsochill.models.retrofitModels.request.PostCommentStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PostPinStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PostStarStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PremiumRequest
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateCountry
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateFpPassword
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateNotificationStatus
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateQuickbloxUserID
import com.jalnoto.bsochill.models.retrofitModels.request.VerifyFpCode
import com.jalnoto.bsochill.models.retrofitModels.response.AllJobsBidResponses
import com.jalnoto.bsochill.models.retrofitModels.response.JobsBidResponses
import com.jalnoto.bsochill.models.retrofitModels.response.JobsResponses
import com.jalnoto.bsochill.models.retrofitModels.response.MessageMediaResponse
import com.jalnoto.bsochill.models.retrofitModels.response.NotificationNewResponse
import com.jalnoto.bsochill.models.retrofitModels.response.NotificationResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoAddComment
import com.jalnoto.bsochill.models.retrofitModels.response.PojoBlockResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatMessagesResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatRequestResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatTokenResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommentsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonJobResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCrystalsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarningResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExperienceResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreBanner
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreCategories
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.PojoFollowResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoGamesResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoGetForgotCode
import com.jalnoto.bsochill.models.retrofitModels.response.PojoHashResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoHomeChannelResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoHomeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoInvitesResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoLeaderBoardResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoLoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoMyPostsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoProfileResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoResendCode
import com.jalnoto.bsochill.models.retrofitModels.response.PojoRewardsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSearchResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSentResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSignUpResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSoundsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoUsersByUnreadPostsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoValidateFPCode
import com.jalnoto.bsochill.models.retrofitModels.response.UpdateQuickBloxUserIDResponse

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Retrofit needs exactly one HTTP-method annotation on every method declared here. Query and field
 * values are appended in the order the parameters are declared. Many neighbouring parameters share
 * a type, such as runs of Ints or Strings, so swapping two arguments at a call site still compiles
 * but sends each value under the other's name. Kotlin named arguments avoid this. A Call runs only
 * once, so a retry needs clone().
 */
interface API {


    /**
     * Both filters are Int?, and a null leaves NotificationSectionTypeID or lastNotificationID out
     * of the URL entirely rather than sending an empty value. The identity parameters that follow
     * are non-null and always sent. The first name starts with a capital N, and Retrofit writes
     * every query name exactly as it is given.
     */
    @GET("api/User/GetNotifications")
    fun apiNotificationRequest(@Query("NotificationSectionTypeID") notificationType: Int?,
                               @Query("lastNotificationID") lastNotificationID: Int?,
                               @Query("userID") userID: Int,
                               @Query("userCredentials") userCredentials: String,
                               @Query("membershipTypeID") memberShipTypeId: Int,
                               @Query("userDeviceID") userDeviceId: Int,
                               @Query("appID") appId: String,
                               @Query("appVersionID") appVersionID: String,
                               @Query("apiKey") apiKey: String): Call<NotificationNewResponse>

    //signIn
    @GET("api/User/Login")
    fun apiSignIn(@Query("username") username: String,
                  @Query("password") password: String,
                  @Query("userDeviceIdentifierID") deviceIdentifier: String,
                  @Query("deviceTypeID") deviceTypeID: String,
                  @Query("appID") appID: String,
                  @Query("appVersionID") appVersionID: String,
                  @Query("apiKey") apiKey: String,
                  @Query("userIP") userIp: String,
                  @Query("pushNotificationID") pushID: String): Call<PojoLoginResponse>


    //resendCode
    @GET("api/User/ResendCodes")
    fun apiResendCode(@Query("userID") userID: Int,
                      @Query("username") username: String,
                      @Query("password") password: String,
                      @Query("deviceTypeID") typeID: String,
                      @Query("appID") appID: String,
                      @Query("appVersionID") appVersionID: String,
                      @Query("apiKey") apiKey: String): Call<PojoResendCode>


    //signUp
    @GET("api/User/Register")
    fun apiSignUp(@Query("username") username: String,
                  @Query("password") password: String,
                  @Query("email") email: String?,
                  @Query("mobileNumber") mobileNumber: String?,
                  @Query("countryCode") counttryCode: Int?,
                  @Query("gender") gender: Int?,
                  @Query("inviteCode") inviteCode: String,
                  @Query("isAgreeTerms") isAgree: String,
                  @Query("deviceTypeID") typeID: String,
                  @Query("appID") appID: String,
                  @Query("appVersionID") versionID: String,
                  @Query("apiKey") apiKey: String,
                  @Query("pushNotificationID") pushID: String?): Call<PojoSignUpResponse>

    //verifyAccount
    @GET("api/User/Verify")
    fun apiVerify(@Query("userID") userID: Int,
                  @Query("username") username: String,
                  @Query("password") password: String,
                  @Query("emailCode") emailCode: String?,
                  @Query("mobileNumberCode") mobileNumberCode: String?,
                  @Query("inviteCode") inviteCode: String,
                  @Query("userDeviceIdentifierID") userDeviceIdentifierID: String,
                  @Query("deviceTypeID") typeId: String,
                  @Query("appID") appID: String,
                  @Query("appVersionID") appVersionID: String,
                  @Query("apiKey") apiKey: String,
                  @Query("userIP") ip: String,
                  @Query("pushNotificationID") pushID: String?): Call<PojoLoginResponse>

    //setUpProfile
    @Multipart
    @POST("api/User/UpdateUserProfile")
    fun updateProfile(@Part("displayName") displayName: RequestBody,
                      @Part("location") location: RequestBody,
                      @Part("status") status: RequestBody,
                      @Part("link") link: RequestBody,
                      @Part profileImage: MultipartBody.Part?,
                      @Part("userID") userID: RequestBody,
                      @Part("userCredentials") authkey: RequestBody,
                      @Part("membershipTypeID") memberShipTypeId: RequestBody,
                      @Part("userDeviceID") userDeviceId: RequestBody,
                      @Part("appID") appId: RequestBody,
                      @Part("appVersionID") appVersionID: RequestBody,
                      @Part("apiKey") apiKey: RequestBody): Call<PojoProfileResponse>

    //home_cardPost
    @GET("api/Post/GetHomePosts")
    fun apiGetHomeAllPosts(@Query("lastPostID") lastPostID: Int?,
                           @Query("searchTerm") searchTerm: String?,
                           @Query("categoryTypeID") categoryID: Int?,
                           @Query("challengeID") challengeId: Int?,
                           @Query("userDeviceID") userDeviceID: Int,
                           @Query("userID") userID: Int,
                           @Query("userCredentials") authKey: String,
                           @Query("membershipTypeID") memberShipTypeId: Int,
                           @Query("appID") appId: String,
                           @Query("appVersionID") appVersionID: String,
                           @Query("apiKey") apiKey: String): Call<PojoHomeResponse>

    //insightPost
    @GET("api/Post/GetSinglePost")
    fun apiGetNotificationPosts(@Query("postID") postId: Int,
                                @Query("userDeviceID") userDeviceID: Int,
                                @Query("userID") userID: Int,
                                @Query("userCredentials") authKey: String,
                                @Query("membershipTypeID") memberShipTypeId: Int,
                                @Query("appID") appId: String,
                                @Query("appVersionID") appVersionID: String,
                                @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    //updateAppExitTime
    @FormUrlEncoded
    @POST("api/User/UpdateLastSeenTime")
    fun apiLastSeen(@Field("lastSeenTime") timeStamp: String,
                    @Field("userID") userID: Int,
                    @Field("userCredentials") userKey: String,
                    @Field("membershipTypeID") membershipTypeID: Int,
                    @Field("userDeviceID") deviceID: Int,
                    @Field("appID") appId: String,
                    @Field("appVersionID") typeID: String,
                    @Field("apiKey") apiKey: String): Call<Void>

    //myFeeds
    @GET("api/Post/GetMyPosts")
    fun apiMyFeeds(@Query("lastPostID") lastPostID: Int?,
                   @Query("searchTerm") searchTerm: String?,
                   @Query("isFavorited") isFavourite: Boolean?,
                   @Query("userID") userID: Int,
                   @Query("userDeviceID") deviceID: Int,
                   @Query("userCredentials") userKey: String,
                   @Query("membershipTypeID") membershipTypeID: Int,
                   @Query("appID") appId: String,
                   @Query("appVersionID") typeID: String,
                   @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    // Explore Apis

    @GET("api/Post/GetSearchCategories")
    fun apiGetExploreCategories(@Query("userID") userID: Int,
                                @Query("userCredentials") authKey: String,
                                @Query("membershipTypeID") memberShipTypeId: Int,
                                @Query("userDeviceID") userDeviceId: Int,
                                @Query("appID") appId: String,
                                @Query("appVersionID") appVersionID: String,
                                @Query("apiKey") apiKey: String,
                                @Query("lastCategoryID") lastID: Int?)
            : Call<PojoExploreCategories>

    /**
     * Uses PojoExploreCategories as its reply model, as do the categories call above and
     * apiGetChallenge, so that one class must parse all three payloads. A change to it affects
     * each of them. lastChallengeID is optional and is omitted when null.
     */
    @GET("api/Post/GetChallenges")
    fun apiGetExploreChallenges(@Query("userID") userID: Int,
                                @Query("userCredentials") authKey: String,
                                @Query("membershipTypeID") memberShipTypeId: Int,
                                @Query("userDeviceID") userDeviceId: Int,
                                @Query("appID") appId: String,
                                @Query("appVersionID") appVersionID: String,
                                @Query("apiKey") apiKey: String,
                                @Query("lastChallengeID") lastID: Int?)
            : Call<PojoExploreCategories>

    /**
     * The four filters (lastPostID, searchTerm, categoryTypeID, challengeID) are each dropped when
     * null, so one method serves both unfiltered and filtered requests. For example, a call with
     * only searchTerm set sends searchTerm plus the identity block. Retrofit percent-encodes the
     * term, so callers pass raw text.
     */
    @GET("api/Post/GetExplorePosts")
    fun apiGetExploreDetails(@Query("lastPostID") lastPostID: Int?,
                             @Query("searchTerm") searchTerm: String?,
                             @Query("categoryTypeID") categoryID: Int?,
                             @Query("challengeID") challengeId: Int?,
                             @Query("userDeviceID") userDeviceID: Int,
                             @Query("userID") userID: Int,
                             @Query("userCredentials") authKey: String,
                             @Query("membershipTypeID") memberShipTypeId: Int,
                             @Query("appID") appId: String,
                             @Query("appVersionID") appVersionID: String,
                             @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    /**
     * Unlike apiGetChallengePosts, the challenge ID here is a non-null Int that is always sent,
     * under the capitalized name ChallengeID. In this signature userDeviceID comes third, before
     * userCredentials, which is not the order used by the calls around it. Positional arguments
     * copied from a neighbour would therefore land under the wrong names.
     */
    @GET("api/Post/GetChallenge")
    fun apiGetChallenge(@Query("ChallengeID") challengeID: Int,
                        @Query("userID") userID: Int,
                        @Query("userDeviceID") deviceId: Int,
                        @Query("userCredentials") authKey: String,
                        @Query("membershipTypeID") memberShipTypeId: Int,
                        @Query("appID") appId: String,
                        @Query("appVersionID") appVersionID: String,
                        @Query("apiKey") apiKey: String): Call<PojoExploreCategories>

    /**
     * challengeID is nullable here, so a null sends a request with no challengeID at all. For
     * example, (null, 7, ...) sends challengeID=7 with no lastPostID, and (null, null, ...) sends
     * only the identity block.
     */
    @GET("api/Post/GetPostsByChallengeID")
    fun apiGetChallengePosts(@Query("lastPostID") lastPostID: Int?,
                             @Query("challengeID") challengeId: Int?,
                             @Query("userDeviceID") userDeviceID: Int,
                             @Query("userID") userID: Int,
                             @Query("userCredentials") authKey: String,
                             @Query("membershipTypeID") memberShipTypeId: Int,
                             @Query("appID") appId: String,
                             @Query("appVersionID") appVersionID: String,
                             @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    /**
     * bannerLocationTypeID is required and sits second, between userID and userCredentials. The
     * first two parameters are both Int, so transposing userID and the banner type compiles
     * without complaint.
     */
    @GET("api/Post/GetSearchBanners")
    fun apiExploreBanner(@Query("userID") userID: Int,
                        @Query("bannerLocationTypeID") bannerType: Int,
                        @Query("userCredentials") authKey: String,
                        @Query("membershipTypeID") memberShipTypeId: Int,
                        @Query("userDeviceID") userDeviceId: Int,
                        @Query("appID") appId: String,
                        @Query("appVersionID") appVersionID: String,
                        @Query("apiKey") apiKey: String): Call<PojoExploreBanner>

    /**
     * The cursor is spelled LastUserID with a capital L, unlike lastUserID in the follower and
     * view lists, and the name is sent verbatim. The cursor and searchTerm are each omitted when
     * null, so (null, null, ...) sends only the identity block.
     */
    @GET("api/User/GetExploreUsers")
    fun apiSearchUsers(@Query("LastUserID") lastUserID: Int?,
                       @Query("searchTerm") searchTerm: String?,
                       @Query("userID") userID: Int,
                       @Query("userDeviceID") userDeviceID: Int,
                       @Query("userCredentials") authKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoSearchResponse>

    /**
     * Takes no cursor parameter, unlike the other search and list calls, so this signature cannot
     * ask for a later page. A null searchTerm is omitted. A '#' inside the term is percent-encoded
     * to %23 rather than being read as a URL fragment.
     */
    @GET("api/User/SearchHashtags")
    fun apiSearchHashTags(@Query("searchTerm") searchTerm: String?,
                          @Query("userID") userID: Int,
                          @Query("userDeviceID") userDeviceID: Int,
                          @Query("userCredentials") authKey: String,
                          @Query("membershipTypeID") memberShipTypeId: Int,
                          @Query("appID") appId: String,
                          @Query("appVersionID") appVersionID: String,
                          @Query("apiKey") apiKey: String): Call<PojoHashResponse>

    /**
     * lastChannelID is optional and is left out when null. PojoHomeChannelResponse is used by no
     * other method in this interface, so changing that model touches only this call.
     */
    @GET("api/Post/GetChannels")
    fun apiChannels(@Query("lastChannelID") lastID: Int?,
                    @Query("userID") userID: Int,
                    @Query("userDeviceID") userDeviceID: Int,
                    @Query("userCredentials") authKey: String,
                    @Query("membershipTypeID") memberShipTypeId: Int,
                    @Query("appID") appId: String,
                    @Query("appVersionID") appVersionID: String,
                    @Query("apiKey") apiKey: String): Call<PojoHomeChannelResponse>

    /**
     * channelID is a non-null Int and is always sent, while lastPostID is dropped when null. The
     * reply reuses PojoExploreDetails, the model shared with the explore, challenge, game,
     * hashtag, popular and sound post lists.
     */
    @GET("api/Post/GetPostsByChannelID")
    fun apiChannelsPosts(@Query("lastPostID") lastPostID: Int?,
                         @Query("channelID") channelId: Int,
                         @Query("userID") userID: Int,
                         @Query("userDeviceID") userDeviceID: Int,
                         @Query("userCredentials") authKey: String,
                         @Query("membershipTypeID") memberShipTypeId: Int,
                         @Query("appID") appId: String,
                         @Query("appVersionID") appVersionID: String,
                         @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    /**
     * lastGameID is optional, and with null the request carries only the identity block. The reply
     * model PojoGamesResponse is not shared with any other method here.
     */
    @GET("api/Post/GetGames")
    fun apiGetGames(@Query("lastGameID") lastID: Int?,
                    @Query("userID") userID: Int,
                    @Query("userCredentials") authKey: String,
                    @Query("membershipTypeID") memberShipTypeId: Int,
                    @Query("userDeviceID") userDeviceId: Int,
                    @Query("appID") appId: String,
                    @Query("appVersionID") appVersionID: String,
                    @Query("apiKey") apiKey: String): Call<PojoGamesResponse>

    /**
     * The required gameID comes first and the nullable lastPostID second. This reverses the
     * cursor-first order of calls such as apiChannelsPosts, so arguments cannot be copied across
     * positionally.
     */
    @GET("api/Post/GetGamePostsByGameID")
    fun apiGamePosts(@Query("gameID") gameID: Int,
                     @Query("lastPostID") lastPostID: Int?,
                     @Query("userID") userID: Int,
                     @Query("userCredentials") authKey: String,
                     @Query("membershipTypeID") memberShipTypeId: Int,
                     @Query("userDeviceID") userDeviceId: Int,
                     @Query("appID") appId: String,
                     @Query("appVersionID") appVersionID: String,
                     @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    /**
     * Hashtag text and hashtagID are both nullable, and each is omitted when null. Passing both
     * sends both, and passing neither sends only the identity block plus lastPostID if it is set.
     * The text is percent-encoded, so "#fun" goes out as %23fun.
     */
    @GET("api/Post/GetPostsByHashtag")
    fun apiGetHashTagPosts(@Query("lastPostID") lastPostID: Int?,
                           @Query("hashtag") hashTags: String?,
                           @Query("hashtagID") hashTagID: Int?,
                           @Query("userID") userID: Int,
                           @Query("userCredentials") authKey: String,
                           @Query("membershipTypeID") memberShipTypeId: Int,
                           @Query("userDeviceID") userDeviceId: Int,
                           @Query("appID") appId: String,
                           @Query("appVersionID") appVersionID: String,
                           @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    /**
     * userID here is the caller's identity value, and senderUserID, placed last, is a separate
     * required Int. Both are always sent, so mixing them up sends each ID under the other's name.
     * The reply model PojoMyPostsResponse is shared with apiUserPosts.
     */
    @GET("api/Post/GetPostsByUserID")
    fun apiPostsByUserID(@Query("lastPostID") lastPostID: Int?,
                         @Query("userID") userID: Int,
                         @Query("userCredentials") authKey: String,
                         @Query("membershipTypeID") memberShipTypeId: Int,
                         @Query("userDeviceID") userDeviceId: Int,
                         @Query("appID") appId: String,
                         @Query("appVersionID") appVersionID: String,
                         @Query("apiKey") apiKey: String,
                         @Query("senderUserID") senderUserID: Int): Call<PojoMyPostsResponse>

    /**
     * userPostID and isFeatured are both required. isFeatured is a non-null Boolean rendered as
     * "true" or "false" in the query, so this signature cannot leave it out. Only lastPostID can
     * be dropped, by passing null.
     */
    @GET("api/Post/GetUserPosts")
    fun apiUserPosts(@Query("userPostID") userPostId: Int,
                     @Query("lastPostID") lastPostID: Int?,
                     @Query("userID") userID: Int,
                     @Query("userCredentials") authKey: String,
                     @Query("membershipTypeID") memberShipTypeId: Int,
                     @Query("userDeviceID") userDeviceId: Int,
                     @Query("appID") appId: String,
                     @Query("appVersionID") appVersionID: String,
                     @Query("apiKey") apiKey: String,
                     @Query("isFeatured") isFeatured: Boolean): Call<PojoMyPostsResponse>

    /**
     * The profile key is the capitalized UserProfileID, sent next to the caller's own userID. Both
     * are required Ints placed side by side, so passing them in the wrong order compiles. The
     * reply model PojoProfileResponse is shared with apiUserProfileByName and updateProfile.
     */
    @GET("api/User/GetUserProfile")
    fun apiUserProfile(@Query("UserProfileID") userProfileId: Int,
                       @Query("userID") userID: Int,
                       @Query("userCredentials") authKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("userDeviceID") userDeviceId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoProfileResponse>

    /**
     * Same identity block and reply model as apiUserProfile, but keyed by the Username string. The
     * value is percent-encoded, so a name containing '&' goes out as %26 and cannot split the
     * query into extra parameters.
     */
    @GET("api/User/GetUserProfileByUsername")
    fun apiUserProfileByName(@Query("Username") username: String,
                             @Query("userID") userID: Int,
                             @Query("userCredentials") authKey: String,
                             @Query("membershipTypeID") memberShipTypeId: Int,
                             @Query("userDeviceID") userDeviceId: Int,
                             @Query("appID") appId: String,
                             @Query("appVersionID") appVersionID: String,
                             @Query("apiKey") apiKey: String): Call<PojoProfileResponse>

    /**
     * Requests the GetPopularPosts endpoint. lastPostID and searchTerm are both optional and are
     * dropped when null. In this method userDeviceID comes before userCredentials.
     */
    @GET("api/Post/GetPopularPosts")
    fun apiLatestPosts(@Query("lastPostID") lastPostID: Int?,
                       @Query("searchTerm") searchTerm: String?,
                       @Query("userID") userID: Int,
                       @Query("userDeviceID") userDeviceId: Int,
                       @Query("userCredentials") authKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoExploreDetails>

    /**
     * lastInviteTrackingID is optional and is omitted when null. The credential argument is called
     * userKey in this signature but still travels under the query name userCredentials.
     */
    @GET("api/User/GetInvites")
    fun apiGetInvites(@Query("lastInviteTrackingID") lastID: Int?,
                      @Query("userID") userID: Int,
                      @Query("userCredentials") userKey: String,
                      @Query("membershipTypeID") memberShipTypeId: Int,
                      @Query("userDeviceID") userDeviceId: Int,
                      @Query("appID") appId: String,
                      @Query("appVersionID") appVersionID: String,
                      @Query("apiKey") apiKey: String): Call<PojoInvitesResponse>

    /**
     * UserCount and leaderboardTypeID are both optional, and a null in either leaves that
     * parameter out. For example, (10, null, ...) sends UserCount=10 and no leaderboard type.
     */
    @GET("api/User/GetLeaderboard")
    fun apiGetLeaderBoard(@Query("UserCount") userCount: Int?,
                          @Query("leaderboardTypeID") leaderBoardTypeID: Int?,
                          @Query("userID") userID: Int,
                          @Query("userCredentials") userKey: String,
                          @Query("membershipTypeID") memberShipTypeId: Int,
                          @Query("userDeviceID") userDeviceId: Int,
                          @Query("appID") appId: String,
                          @Query("appVersionID") appVersionID: String,
                          @Query("apiKey") apiKey: String): Call<PojoLeaderBoardResponse>

    /**
     * countryCode is a required Int here. apiGetEarnings and apiGetExperiencePoints take the same
     * query name as a nullable String, so this call always sends it as digits while those may send
     * any text or leave it out.
     */
    @GET("api/User/GetCrystals")
    fun apiGetCrystals(@Query("countryCode") countryCode: Int,
                       @Query("userID") userID: Int,
                       @Query("userCredentials") userKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("userDeviceID") userDeviceId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoCrystalsResponse>

    /**
     * Requests the GetPoints endpoint. countryCode is a String? and is dropped when null. Paging
     * goes through lastInviteTrackingID, the same parameter name that apiGetInvites uses.
     */
    @GET("api/User/GetPoints")
    fun apiGetEarnings(@Query("countryCode") countryCode: String?,
                       @Query("lastInviteTrackingID") lastID: Int?,
                       @Query("userID") userID: Int,
                       @Query("userCredentials") userKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("userDeviceID") userDeviceId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoEarningResponse>

    /**
     * Has exactly the parameter list and order of apiGetEarnings and differs only in path and
     * reply model. A call site can switch between the two by changing the method name alone.
     */
    @GET("api/User/GetExperiencePoints")
    fun apiGetExperiencePoints(@Query("countryCode") countryCode: String?,
                               @Query("lastInviteTrackingID") lastID: Int?,
                               @Query("userID") userID: Int,
                               @Query("userCredentials") userKey: String,
                               @Query("membershipTypeID") memberShipTypeId: Int,
                               @Query("userDeviceID") userDeviceId: Int,
                               @Query("appID") appId: String,
                               @Query("appVersionID") appVersionID: String,
                               @Query("apiKey") apiKey: String): Call<PojoExperienceResponse>

    /**
     * The whole UpdateCountry object is serialized as the request body by the configured
     * converter. Unlike the GET calls, this signature attaches no query parameters, so anything
     * the server needs has to be carried inside that model.
     */
    @POST("api/User/UpdateCountryCode")
    fun apiUpdateCountry(@Body countryUpdateRequest: UpdateCountry): Call<PojoCommonResponse>

    /**
     * Takes no cursor or filter, so only the seven identity values are sent, and all of them are
     * required. The path sits under api/Store instead of api/User.
     */
    @GET("api/Store/GetRewards")
    fun apiGetRewards(@Query("userID") userID: Int,
                      @Query("userCredentials") userKey: String,
                      @Query("membershipTypeID") memberShipTypeId: Int,
                      @Query("userDeviceID") userDeviceId: Int,
                      @Query("appID") appId: String,
                      @Query("appVersionID") appVersionID: String,
                      @Query("apiKey") apiKey: String): Call<PojoRewardsResponse>

    /**
     * A body-only POST like apiUpdateCountry. Its reply is parsed into PojoCommonResponse, which
     * the country, transaction and contact-accept calls share, so that model must accept each of
     * their replies.
     */
    @POST("api/User/UpdateIsNotificationsEnabled")
    fun apiUpdateNotifications(@Body notificationStatus: UpdateNotificationStatus): Call<PojoCommonResponse>

    /**
     * Sends the PremiumRequest model as the body of a POST to PostTransaction. The reply is parsed
     * with the shared PojoCommonResponse model.
     */
    @POST("api/User/PostTransaction")
    fun apiGoPremium(@Body goPremium: PremiumRequest): Call<PojoCommonResponse>

    /**
     * userFollowingID is a required Int sent alongside, and separately from, the caller's userID.
     * searchTerm and lastUserID are dropped when null, so (42, null, null, ...) sends
     * userFollowingID=42 plus the identity block.
     */
    @GET("api/User/GetUserFollowing")
    fun apiGetFollowings(@Query("userFollowingID") userFollowingID: Int,
                         @Query("searchTerm") searchTerm: String?,
                         @Query("lastUserID") lastID: Int?,
                         @Query("userID") userID: Int,
                         @Query("userCredentials") userKey: String,
                         @Query("membershipTypeID") memberShipTypeId: Int,
                         @Query("userDeviceID") userDeviceId: Int,
                         @Query("appID") appId: String,
                         @Query("appVersionID") appVersionID: String,
                         @Query("apiKey") apiKey: String): Call<PojoFollowResponse>

    /**
     * Matches apiGetFollowings, with userFollowerID in place of userFollowingID and the
     * GetUserFollowers path. Both parse into PojoFollowResponse, which the post views, favorites
     * and tags lists also reuse.
     */
    @GET("api/User/GetUserFollowers")
    fun apiGetFollowers(@Query("userFollowerID") userFollowerID: Int,
                        @Query("searchTerm") searchTerm: String?,
                        @Query("lastUserID") lastID: Int?,
                        @Query("userID") userID: Int,
                        @Query("userCredentials") userKey: String,
                        @Query("membershipTypeID") memberShipTypeId: Int,
                        @Query("userDeviceID") userDeviceId: Int,
                        @Query("appID") appId: String,
                        @Query("appVersionID") appVersionID: String,
                        @Query("apiKey") apiKey: String): Call<PojoFollowResponse>


    /**
     * postID is required and lastUserID is optional paging, omitted when null. The reply is the
     * user-list model PojoFollowResponse rather than a post model.
     */
    @GET("api/Post/GetPostViews")
    fun apiGetViews(@Query("postID") postId: Int,
                    @Query("lastUserID") lastID: Int?,
                    @Query("userID") userID: Int,
                    @Query("userCredentials") userKey: String,
                    @Query("membershipTypeID") memberShipTypeId: Int,
                    @Query("userDeviceID") userDeviceId: Int,
                    @Query("appID") appId: String,
                    @Query("appVersionID") appVersionID: String,
                    @Query("apiKey") apiKey: String): Call<PojoFollowResponse>

    /**
     * Has the same parameter shape and reply model as apiGetViews, only with the GetPostFavorites
     * path.
     */
    @GET("api/Post/GetPostFavorites")
    fun apiGetLikes(@Query("postID") postId: Int,
                    @Query("lastUserID") lastID: Int?,
                    @Query("userID") userID: Int,
                    @Query("userCredentials") userKey: String,
                    @Query("membershipTypeID") memberShipTypeId: Int,
                    @Query("userDeviceID") userDeviceId: Int,
                    @Query("appID") appId: String,
                    @Query("appVersionID") appVersionID: String,
                    @Query("apiKey") apiKey: String): Call<PojoFollowResponse>

    /**
     * Adds an optional searchTerm after the cursor, which apiGetViews and apiGetLikes lack. Both
     * optional values are omitted when null.
     */
    @GET("api/Post/GetPostTags")
    fun apiGetTaggedUsers(@Query("postID") postId: Int,
                          @Query("lastUserID") lastID: Int?,
                          @Query("searchTerm") searchTerm: String?,
                          @Query("userID") userID: Int,
                          @Query("userCredentials") userKey: String,
                          @Query("membershipTypeID") memberShipTypeId: Int,
                          @Query("userDeviceID") userDeviceId: Int,
                          @Query("appID") appId: String,
                          @Query("appVersionID") appVersionID: String,
                          @Query("apiKey") apiKey: String): Call<PojoFollowResponse>

    /**
     * A body-only POST whose reply has its own model, UpdateQuickBloxUserIDResponse, rather than
     * the shared PojoCommonResponse. The request class name spells the middle word with a
     * lowercase b, and the response class name does not.
     */
    @POST("api/User/UpdateQuickBloxUserID")
    fun apiUpdateQBUserID(@Body userId: UpdateQuickbloxUserID): Call<UpdateQuickBloxUserIDResponse>

    /**
     * The cursor is the capitalized LastChannelID, which is optional and omitted when null. The
     * reply model PojoChatsResponse is used by no other method here.
     */
    @GET("api/Chat/GetDirectChannels")
    fun apiGetAllChats(@Query("LastChannelID") lastID: Int?,
                       @Query("userID") userID: Int,
                       @Query("userCredentials") userKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("userDeviceID") userDeviceId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoChatsResponse>

    /**
     * Takes no paging or filter, so all seven identity values are required and sent. The reply is
     * parsed as PojoChatRequestResponse.
     */
    @GET("api/User/GetContacts")
    fun apiGetContacts(@Query("userID") userID: Int,
                       @Query("userCredentials") userKey: String,
                       @Query("membershipTypeID") membershipTypeID: Int,
                       @Query("userDeviceID") userDeviceID: Int,
                       @Query("appID") appID: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String): Call<PojoChatRequestResponse>

    /**
     * In this call the identity block comes first and the paging values last. ChannelID is
     * required, while LastChannelID and LastMessageID are nullable and omitted when null.
     * ChronologicalTypeID is a required String sent as given after encoding. For example, (…,
     * null, 5, null, t) sends ChannelID=5 and ChronologicalTypeID=t with no Last… parameters.
     */
    @GET("api/Chat/GetMessages")
    fun apiUserChatMessages(@Query("userID") userID: Int,
                            @Query("userCredentials") userKey: String,
                            @Query("membershipTypeID") memberShipTypeId: Int,
                            @Query("userDeviceID") userDeviceId: Int,
                            @Query("appID") appId: String,
                            @Query("appVersionID") appVersionID: String,
                            @Query("apiKey") apikey: String,
                            @Query("LastChannelID") lastID: Int?,
                            @Query("ChannelID") channelId: Int,
                            @Query("LastMessageID") messageId: Int?,
                            @Query("ChronologicalTypeID") chronologicalType: String): Call<PojoChatMessagesResponse>

    @Multipart
    @POST("api/Chat/CreateChatMedia")
    fun createChatMedia(@PartMap data:
                        HashMap<String, RequestBody>,
                        @Part file: MultipartBody.
                        Part): Call<MessageMediaResponse>

    /**
     * Sends the CreateChatMessage model as the body, with no separate query parameters. The reply
     * is parsed into PojoSentResponse.
     */
    @POST("api/Chat/CreateMessage")
    fun apiCreateMessage(@Body message: CreateChatMessage): Call<PojoSentResponse>

    /**
     * Attaches no identity parameters. This method, apiValidateFpCode and apiSetNewPassword each
     * send only their body model.
     */
    @POST("api/User/SendPasswordChangePasscode")
    fun apiGetForgotCode(@Body username: ForgotPasswordCode): Call<PojoGetForgotCode>


    /**
     * Posts the VerifyFpCode model. The reply is parsed into PojoValidateFPCode, which no other
     * method uses.
     */
    @POST("api/User/ValidatePasswordChangePasscode")
    fun apiValidateFpCode(@Body validateCode: VerifyFpCode): Call<PojoValidateFPCode>

    /**
     * Sends only the seven required identity values. The reply is parsed into
     * PojoChatTokenResponse.
     */
    @GET("api/User/GetChatAccessToken")
    fun getChatAccessToken(@Query("userID") userID: Int,
                           @Query("userCredentials") userKey: String,
                           @Query("membershipTypeID") membershipTypeID: Int,
                           @Query("userDeviceID") userDeviceID: Int,
                           @Query("appID") appID: String,
                           @Query("appVersionID") appVersionID: String,
                           @Query("apiKey") apiKey: String): Call<PojoChatTokenResponse>


    /**
     * The reply is parsed as PojoLoginResponse, the model that the sign-in, verification and
     * changePassword calls also return, so any change to it affects all four.
     */
    @POST("api/User/UpdatePassword")
    fun apiSetNewPassword(@Body resetPassword: UpdateFpPassword): Call<PojoLoginResponse>

    @Multipart
    @POST("api/Post/CreatePost")
    fun uploadPost(@PartMap data:
                   Map<String, @JvmSuppressWildcards RequestBody>, @Part files:
                   List<MultipartBody.Part>): Call<PojoActionResponse>

    /**
     * Posts the ChangePassword model. The reply is parsed as the shared PojoLoginResponse.
     */
    @POST("api/User/ChangePassword")
    fun changePassword(@Body changeBody: ChangePassword):
            Call<PojoLoginResponse>

    /**
     * Posts a PostComment body. The reply model PojoAddComment is separate from
     * PojoCommentsResponse, which apiGetComments uses.
     */
    @POST("api/Post/CreateComment")
    fun apiAddComment(@Body commentString: PostComment):
            Call<PojoAddComment>

    /**
     * apiJobPostActions maps the same api/Action/PostAction path. The two methods differ only in
     * body type (PostAction versus JobPostAction), and both parse into PojoActionResponse, so only
     * the serialized fields tell the two requests apart.
     */
    @POST("api/Action/PostAction")
    fun apiPostActions(@Body
                       requestBody: PostAction):
            Call<PojoActionResponse>

    /**
     * The star, pin and comment-status updates each post their own model to a separate
     * UpdatePost…Status path. All three share PojoActionResponse as the reply model.
     */
    @POST("api/Post/UpdatePostStarsStatus")
    fun apiPostStarStat(@Body
                        requestBody: PostStarStatus):
            Call<PojoActionResponse>

    /**
     * The pinned-status counterpart of apiPostStarStat, with only the body type and path changed.
     */
    @POST("api/Post/UpdatePostPinnedStatus")
    fun apiPostPinStat(@Body
                       requestBody: PostPinStatus):
            Call<PojoActionResponse>

    /**
     * The comment-status counterpart of the star and pin updates. As with every method here, a
     * reply that the converter cannot parse into PojoActionResponse comes back as a failure of the
     * Call rather than as a body.
     */
    @POST("api/Post/UpdatePostCommentsStatus")
    fun apiPostCommentStat(@Body
                           requestBody: PostCommentStatus):
            Call<PojoActionResponse>

    /**
     * postID and commentParentID are both non-null Ints, so a parent ID is always sent. This
     * signature has no nullable form that leaves it out, and it takes no paging parameter.
     */
    @GET("api/Post/GetComments")
    fun apiGetComments(@Query("postID") postId: Int,
                       @Query("commentParentID") commentParentID: Int,
                       @Query("userID") userID: Int,
                       @Query("userCredentials") userKey: String,
                       @Query("membershipTypeID") memberShipTypeId: Int,
                       @Query("userDeviceID") userDeviceId: Int,
                       @Query("appID") appId: String,
                       @Query("appVersionID") appVersionID: String,
                       @Query("apiKey") apiKey: String):
            Call<PojoCommentsResponse>

    /**
     * This call, apiCommentNotifications and apiPeopleNotifications share one signature and the
     * NotificationResponse reply model, and differ only in path. apiNotificationRequest uses a
     * separate model, NotificationNewResponse. lastNotificationID is omitted when null.
     */
    @GET("api/User/GetPostNotifications")
    fun apiPostNotifications(@Query("lastNotificationID") lastID: Int?,
                             @Query("userID") userID: Int,
                             @Query("userCredentials") userKey: String,
                             @Query("membershipTypeID") memberShipTypeId: Int,
                             @Query("userDeviceID") userDeviceId: Int,
                             @Query("appID") appId: String,
                             @Query("appVersionID") appVersionID: String,
                             @Query("apiKey") apiKey: String):
            Call<NotificationResponse>

    /**
     * Identical in parameters and reply model to apiPostNotifications. Only the
     * GetCommentNotifications path differs.
     */
    @GET("api/User/GetCommentNotifications")
    fun apiCommentNotifications(@Query("lastNotificationID") lastID: Int?,
                                @Query("userID") userID: Int,
                                @Query("userCredentials") userKey: String,
                                @Query("membershipTypeID") memberShipTypeId: Int,
                                @Query("userDeviceID") userDeviceId: Int,
                                @Query("appID") appId: String,
                                @Query("appVersionID") appVersionID: String,
                                @Query("apiKey") apiKey: String):
            Call<NotificationResponse>

    /**
     * The third call with the same signature as the post and comment notification calls, pointed
     * at GetPeopleNotifications.
     */
    @GET("api/User/GetPeopleNotifications")
    fun apiPeopleNotifications(@Query("lastNotificationID") lastID: Int?,
                               @Query("userID") userID: Int,
                               @Query("userCredentials") userKey: String,
                               @Query("membershipTypeID") memberShipTypeId: Int,
                               @Query("userDeviceID") userDeviceId: Int,
                               @Query("appID") appId: String,
                               @Query("appVersionID") appVersionID: String,
                               @Query("apiKey") apiKey: String):
            Call<NotificationResponse>

    /**
     * Posts the AcceptChatInvitation model to AcceptContactRequest. The reply is parsed with the
     * shared PojoCommonResponse model.
     */
    @POST("api/User/AcceptContactRequest")
    fun apiAcceptChatRequest(@Body request: AcceptChatInvitation):
            Call<PojoCommonResponse>

    /**
     * lastUserID is optional and omitted when null. The reply model PojoBlockResponse is used by
     * no other method here.
     */
    @GET("api/User/GetUserBlocks")
    fun apiBlockedUsers(@Query("lastUserID") lastID: Int?,
                        @Query("userID") userID: Int,
                        @Query("userCredentials") userKey: String,
                        @Query("membershipTypeID") memberShipTypeId: Int,
                        @Query("userDeviceID") userDeviceId: Int,
                        @Query("appID") appId: String,
                        @Query("appVersionID") appVersionID: String,
                        @Query("apiKey") apiKey: String):
            Call<PojoBlockResponse>

    /**
     * Unlike every other last… cursor in this interface, lastSoundID is a non-null Int. It is
     * therefore always sent, and null cannot be used to leave it out.
     */
    @GET("api/Post/GetSounds")
    fun apiGetSongs(@Query("lastSoundID") lastID: Int,
                    @Query("userID") userID: Int,
                    @Query("userCredentials") authkey: String,
                    @Query("membershipTypeID") membershipTypeID: Int,
                    @Query("userDeviceID") userDeviceID: Int,
                    @Query("appID") appID: String,
                    @Query("appVersionID") appVersionID: String,
                    @Query("apiKey") apiKey: String): Call<PojoSoundsResponse>

    /**
     * soundID is required, while lastPostID is dropped when null. The reply reuses
     * PojoExploreDetails, like the other post-list calls.
     */
    @GET("api/Post/GetPostsBySoundID")
    fun apiSoundPosts(@Query("lastPostID") lastPostID: Int?,
                      @Query("soundID") soundID: Int,
                      @Query("userID") userID: Int,
                      @Query("userDeviceID") userDeviceID: Int,
                      @Query("userCredentials") userKey: String,
                      @Query("membershipTypeID") membershipTypeID: Int,
                      @Query("appID") appID: String,
                      @Query("appVersionID") appVersionID: String,
                      @Query("apiKey") apiKey: String):
            Call<PojoExploreDetails>

    /**
     * A second mapping of api/Action/PostAction, used with the JobPostAction model. Nothing in the
     * URL distinguishes it from apiPostActions.
     */
    @POST("api/Action/PostAction")
    fun apiJobPostActions(@Body
                          requestBody: JobPostAction):
            Call<PojoActionResponse>

    /**
     * Posts the JobPost model to the CreateJobBid path. The reply is parsed into
     * PojoCommonJobResponse, which is used only here.
     */
    @POST("api/Post/CreateJobBid")
    fun apiCreateJob(@Body
                     jobPost: JobPost):
            Call<PojoCommonJobResponse>

    /**
     * The job calls take userID and userDeviceID as Long, while most other calls use Int. Both
     * render as plain decimal digits, so equal values produce the same query text, but callers
     * holding Ints must call toLong(). JobCount is optional, and isBidded is a required Boolean
     * sent as "true" or "false".
     */
    @GET("api/Post/GetJobs")
    fun apiGetJobs(@Query("JobCount") jobCount: Int?,
                   @Query("userID") userID: Long,
                   @Query("userCredentials") userKey: String,
                   @Query("membershipTypeID") membershipTypeID: Int,
                   @Query("userDeviceID") userDeviceID: Long,
                   @Query("appID") appID: String,
                   @Query("appVersionID") appVersionID: String,
                   @Query("apiKey") apiKey: String,
                   @Query("isBidded") isBidded: Boolean): Call<JobsResponses>


    /**
     * jobID is a Long? and is dropped when null, in which case the request carries only the
     * identity block.
     */
    @GET("api/Post/GetJobBid")
    fun apiGetBidJob(@Query("jobID") jobID: Long?,
                     @Query("userID") userID: Long,
                     @Query("userCredentials") userKey: String,
                     @Query("membershipTypeID") memberShipTypeId: Int,
                     @Query("userDeviceID") userDeviceId: Long,
                     @Query("appID") appId: String,
                     @Query("appVersionID") appVersionID: String,
                     @Query("apiKey") apiKey: String):
            Call<JobsBidResponses>

    /**
     * JobBidCount and jobID are both optional. For example, (null, 12L, ...) sends jobID=12 with
     * no JobBidCount. The reply model AllJobsBidResponses is distinct from the JobsBidResponses
     * that apiGetBidJob returns.
     */
    @GET("api/Post/GetJobBidsByJobID")
    fun apiGetBidJobByJobId(@Query("JobBidCount") jobBidCount: Int?,
                            @Query("jobID") jobID: Long?,
                            @Query("userID") userID: Long,
                            @Query("userCredentials") userKey: String,
                            @Query("membershipTypeID") memberShipTypeId: Int,
                            @Query("userDeviceID") userDeviceId: Long,
                            @Query("appID") appId: String,
                            @Query("appVersionID") appVersionID: String,
                            @Query("apiKey") apiKey: String):
            Call<AllJobsBidResponses>

    /**
     * Here lastPostID is a Long? placed last, whereas the other lastPostID parameters are Int? and
     * usually come first. A null omits it, leaving only the identity block.
     */
    @GET("api/Post/GetUsersByUnreadPosts")
    fun apiGetUsersByUnreadPosts(@Query("userID") userID: Int,
                                 @Query("userCredentials") userKey: String,
                                 @Query("membershipTypeID") memberShipTypeId: Int,
                                 @Query("userDeviceID") userDeviceId: Int,
                                 @Query("appID") appId: String,
                                 @Query("appVersionID") appVersionID: String,
                                 @Query("apiKey") apiKey: String,
                                 @Query("lastPostID") lastID: Long?):
            Call<PojoUsersByUnreadPostsResponse>


}
