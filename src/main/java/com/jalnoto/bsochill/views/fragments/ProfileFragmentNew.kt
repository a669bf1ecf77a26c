/*
 * Shows a user profile screen, either the signed-in user's own or another user's, chosen by id or
 * user name from the fragment arguments. bindViews creates the two view models, registers the
 * observers and wires the clicks. init then reads the arguments and starts the load, and each
 * loaded profile flows through setUpProfileTopView. That method sets the shared fields that later
 * click handlers read: isMyProfile, userProfileId, followerTypeId, isBlocked and isReadyToMessage.
 * Follow, block and contact-request taps change the screen at once, without waiting for a reply,
 * and chat taps open or create a private QuickBlox dialog.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.ListPopupWindow
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import com.jalnoto.bsochill.BuildConfig
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.models.appModels.BadgesModel
import com.jalnoto.bsochill.models.appModels.CreatorModel
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.models.retrofitModels.response.Profile
import com.jalnoto.bsochill.repository.retrofit.ACTION_FOLLOW
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.circularRequestOptions
import com.jalnoto.bsochill.viewModels.ChatsViewModel
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.BadgesAdapter
import com.jalnoto.bsochill.views.adapters.CreatorAdapter
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import com.jalnoto.bsochill.views.customViews.readMoreTextView.Link
import com.jalnoto.bsochill.views.customViews.readMoreTextView.ReadMoreOption
import com.jalnoto.bsochill.views.viewInterfaces.UpdateFollowings
import com.jalnoto.bsochill.views.viewInterfaces.UpdateProfile
import com.jalnoto.bsochill.views.viewInterfaces.UpdateSearchFollowerId
import com.google.gson.Gson
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.users.model.QBUser
import kotlinx.android.synthetic.main.fragment_profile_new.*

import java.io.Serializable
import java.util.regex.Pattern
import kotlin.math.abs

class ProfileFragmentNew : BaseFragment() {
    /**
     * Id of the profile shown. It comes from the "profileId" argument, is filled by
     * setUpProfileTopView when null or 0, and is read with !! by the follow, block and
     * contact-request calls.
     */
    private var userProfileId: Int? = null
    /**
     * Taken from the "userName" argument; when that key is present, init loads by name instead of
     * by id.
     */
    private var userProfileName: String? = ""
    /**
     * Photo URL of the last profile drawn; while it is null or blank, tapping the photo does
     * nothing.
     */
    private var imageString: String? = ""
    /**
     * True when the shown profile belongs to deviceData.userID. It picks settings or the block
     * popup, the tab set, and whether follower-list changes adjust the own following count.
     */
    private var isMyProfile = true
    /**
     * 0 means not following, so the button reads Follow and is selected; any other value reads
     * Unfollow. followUser toggles it between 0 and 1, and while it is null the button does
     * nothing.
     */
    private var followerTypeId: Int? = null
    private var channelId: Int? = null
    /**
     * Current block state of the shown user; while null, the block popup is not shown.
     */
    private var isBlocked: Boolean? = false
    /**
     * When true, the next profile update redraws only the header and keeps the pager; the profile
     * observer resets it to false after every profile.
     */
    private var updateUserVisible: Boolean = false
    /**
     * Set from the "isFromNotification" argument; when true, the back arrow is hidden.
     */
    private var isFromNotification = false
    /**
     * True when the loaded profile has contactTypeID 2. The chat icon then opens a chat; otherwise
     * a tap sends a contact request.
     */
    private var isReadyToMessage = false
    /**
     * Receives the follower type each time setUpFollowButton runs with a non-null value.
     */
    var updateSearch: UpdateSearchFollowerId? = null
    private lateinit var profileViewModel: UserProfileViewModel
    private lateinit var chatViewModel: ChatsViewModel
    /**
     * Last profile drawn; the chat click reads its QuickBlox id, display name and user id.
     */
    private var chatProfile: Profile? = null
    override fun getLayoutId(): Int = R.layout.fragment_profile_new

    /**
     * The view models must exist before observeViewModel registers observers on them. The lists
     * are filled before the lazy adapters are first touched in setCreatorAdapter and
     * setBadgesAdapter.
     */
    override fun bindViews(view: View) {

        chatViewModel = ViewModelProviders.of(this).get(ChatsViewModel::class.java)
        profileViewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        observeViewModel()
        setBadgesList()
        setCreatorList()
        setCreatorAdapter()
        setBadgesAdapter()
        ivBack.setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        ivSettings.setOnClickListener {
            // Playback in the host activity is stopped before another screen is pushed.
            if (requireActivity() is HomeActivity) (requireActivity() as HomeActivity).stopAllPlayers()
            // The own profile opens settings; anyone else's profile opens the block/unblock popup
            // instead.
            if (isMyProfile || userProfileId == deviceData?.userID)
                requireFragmentManager().addSlidingFragmentBackStack(
                        SettingsFragment(), getString(R.string.settings),
                        R.id.flContainer)
            else showBlockPopUp()
        }

        ivRewards.setOnClickListener {
            requireFragmentManager().addSlidingFragmentBackStack(
                    WalletNewFragment(), getString(R.string.wallet_fragment),
                    R.id.flContainer)
        }
        btnFollowSelection.setOnClickListener {
            followUser()
        }
        btnPremium.setOnClickListener {
            goPremium()
        }
        // Type 10 lists followers and type 11 lists followings. Only on the own profile does the
        // list get updateFollowingCount, so follow changes made there adjust the own following
        // count.
        llFollowers.setOnClickListener {
            userProfileId?.let {
                requireFragmentManager().addSlidingFragmentBackStack(
                        FollowersListFragment.newInstance(10, it)
                                .apply {
                                    if (this@ProfileFragmentNew.isMyProfile || this@ProfileFragmentNew.userProfileId == deviceData?.userID)
                                        updateFollowings = updateFollowingCount
                                }, getString(R.string.follow),
                        R.id.flContainer)
            }
        }
        llFollowings.setOnClickListener {
            userProfileId?.let {
                requireFragmentManager().addSlidingFragmentBackStack(
                        FollowersListFragment.newInstance(11, it)
                                .apply {
                                    if (this@ProfileFragmentNew.isMyProfile || this@ProfileFragmentNew.userProfileId == deviceData?.userID)
                                        updateFollowings = updateFollowingCount
                                }, getString(R.string.unfollow),
                        R.id.flContainer)
            }
        }

        // Editing needs a stored profile. After an edit, updateFromPrefs redraws the header from
        // preferences.
        ivEdit.setOnClickListener {
            if (userPreferences.userProfile != null)
                requireFragmentManager().addSlidingFragmentBackStack(
                        EditProfileFragment().apply {
                            updateProfile = updateFromPrefs
                        }, getString(R.string.edit_profile),
                        R.id.flContainer)
        }

        // When messaging is allowed, an existing private dialog with the other user's QuickBlox id
        // is opened directly with position -1. Otherwise a dialog is created for the current
        // QuickBlox user, if stored, and the other user. The created dialog arrives through the
        // chatViewModel.qbChatDialog observer, which opens it.
        ivRequestChat.setOnClickListener {
            if (isReadyToMessage)
                chatProfile?.apply {
                    var qbDialog: QBChatDialog? = QbDialogHolder.getInstance().getPrivateDialogWithUser(QBUser().apply { id = quickBloxUserID.toInt() })
                    if (qbDialog != null) {
                        Log.e("openChatWindow", Gson().toJson(qbDialog))
                        openChatsDetails(qbDialog!!, -1, qbDialog?.name!!)
                    } else {
                        // The participant list is the stored current user, when present, followed
                        // by a QuickBlox user built from the shown profile, whose login is its app
                        // user id as text.
                        var selectedUsers = java.util.ArrayList<QBUser>()
                        userPreferences.user?.let { selectedUsers.add(it) }
                        selectedUsers.add(QBUser().apply {
                            id = quickBloxUserID.toInt()
                            fullName = displayName
                            login = userID.toString()
                        })
                        ApplicationGlobal.getInstance().getQBHelper().createChatDialog(selectedUsers, chatViewModel)
                    }
                }
            else {
                // The icon's selected state records that a request was sent from this view, so a
                // second tap only shows the already-requested message.
                if (!ivRequestChat.isSelected) {
                    ivRequestChat.isSelected = !ivRequestChat.isSelected
                    sendConnectionRequest()
                    handleStringError(getString(R.string.contact_request_sent))
                } else handleStringError(getString(R.string.contact_already_requested))
            }


        }
        ivProfile.setOnClickListener {
            // Opens ImageViewFragment with the photo URL, with a fading transition rather than
            // sliding.
            if (!imageString.isNullOrBlank()) {
                requireFragmentManager().addFadingFragmentBackStack(
                        ImageViewFragment.newInstance(imageString!!, 1), "Profile Image",
                        R.id.flContainer)
            }

        }
    }


    /**
     * Attaching first touches the lazy adapter, which builds it over creatorList.
     */
    private fun setCreatorAdapter() {
        recyclerView2.adapter = demoCreatorAdapter
        demoCreatorAdapter.notifyDataSetChanged()
    }

    /**
     * Both lists get fixed entries from setBadgesList and setCreatorList, called from bindViews,
     * and the adapters show these same list instances.
     */
    private var badgesList: MutableList<BadgesModel> = mutableListOf()
    private var creatorList: MutableList<CreatorModel> = mutableListOf()

    private fun setBadgesAdapter() {
        recyclerView.adapter = demoBadgesAdapter
        demoBadgesAdapter.notifyDataSetChanged()
    }

    /**
     * Adds three fixed creator entries, all with the medal icon.
     */
    private fun setCreatorList() {
        creatorList.apply {
            add(CreatorModel("7", R.drawable.ic_medal))
            add(CreatorModel("6", R.drawable.ic_medal))
            add(CreatorModel("1", R.drawable.ic_medal))
        }
    }

    /**
     * Adds six fixed badge entries, each a label with its drawable.
     */
    private fun setBadgesList() {
        badgesList.apply {
            add(BadgesModel("Verified", R.drawable.ic_check))
            add(BadgesModel("Challenger", R.drawable.ic_challange))
            add(BadgesModel("Legend", R.drawable.ic_legends))
            add(BadgesModel("Expert", R.drawable.ic_trophy))
            add(BadgesModel("Genius", R.drawable.ic_genius))
            add(BadgesModel("Verified", R.drawable.ic_check))
        }
    }

    /**
     * The adapters are built on first access using requireContext, so that first access must
     * happen while the fragment is attached.
     */
    private val demoBadgesAdapter: BadgesAdapter by lazy {
        BadgesAdapter(requireContext(), badgesList)
    }
    private val demoCreatorAdapter: CreatorAdapter by lazy {
        CreatorAdapter(requireContext(), creatorList)
    }

    /**
     * Starts QbChatActivity with the dialog id, the given position, the whole dialog as a
     * Serializable extra, and the name of the other participant.
     */
    private fun openChatsDetails(qbChatDialog: QBChatDialog, adapterPosition: Int, name: String) {
        // The dialog name lists the participants; keep the one that isn't the current user
        var otherUserName = ""
        // This keeps the last participant whose trimmed name differs from the user's full name,
        // ignoring case, trimmed: for "Ann, Bob", where the user is Ann, it yields "Bob".
        for (participant in name.split(",")) {
            if (!participant.trim().equals(userPreferences.user?.fullName, true)) {
                otherUserName = participant.trim()
            }
        }
        val intent = Intent(requireActivity(), QbChatActivity::class.java)
        intent.putExtra("chat_dialog_id", qbChatDialog.dialogId)
        intent.putExtra("position", adapterPosition)
        intent.putExtra("extra_dialog_id", qbChatDialog as Serializable)
        intent.putExtra("User NAme", otherUserName)
        startActivity(intent)
    }

    /**
     * The factories store "profileId", "userName" and "isFromNotification" in the arguments under
     * the keys that init reads.
     */
    companion object {
        fun newInstance(profileId: Int): ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putInt("profileId", profileId)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(userName: String): ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putString("userName", userName)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(profileId: Int, isFromNotification: Boolean): ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putInt("profileId", profileId)
            bundle.putBoolean("isFromNotification", isFromNotification)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Given to EditProfileFragment; it redraws the header from the stored profile, or does nothing
     * when none is stored.
     */
    private val updateFromPrefs = object : UpdateProfile {
        override fun updateMyProfile() {
            userPreferences.userProfile?.let {
                setUpProfileTopView(it)
            }
        }
    }

    /**
     * Given to the follower lists only for the own profile. The own-profile check is repeated here
     * before the stored count is changed.
     */
    private val updateFollowingCount = object : UpdateFollowings {
        override fun updateAction(action: Int) {
            if ((isMyProfile || userProfileId == deviceData?.userID))
                userPreferences.userProfile?.let {
                    // A follow adds one following and any other action removes one. For example,
                    // 10 followings become 11 after a follow, or 9 otherwise.
                    it.following += if (action == ACTION_FOLLOW) 1 else -1
                    setUpProfileTopView(it)
                }
        }
    }

    /**
     * In the GoGoGaming flavor, appConstraintLyt hides once the app bar is fully collapsed, that
     * is, when the offset's size equals the total scroll range. With a range of 300, an offset of
     * -300 gives 300 - 300 = 0, so it hides; an offset of -120 keeps it visible.
     */
    override fun init() {
        if (BuildConfig.FLAVOR == "GoGoGaming")
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
                if (abs(i) - appBarLayout!!.totalScrollRange == 0) {
                    //  Collapsed
                    appConstraintLyt.visibility = View.GONE
                } else appConstraintLyt.visibility = View.VISIBLE
            })
        // getInt gives 0 when "profileId" is absent, so a bundle holding only "userName" leaves
        // userProfileId at 0. setUpProfileTopView later replaces that 0 with the loaded id.
        if (arguments != null) {
            this.userProfileId = arguments?.getInt("profileId")
            isFromNotification = arguments?.getBoolean("isFromNotification") ?: false
        }
        userProfileName = arguments?.getString("userName")
        // Loading needs both arguments and deviceData, and the user-name branch wins whenever that
        // key exists. Every "@" is stripped, so "@ann" is sent as "ann". The app bar stays
        // invisible until setUpProfileTopView shows it again.
        arguments?.let { args ->
            deviceData?.let { data ->
                if (args.containsKey("userName")) {
                    userProfileName?.let { name ->
                        visibilityAppBarLayout(false)
                        profileViewModel.loadProfileByUserName(
                                name.replace("@", ""),
                                data.userID,
                                data.userAuthenticationKey,
                                data.membershipTypeID,
                                data.userDeviceID,
                                true
                        )
                    }
                } else {
                    userProfileId?.let { profileId ->
                        visibilityAppBarLayout(false)
                        // Set early from the id, then set again from the loaded profile in
                        // setUpProfileTopView.
                        isMyProfile = profileId == data.userID
                        profileViewModel.loadProfile(
                                profileId,
                                data.userID,
                                data.userAuthenticationKey,
                                data.membershipTypeID,
                                data.userDeviceID,
                                true
                        )
                    }
                }
            }
        }

        // Without arguments, the own stored profile is drawn at once; observeViewModel has already
        // filled basic fields from deviceData.
        if (arguments == null)
            userPreferences.userProfile?.let {
                setUpProfileTopView(it)
            }
    }


    /**
     * Draws the header and the action buttons from a profile. It also saves the profile to
     * preferences when it is the signed-in user's.
     */
    private fun setUpProfileTopView(profile: Profile) {
        chatProfile = profile
        // The back arrow is hidden on the own profile and when the screen was opened from a
        // notification.
        ivBack.visibility = if (profile.userID == deviceData?.userID || isFromNotification) View.GONE else View.VISIBLE
        // The id is only filled when it is unset or 0, so an id already taken from the arguments
        // is kept.
        if (userProfileId == null || userProfileId == 0) userProfileId = profile.userID
        isMyProfile = profile.userID == deviceData?.userID
        visibilityAppBarLayout(true)
        if (profile.userID == deviceData?.userID)
            userPreferences.updateProfile(profile)
        // Rewards are shown only on the own profile.
        ivRewards.visibility = if (isMyProfile &&
                profile.userID == deviceData?.userID) View.VISIBLE else View.GONE
        imageString = profile.profilePhoto
        // Only these two flavors change the top and bottom views; any other flavor leaves them as
        // they are.
        if (BuildConfig.FLAVOR == "BsoChill") {
            topView.visibility = View.GONE
            bottomView.visibility = View.GONE
        } else if (BuildConfig.FLAVOR == "GoGoGaming") {
            topView.visibility = View.VISIBLE
            bottomView.visibility = View.VISIBLE
        }
        GlideApp.with(requireContext())
                .load(profile.profilePhoto)
                .apply(getCircularDarkRequestOptions()
                      ).into(ivProfile)
        tvName.text = profile.username
        tvUserName.text = profile.displayName
        if (profile.isVerified)
            iv_verified.setVisibility(View.VISIBLE)
        else
            iv_verified.setVisibility(View.INVISIBLE)
        // Capitalises the first character, so "paris" becomes "Paris". A blank location gives
        // empty text and hides the view.
        tvLocation.text = if (profile.location.isNotBlank()) "${profile.location.substring(0, 1).toUpperCase()}${profile.location.substring(1)}" else ""
        tvLocation.visibility = if (profile.location.isNotBlank()) View.VISIBLE else View.GONE
        flDescription.visibility = if (profile.status.isNotBlank()) View.VISIBLE else View.GONE
        // Built with textLength(80, 2) and used only in the plain-status branch below.
        val readMore: ReadMoreOption = ReadMoreOption.Builder(requireContext())
            .textLength(80, 2)
            .build()
        // A status containing "#" goes into tvDescriptionHash with links. Each (#\w+) match is
        // bold and underlined, and tapping it opens HashTagPostListFragment with the matched text.
        // The match stops at the first non-word character, so "#fun!" links "#fun".
        if (profile.status.isNotBlank() && profile.status.contains("#")) {
            tvDescriptionHash.visibility=View.VISIBLE
            tvPlaceDescription.visibility=View.GONE
            tvDescriptionHash.setText(profile.status.trim()).addLinks(mutableListOf<Link?>(Link(Pattern.compile("string")).apply {
                this.textColor = Color.BLACK
                this.textStyle = Link.TextStyle.BOLD
            }, Link(Pattern.compile("(#\\w+)")).apply {
                this.textColor = Color.BLACK
                this.textStyle = Link.TextStyle.BOLD
                this.underlined = true
                this.clickListener = object : Link.OnClickListener {
                    override fun onClick(text: String) {
                        requireFragmentManager().addSlidingFragmentBackStack(
                                HashTagPostListFragment.newInstance(text),
                                getString(R.string.hash_tags),
                                R.id.flContainer)
                    }

                }
            })).build()

        } else {
            // A status without "#" is shown plainly, with the read-more option applied.
            tvPlaceDescription.text=profile.status
            tvPlaceDescription.visibility=View.VISIBLE
            tvDescriptionHash.visibility=View.GONE
            readMore.addReadMoreTo(tvPlaceDescription, profile.status)
        }
        tvProfileLink.text = profile.link
        tvProfileLink.visibility = if (profile.link.isNotBlank()) View.VISIBLE else View.GONE
        tvPosts.text = profile.uploads.toString()
        tvFollowers.text = profile.followers.toString()
        tvFollowings.text = profile.following.toString()
        llFollowDetails.visibility = View.VISIBLE
        isBlocked = profile.isBlocked
        channelId = profile.channelID
        // On the own profile, the premium area replaces the follow and chat controls, and editing
        // is offered.
        if ((isMyProfile && profile.userID == deviceData?.userID)) {
            llMyPremium.visibility = View.VISIBLE
            llOtherFollow.visibility = View.GONE
            btnPremium.visibility = View.VISIBLE
            // Membership type 2 is premium, 3 and 5 are platinum
            btnPremium.text = getString(when (profile.membershipTypeID) {
                2 -> {
                    R.string.my_premium
                }
                3, 5 -> {
                    R.string.my_platinum
                }
                else -> R.string.go_premium
            })
            btnFollowSelection.visibility = View.GONE
            ivRequestChat.visibility = View.GONE
            ivEdit.visibility = View.VISIBLE
        } else {
            // On another user's profile, the follow button mirrors followerTypeID. The chat icon
            // is hidden in both branches here.
            btnFollowSelection.visibility = View.VISIBLE
            followerTypeId = profile.followerTypeID
            setUpFollowButton()
            ivRequestChat.visibility = View.GONE
            isReadyToMessage = profile.contactTypeID == 2
            llMyPremium.visibility = View.GONE
            llOtherFollow.visibility = View.VISIBLE
        }
        // For VIP profiles, the name's top margin is dimen_16 and the mask is visible; otherwise
        // it is dimen_8 and the mask is invisible. The photo margin is dimen_0 either way. The
        // params are set back on the views so the new margins take effect.
        val layoutParams = ivProfile.layoutParams as ConstraintLayout.LayoutParams
        val layoutParamTvName = tvUserName.layoutParams as ConstraintLayout.LayoutParams
        viewMask.visibility = if (profile.isVip) View.VISIBLE else View.GONE

        if (profile.isVip) {
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_0)
            layoutParamTvName.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_16)
            viewMask.visibility = View.VISIBLE
        } else {
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_0)
            layoutParamTvName.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_8)
            viewMask.visibility = View.INVISIBLE
        }
        tvUserName.layoutParams = layoutParamTvName
        ivProfile.layoutParams = layoutParams

    }


    /**
     * Does nothing while followerTypeId is null. In flavors other than the two named, only the
     * selected state changes and the text is left as it was. updateSearch is told the type
     * afterwards.
     */
    private fun setUpFollowButton() {
        followerTypeId?.let {
            btnFollowSelection.isSelected = it == 0
            if (it == 0) {
                if (BuildConfig.FLAVOR == "GoGoGaming") {
                    btnFollowSelection.text = getString(R.string.follow)
                    btnFollowSelection.setTextColor(Color.WHITE)
                } else if (BuildConfig.FLAVOR == "BsoChill") {
                    btnFollowSelection.text = getString(R.string.follow)
                    btnFollowSelection.setTextColor(Color.WHITE)
                }
            } else if (BuildConfig.FLAVOR == "GoGoGaming") {
                btnFollowSelection.text = getString(R.string.unfollow)
                btnFollowSelection.setTextColor(Color.BLACK)
            } else if (BuildConfig.FLAVOR == "BsoChill") {
                btnFollowSelection.text = getString(R.string.unfollow)
                btnFollowSelection.setTextColor(Color.WHITE)
            }
            updateSearch?.updateFollowerId(it)
        }
    }

    /**
     * Runs only while the button is enabled; the disableFollow observer controls that. The server
     * call receives the type held before the tap. Locally, 0 becomes 1 and any other value becomes
     * 0, and the follower count is parsed from its text: "10" becomes "11" on a follow, or "9"
     * otherwise.
     */
    private fun followUser() {
        deviceData?.let {
            if (btnFollowSelection.isEnabled && followerTypeId != null) {
                profileViewModel.followUser(
                        followerTypeId!!,
                        userProfileId!!,
                        it.userID,
                        it.userAuthenticationKey,
                        it.membershipTypeID,
                        it.userDeviceID)

                var oldFollowerType = followerTypeId
                followerTypeId = if (oldFollowerType == 0) 1 else 0
                tvFollowers.text = if (followerTypeId == 1) (tvFollowers.text.toString().toInt() + 1).toString() else (tvFollowers.text.toString().toInt() - 1).toString()
                setUpFollowButton()
            }
        }
    }

    private fun goPremium() {
        requireFragmentManager().addSlidingFragmentBackStack(
                PremiumFragment(), getString(R.string.go_premium),
                R.id.flContainer)
    }

    /**
     * INVISIBLE keeps the app bar's space in the layout while it waits for a profile.
     */
    private fun visibilityAppBarLayout(visible: Boolean) {
        if (visible) {
            appBarLayout.visibility = View.VISIBLE
        } else appBarLayout.visibility = View.INVISIBLE
    }

    /**
     * The popup offers the unblock list when the user is blocked and the block list otherwise. Any
     * item tap sends the opposite state and flips the local flag. The toast uses the value from
     * before the flip, so a blocked user shows "Unblocked".
     */
    private fun showBlockPopUp() {
        isBlocked?.let { isBlocked ->
            val listPopup = ListPopupWindow(requireContext())
            listPopup.setAdapter(ArrayAdapter(requireContext(),
                    R.layout.row_pop_up_item_big,
                    R.id.tvPopup,
                    if (isBlocked) resources.getStringArray(R.array.array_un_block)
                    else resources.getStringArray(R.array.array_block)))
            listPopup.setOnItemClickListener { parent, view, position, id ->
                deviceData?.let {
                    profileViewModel.blockUser(
                            !isBlocked,
                            userProfileId!!,
                            it.userID,
                            it.userAuthenticationKey,
                            it.membershipTypeID,
                            it.userDeviceID)
                }
                this.isBlocked = !isBlocked
                handleStringError("${this.tvName.text}  ${if (isBlocked) "Unblocked" else "Blocked"}")
                listPopup.dismiss()
            }
            listPopup.anchorView = hiddenView
            // The popup is anchored to hiddenView, dimen_120 wide, and as tall as its content.
            listPopup.setWidth(resources.getDimensionPixelSize(R.dimen.dimen_120))
            listPopup.height = ListPopupWindow.WRAP_CONTENT
            listPopup.show()
        }

    }

    /**
     * With no arguments, the header is pre-filled from deviceData, and the pager and tabs stay
     * hidden until a profile arrives.
     */
    private fun observeViewModel() {
        if (arguments == null) {
            visibilityAppBarLayout(true)
            deviceData?.let {
                userProfileId = it.userID
                isMyProfile = true
                ivRequestChat.visibility= View.GONE

                imageString = it.profilePhoto
                tvName.text = it.username
                tvUserName.text = it.displayName
                tvLocation.text = it.location
                GlideApp.with(requireContext())
                        .load(it.profilePhoto)
                        .apply(circularRequestOptions)
                        .into(ivProfile)
                vpProfile.visibility = View.GONE
                tabLayout.visibility = View.GONE
            }
        }

        // The host must be a BaseAppCompatActivity, because of the cast; loading shows its dialog
        // and completion dismisses it.
        chatViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })
        // A dialog created from the chat click arrives here and is opened like an existing one.
        chatViewModel.qbChatDialog.observe(viewLifecycleOwner, Observer {
            it?.let {
                Log.e("ProfileFragment", "${it.name}${it}")
                openChatsDetails(it, -1, it.name)
            }
        })

        // The profile observers use the fragment as owner, while the chat observers above use
        // viewLifecycleOwner.
        profileViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })
        // Each profile redraws the header, and the pager is rebuilt unless updateUserVisible is
        // set. The own profile gets Uploads (8), Starred (9) and Featured (23); others get Posts
        // (8) and Featured (23). offscreenPageLimit matches the tab count.
        profileViewModel.profile.observe(this, Observer { it ->
            it?.let { profile ->
                setUpProfileTopView(profile)

                if (!updateUserVisible) {
                    if (isMyProfile) {
                        vpProfile.visibility=View.VISIBLE
                            vpProfile.adapter = HomePagerAdapter(childFragmentManager, listOf(
                                    HomeObject("Uploads", ProfilePagerFragment.newInstance(profile.userID, 8)),
                                    HomeObject("Starred", ProfilePagerFragment.newInstance(profile.userID, 9)),
                                    HomeObject("Featured", ProfilePagerFragment.newInstance(profile.userID, 23))
                            ))
                        vpProfile.offscreenPageLimit = 3
                    } else {
                        vpProfile.visibility=View.VISIBLE
                        vpProfile.adapter = HomePagerAdapter(childFragmentManager, listOf(
                                HomeObject("Posts", ProfilePagerFragment.newInstance(profile.userID, 8)),
                                HomeObject("Featured", ProfilePagerFragment.newInstance(profile.userID, 23))
                        ))
                        vpProfile.offscreenPageLimit = 2
                    }
                    tabLayout.visibility = View.VISIBLE
                    tabLayout.setupWithViewPager(vpProfile)
                    addTabDivider(tabLayout, true)
                }
                updateUserVisible = false
            }
        })
        // A check response shows its error and then leaves the screen.
        profileViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
                fragmentManager?.popBackStackImmediate()
            }
        })
        // While the flag is true, the follow button is disabled and followUser ignores taps.
        profileViewModel.disableFollow.observe(this, Observer {
            it?.let { disable -> btnFollowSelection.isEnabled = !disable }
        })

    }

    /**
     * Expands the app bar and then asks the current page to scroll up. The cast expects that page
     * to be a ProfilePagerFragment.
     */
    fun scrollToTop() {
        appBarLayout.setExpanded(true)
        vpProfile.adapter?.let { adapter ->
            (adapter as HomePagerAdapter).instantiateItem(vpProfile, vpProfile.currentItem).let {
                (it as ProfilePagerFragment).scrollToTop()
            }
        }
    }

    /**
     * Nothing is sent when deviceData is null; userProfileId must be set, because of the !!.
     */
    private fun sendConnectionRequest() {
        deviceData?.let {
            profileViewModel.sendConnectionRequest(
                    otherUserId = userProfileId!!,
                    userId = it.userID,
                    authKey = it.userAuthenticationKey,
                    membershipId = it.membershipTypeID,
                    deviceId = it.userDeviceID)
        }
    }

    /**
     * On becoming visible, userProfileId is cleared just before the check, so the check passes
     * whenever deviceData is present. The own profile is then reloaded with the last flag false,
     * and isMyProfile is set to true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null) {
            if (isVisibleToUser) {
                userProfileId = null
                if (activity is HomeActivity) (activity as HomeActivity).stopAllPlayers()
                deviceData?.let {
                    if (userProfileId != null && userProfileId == it.userID || userProfileId == null) {
                        isMyProfile = true
                        updateUserVisible = false
                        profileViewModel.loadProfile(it.userID,
                                it.userID,
                                it.userAuthenticationKey,
                                it.membershipTypeID,
                                it.userDeviceID,
                               false
                                )
                    }
                }
            }
        }
    }

}
