/*
 * Shows a user's profile, either the signed-in user's own or another user's, by loading it through
 * UserProfileViewModel and rendering the header, the counts, the description and the post tabs.
 * init reads the arguments bundle and asks for the profile by id or by username. init uses
 * profileViewModel, which bindViews assigns, so bindViews has to run first; bindViews also
 * registers the observers that receive the result. Each profile that arrives goes through
 * setUpProfileTopView, which fills shared state such as userProfileId, isMyProfile, followerTypeId
 * and isBlocked. The follow, block and list handlers read that state later. Without arguments the
 * fragment starts from the cached device data and the stored profile, and each time it becomes
 * visible it reloads the user's own profile.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.models.retrofitModels.response.Profile
import com.jalnoto.bsochill.repository.retrofit.ACTION_FOLLOW
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.circularRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import com.jalnoto.bsochill.views.customViews.readMoreTextView.Link
import com.jalnoto.bsochill.views.customViews.readMoreTextView.LinkableTextView
import com.jalnoto.bsochill.views.customViews.readMoreTextView.ReadMoreOption
import com.jalnoto.bsochill.views.viewInterfaces.UpdateFollowings
import com.jalnoto.bsochill.views.viewInterfaces.UpdateProfile
import com.jalnoto.bsochill.views.viewInterfaces.UpdateSearchFollowerId
import java.util.regex.Pattern

@Suppress("DEPRECATION")
class ProfileFragment : BaseFragment() {

    private var channelId: Int? = null
    /**
     * Null until the arguments or the first rendered profile supply it. The follow, block and
     * connection calls unwrap it with !!, so they need it set.
     */
    private var userProfileId: Int? = null

    private lateinit var profileViewModel: UserProfileViewModel
    /**
     * 0 means not following, so the button is selected and reads Follow; any other value reads
     * Unfollow. followUser flips it between 0 and 1, and every rendered profile overwrites it.
     */
    private var followerTypeId: Int? = null
    /**
     * Set to true only when the rendered profile's contactTypeID is 2.
     */
    private var isReadyToMessage = false

    /**
     * Optional callback that gets the follower type and adapterPosition each time the follow
     * button is refreshed, so the list that opened this profile can mirror the change.
     */
    var updateSearch: UpdateSearchFollowerId? = null

    private var adapterPosition: Int? = null
    /**
     * When true, the next profile emission re-renders the header but does not rebuild the pager.
     * The profile observer resets it to false after every emission.
     */
    private var updateUserVisible = false
    private var userProfileName: String? = ""
    /**
     * When true, the back arrow stays hidden on another user's profile.
     */
    private var isFromNotification = false

    /**
     * Creates the view model, registers the observers, then hooks up each header control. Every
     * lookup goes through view!!, so this needs the fragment's view to exist already.
     */
    override fun bindViews(view: View) {

        // Scoping the model to this fragment gives every observer and call below the same
        // instance, and it survives configuration changes.
        profileViewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)

        observeViewModel()

        appBarAnimation()

        // Pops the top back-stack entry synchronously.
        this.view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }

        // On another user's profile the settings icon opens the block/unblock popup instead of
        // settings. The settings screen opens only when the profile counts as the user's own.
        this.view!!.findViewById<ImageView>(R.id.ivSettings).setOnClickListener {
            (requireActivity() as? HomeActivity)?.stopAllPlayers()
            if (!isMyProfile && userProfileId != deviceData?.userID) {
                showBlockPopUp()
                return@setOnClickListener
            }

            requireFragmentManager().addSlidingFragmentBackStack(SettingsLatestFragment(),
                getString(R.string.settings), R.id.flContainer)
        }

        this.view!!.findViewById<ImageView>(R.id.ivRewards).setOnClickListener {
            requireFragmentManager().addSlidingFragmentBackStack(WalletNewFragment(),
                getString(R.string.wallet_fragment), R.id.flContainer)
        }

        this.view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).setOnClickListener {
            followUser()
        }

        this.view!!.findViewById<AppCompatButton>(R.id.btnPremium).setOnClickListener {
            goPremium()
        }

        // Opens list type 10 for this profile. updateFollowingCount is attached only when the list
        // belongs to the signed-in user, so a follow or unfollow made there adjusts this header's
        // following count.
        this.view!!.findViewById<LinearLayout>(R.id.llFollowers).setOnClickListener {
            userProfileId?.let {
                val followersListFragment = FollowersListFragment.newInstance(10, it)
                if (isMyProfile) {
                    followersListFragment.updateFollowings = updateFollowingCount
                } else if (userProfileId == followersListFragment.deviceData?.userID) {
                    followersListFragment.updateFollowings = updateFollowingCount
                }
                requireFragmentManager().addSlidingFragmentBackStack(followersListFragment,
                    getString(R.string.follow), R.id.flContainer)
            }
        }

        // Same flow as the followers list, with list type 11.
        this.view!!.findViewById<LinearLayout>(R.id.llFollowings).setOnClickListener {
            userProfileId?.let {
                val followingsListFragment = FollowersListFragment.newInstance(11, it)

                if (isMyProfile) {
                    followingsListFragment.updateFollowings = updateFollowingCount
                } else if (userProfileId == followingsListFragment.deviceData?.userID) {
                    followingsListFragment.updateFollowings = updateFollowingCount
                }
                requireFragmentManager().addSlidingFragmentBackStack(followingsListFragment,
                    getString(R.string.unfollow), R.id.flContainer)
            }
        }

        // Opens only when a stored profile exists. updateFromPrefs re-renders the header from
        // preferences after the edit screen reports a change.
        this.view!!.findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            userPreferences.userProfile?.let {
                val editProfileFragment = EditProfileFragment()
                editProfileFragment.updateProfile = updateFromPrefs
                requireFragmentManager().addSlidingFragmentBackStack(editProfileFragment, getString(R.string.edit_profile), R.id.flContainer)
            }
        }

        // Opens the full-size image only when a non-blank photo URL was recorded by the last
        // render or by the device data.
        this.view!!.findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
            if (!imageString.isNullOrBlank()) {
                requireFragmentManager().addFadingFragmentBackStack(ImageViewFragment.newInstance(imageString!!, 1),
                    "Profile Image", R.id.flContainer)
            }
        }
    }

    /**
     * Sends the request with the device credentials. It does nothing without device data and needs
     * userProfileId to be non-null.
     */
    private fun sendConnectionRequest() {
        deviceData?.let {
            profileViewModel.sendConnectionRequest(userProfileId!!, it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID)
        }
    }

    @Suppress("NAME_SHADOWING")
    override fun init() {

        arguments?.let {
            // A bundle from newInstance(userName) has no id: it stays null until the profile
            // arrives. adapterPosition is 0 unless "position" was put.
            if (it.containsKey("profileId")) userProfileId = it.getInt("profileId")
            // Bundle.getBoolean gives false when the key is absent.
            isFromNotification = it.getBoolean("isFromNotification")
        }

        adapterPosition = arguments?.getInt("position")
        // Null unless the bundle was built by newInstance(userName).
        userProfileName = arguments?.getString("userName")

        // A username takes priority over an id. The "@" is stripped, so "@alex" is loaded as
        // "alex". The app bar is hidden until the profile arrives, and setUpProfileTopView shows
        // it again.
        arguments?.let { arguments ->
            deviceData?.let { deviceData ->
                if (arguments.containsKey("userName")) {
                    userProfileName?.let { mUserProfileName ->
                        visibilityAppBarLayout(false)
                        profileViewModel.loadProfileByUserName(mUserProfileName.replace("@", ""),
                            deviceData.userID, deviceData.userAuthenticationKey,
                            deviceData.membershipTypeID, deviceData.userDeviceID, true)
                    }

                } else {
                    userProfileId?.let { mUserProfileId ->
                        visibilityAppBarLayout(false)
                        // Set before the request, so ownership is known before the profile
                        // arrives.
                        isMyProfile = mUserProfileId == deviceData.userID
                        profileViewModel.loadProfile(mUserProfileId,
                            deviceData.userID, deviceData.userAuthenticationKey, deviceData.membershipTypeID, deviceData.userDeviceID, true)
                    }
                }
            }
        }

        // With no arguments the stored profile is rendered at once; observeViewModel has already
        // filled the name and photo from the device data.
        if (arguments == null) {
            userPreferences.userProfile?.let {
                setUpProfileTopView(it)
            }
        }
    }

    /**
     * Shows sBar only when the app bar is almost fully collapsed. For example, with a scroll range
     * of 500, an offset of -480 gives 0.96 and shows it, while -400 gives 0.8 and hides it.
     */
    private fun appBarAnimation() {
        view!!.findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener { appBarLayout, i ->
            val percentage = Math.abs(i.toFloat() / appBarLayout.totalScrollRange)

            view!!.findViewById<View>(R.id.sBar).visibility = if (percentage <= 0.94) View.GONE else View.VISIBLE
        }
    }

    /**
     * Defaults to true and is re-derived from the user id of each rendered profile.
     */
    private var isMyProfile = true
    private var chatProfile: Profile? = null
    /**
     * When null, the block popup is not shown at all.
     */
    private var isBlocked: Boolean? = false
    private var imageString: String? = ""

    /**
     * Renders one profile into the header. It is reached from the profile observer, from init,
     * from the edit callback and from the following-count callback. It also stores the user's own
     * profile back into preferences, so those paths stay in sync.
     */
    private fun setUpProfileTopView(profile: Profile) {
        chatProfile = profile
        // The back arrow is shown only for another user's profile that was not opened from a
        // notification.
        view!!.findViewById<ImageView>(R.id.ivBack).visibility =
            if (profile.userID != deviceData?.userID && !isFromNotification) View.VISIBLE else View.GONE
        // When the profile was opened by username, the id is learned here, and the follow, block
        // and list handlers depend on it.
        if (userProfileId == null) {
            userProfileId = profile.userID
        }

        isMyProfile = profile.userID == deviceData?.userID

        visibilityAppBarLayout(true)

        if (profile.userID == deviceData?.userID) {
            userPreferences.updateProfile(profile)
        }

        // The rewards icon shows only when the profile is the signed-in user's own.
        view!!.findViewById<ImageView>(R.id.ivRewards).visibility = when {
            isMyProfile -> if (profile.userID == deviceData?.userID) View.VISIBLE else View.GONE
            else -> View.GONE
        }

        imageString = profile.profilePhoto

        // The same photo is decoded at 30x30 and center-cropped, so it shows as a coarse backdrop
        // behind the avatar.
        GlideApp.with(requireContext())
            .load(profile.profilePhoto)
            .override(30, 30)
            .centerCrop()
            .into(view!!.findViewById<ImageView>(R.id.ivBackground))

        GlideApp.with(requireContext())
            .load(profile.profilePhoto)
            .apply(getCircularDarkRequestOptions())
            .into(view!!.findViewById<ImageView>(R.id.ivProfile))

        view!!.findViewById<TextView>(R.id.tvName).text = profile.displayName
        view!!.findViewById<TextView>(R.id.tvUserName).text = "@" + profile.username

        // INVISIBLE keeps the badge's space, so the name layout does not shift.
        if (profile.isVerified) {
            view!!.findViewById<ImageView>(R.id.iv_verified).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.iv_verified).visibility = View.INVISIBLE
        }

        view!!.findViewById<TextView>(R.id.tvLocation).text = profile.location
        view!!.findViewById<TextView>(R.id.tvLocation).visibility =
            if (!profile.location.isNullOrBlank()) View.VISIBLE else View.GONE

        view!!.findViewById<FrameLayout>(R.id.flDescription).visibility =
            if (!profile.status.isNullOrBlank()) View.VISIBLE else View.GONE

        val mReadMoreOption: ReadMoreOption = ReadMoreOption.Builder(requireContext())
            .textLength(80, 2)
            .build()

        // A null status leaves both description views as the previous render left them. A status
        // containing "#" goes to the linkable view. For example, "Love #travel" shows "#travel"
        // bold and underlined, and tapping it opens the hashtag post list for the tapped text. Any
        // other status goes to the plain view with read-more.
        profile.status?.let {

            if (it.isNotBlank() && it.contains("#")) {
                view!!.findViewById<LinkableTextView>(R.id.tvDescriptionHash).visibility = View.VISIBLE

                view!!.findViewById<TextView>(R.id.tvDescription).visibility = View.GONE

                view!!.findViewById<LinkableTextView>(R.id.tvDescriptionHash).setText(it.trim()).addLinks(
                    arrayListOf(Link(Pattern.compile("string")).apply {
                        setTextColor(Color.WHITE)
                        setTextStyle(Link.TextStyle.BOLD)
                    },
                        Link(Pattern.compile("(#\\w+)")).apply {
                            setTextColor(Color.WHITE)
                            setTextStyle(Link.TextStyle.BOLD)
                            setUnderlined(true)
                            setClickListener { text: String ->
                                requireFragmentManager().addSlidingFragmentBackStack(HashTagPostListFragment.newInstance(text), getString(R.string.hash_tags), R.id.flContainer)
                            }
                        })
                )
                    .build()
            } else {
                view!!.findViewById<TextView>(R.id.tvDescription).text = profile.status
                view!!.findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE

                view!!.findViewById<LinkableTextView>(R.id.tvDescriptionHash).visibility = View.GONE
                mReadMoreOption.addReadMoreTo(view!!.findViewById<TextView>(R.id.tvDescription), profile.status)
            }
        }

        view!!.findViewById<TextView>(R.id.tvProfileLink).text = profile.link
        view!!.findViewById<TextView>(R.id.tvProfileLink).visibility =
            if (!profile.link.isNullOrBlank()) View.VISIBLE else View.GONE

        view!!.findViewById<TextView>(R.id.tvWalletPoints).text = "Level ${profile.level}"
        view!!.findViewById<TextView>(R.id.tvWalletPoints).visibility = View.VISIBLE

        view!!.findViewById<TextView>(R.id.tvPosts).text = profile.uploads.toString()
        view!!.findViewById<TextView>(R.id.tvFollowers).text = profile.followers.toString()
        view!!.findViewById<TextView>(R.id.tvFollowings).text = profile.following.toString()

        view!!.findViewById<LinearLayout>(R.id.llFollowDetails).visibility = View.VISIBLE
        isBlocked = profile.isBlocked
        channelId = profile.channelID

        // Branch for the user's own profile. The premium button text depends on membershipTypeID:
        // 2 gives my_premium, 3 or 5 give my_platinum, and anything else gives go_premium.
        if (isMyProfile && profile.userID == deviceData?.userID) {
            view!!.findViewById<LinearLayout>(R.id.llMyPremium).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.llOtherFollow).visibility = View.GONE

            view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.VISIBLE

            view!!.findViewById<AppCompatButton>(R.id.btnPremium).text = when (profile.membershipTypeID) {
                2 -> getString(R.string.my_premium)
                3, 5 -> getString(R.string.my_platinum)
                else -> getString(R.string.go_premium)
            }

            view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).visibility = View.GONE
            view!!.findViewById<AppCompatButton>(R.id.ivRequestChat).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
        } else {
            // Branch for another user's profile: the follow controls are shown and the edit and
            // premium controls are hidden.
            view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.GONE
            view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).visibility = View.VISIBLE

            // The server's follower type replaces any value that followUser toggled locally.
            followerTypeId = profile.followerTypeID
            setUpFollowButton()

            view!!.findViewById<AppCompatButton>(R.id.ivRequestChat).visibility = View.GONE
            isReadyToMessage = profile.contactTypeID == 2
            view!!.findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.llMyPremium).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.llOtherFollow).visibility = View.VISIBLE
        }

        // The layout params are changed and then assigned back at the end of the method, so the
        // new margins take effect.
        val param = view!!.findViewById<ImageView>(R.id.ivProfile).layoutParams as ConstraintLayout.LayoutParams
        val usernameParams = view!!.findViewById<TextView>(R.id.tvUserName).layoutParams as ConstraintLayout.LayoutParams

        view!!.findViewById<View>(R.id.viewMask).visibility = if (profile.isVip) View.VISIBLE else View.GONE

        // A VIP profile uses tighter margins: 0 above the avatar and 12 above the username,
        // against 16 and 8 otherwise.
        if (profile.isVip) {
            param.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_0)
            usernameParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_12)
            view!!.findViewById<View>(R.id.viewMask).visibility = View.VISIBLE

        } else {
            param.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_16)
            usernameParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_8)
            view!!.findViewById<View>(R.id.viewMask).visibility = View.GONE
        }

        view!!.findViewById<TextView>(R.id.tvUserName).layoutParams = usernameParams
        view!!.findViewById<ImageView>(R.id.ivProfile).layoutParams = param

        // The badge follows membershipTypeID: 2 is premium, 3 is platinum, 5 is business, and
        // anything else is basic.
        GlideApp.with(requireActivity()).load(when (profile.membershipTypeID) {
            2 -> R.drawable.profile_type_premium
            3 -> R.drawable.profile_type_platinum
            5 -> R.drawable.profile_type_business
            else -> R.drawable.profile_type_basic
        }).into(view!!.findViewById<ImageView>(R.id.ivProfileType))
    }

    /**
     * The button is selected only when not following. Each refresh also reports the type and
     * adapterPosition to updateSearch. adapterPosition is 0 when the bundle had no "position" and
     * null when there was no bundle.
     */
    private fun setUpFollowButton() {
        followerTypeId?.let {

            view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).isSelected = it == 0
            view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).text = when (it) {
                0 -> getString(R.string.follow)
                else -> getString(R.string.unfollow)
            }

            updateSearch?.updateFollowerListId(it, adapterPosition)
        }
    }

    /**
     * Updates optimistically. The request carries the current type, and the local state then flips
     * without waiting for a reply. For example, 0 is sent, becomes 1, and the button reads
     * Unfollow. A tap is ignored without device data or while disableFollow has disabled the
     * button.
     */
    private fun followUser() {

        if (deviceData != null && view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).isEnabled) {
            followerTypeId?.let { it1 ->

                profileViewModel.followUser(it1, userProfileId!!,
                    deviceData!!.userID, deviceData!!.userAuthenticationKey, deviceData!!.membershipTypeID, deviceData!!.userDeviceID)

                followerTypeId = when (it1) {
                    0 -> 1
                    else -> 0
                }

                setUpFollowButton()
            }
        }
    }

    private fun goPremium() {
        requireFragmentManager().addSlidingFragmentBackStack(PremiumFragment(), getString(R.string.go_premium), R.id.flContainer)
    }

    /**
     * INVISIBLE keeps the app bar's space while the profile loads.
     */
    private fun visibilityAppBarLayout(visibility: Boolean) {

        if (visibility) {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.VISIBLE
        } else {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.INVISIBLE
        }
    }

    /**
     * The popup offers the unblock or block array depending on the current state.
     */
    private fun showBlockPopUp() {
        isBlocked?.let { isBlocked ->
            val listPopUp = ListPopupWindow(requireContext())
            listPopUp.setAdapter(ArrayAdapter<String>(requireContext(), R.layout.row_pop_up_item_big, R.id.tvPopup,
                resources.getStringArray(when (isBlocked) {
                    true -> R.array.array_un_block
                    else -> R.array.array_block
                })))

            // Any row toggles the state, whatever position was tapped.
            listPopUp.setOnItemClickListener { _, _, _, _ ->

                deviceData?.let { deviceData ->
                    profileViewModel.blockUser(!isBlocked, userProfileId!!,
                        deviceData.userID, deviceData.userAuthenticationKey, deviceData.membershipTypeID, deviceData.userDeviceID)
                }

                // The local state flips at once. The message uses the captured old value, so a
                // user who was blocked gets "Unblocked".
                this.isBlocked = !isBlocked

                handleStringError(view!!.findViewById<TextView>(R.id.tvName).text.toString() + "  " +
                    when (isBlocked) {
                        true -> "Unblocked"
                        else -> "Blocked"
                    })

                listPopUp.dismiss()
            }

            // Anchored to hiddenView, 120dp wide, with its height wrapping its rows.
            listPopUp.anchorView = view!!.findViewById(R.id.hiddenView)
            listPopUp.width = resources.getDimensionPixelSize(R.dimen.dimen_120)
            listPopUp.height = ListPopupWindow.WRAP_CONTENT

            listPopUp.show()
        }
    }

    /**
     * When there are no arguments, the header is pre-filled with the device data and the pager and
     * tabs stay hidden until a profile emission builds them. The observers then drive the loading
     * dialog, rendering, error exit and follow-button state.
     */
    private fun observeViewModel() {
        if (arguments == null) {

            visibilityAppBarLayout(true)

            deviceData?.let {
                userProfileId = it.userID
                isMyProfile = true

                view!!.findViewById<AppCompatButton>(R.id.ivRequestChat).visibility = View.GONE
                imageString = it.profilePhoto

                view!!.findViewById<TextView>(R.id.tvName).text = it.displayName
                view!!.findViewById<TextView>(R.id.tvUserName).text = it.username
                view!!.findViewById<TextView>(R.id.tvLocation).text = it.location

                GlideApp.with(requireContext())
                    .load(it.profilePhoto).apply(circularRequestOptions).into(view!!.findViewById<ImageView>(R.id.ivProfile))

                view!!.findViewById<ViewPager>(R.id.vpProfile).visibility = View.GONE
                view!!.findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            }
        }

        // The host activity must be a BaseAppCompatActivity, because the cast is unchecked.
        profileViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        // Each profile is rendered first, so isMyProfile is current when the tabs are chosen
        // below.
        profileViewModel.profile.observe(this, Observer {
            it?.let { profile ->

                setUpProfileTopView(profile)

                if (!updateUserVisible) {

                    if (isMyProfile) {

                        view!!.findViewById<ViewPager>(R.id.vpProfile).visibility = View.VISIBLE
                        // The user's own profile gets three tabs with list types 8, 9 and 23. A
                        // limit of 3 keeps all of them alive.
                        view!!.findViewById<ViewPager>(R.id.vpProfile).adapter = HomePagerAdapter(childFragmentManager, listOf(
                            HomeObject("My Posts", ProfilePagerFragment.newInstance(profile.userID, 8)),
                            HomeObject("Starred", ProfilePagerFragment.newInstance(profile.userID, 9)),
                            HomeObject("Featured", ProfilePagerFragment.newInstance(profile.userID, 23))
                        ))

                        view!!.findViewById<ViewPager>(R.id.vpProfile).offscreenPageLimit = 3

                    } else {
                        // Another user's profile gets two tabs with list types 8 and 23.
                        view!!.findViewById<ViewPager>(R.id.vpProfile).visibility = View.VISIBLE
                        view!!.findViewById<ViewPager>(R.id.vpProfile).adapter = HomePagerAdapter(childFragmentManager, listOf(
                            HomeObject("Posts", ProfilePagerFragment.newInstance(profile.userID, 8)),
                            HomeObject("Featured", ProfilePagerFragment.newInstance(profile.userID, 23))
                        ))

                        view!!.findViewById<ViewPager>(R.id.vpProfile).offscreenPageLimit = 2
                    }

                    view!!.findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                    view!!.findViewById<TabLayout>(R.id.tabLayout)
                        .setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vpProfile))

                    addTabDivider(view!!.findViewById<TabLayout>(R.id.tabLayout), true)
                }

                updateUserVisible = false
            }

        })

        // Any non-null response is reported through handleError, and then this screen is popped.
        profileViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
                fragmentManager?.popBackStackImmediate()
            }
        })

        // True disables the follow button, and followUser checks isEnabled, so taps are ignored
        // until the flag goes false.
        profileViewModel.disableFollow.observe(this, Observer {
            it?.let {
                view!!.findViewById<AppCompatButton>(R.id.btnFollowSelection).isEnabled = !it
            }
        })
    }

    /**
     * Expands the app bar and forwards to the current page. instantiateItem at currentItem is cast
     * to ProfilePagerFragment, which is the type of every tab built in observeViewModel. Nothing
     * scrolls before the pager has an adapter.
     */
    fun scrollToTop() {
        view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
        val viewPager = view!!.findViewById<ViewPager>(R.id.vpProfile)
        if (viewPager.adapter != null) {
            val currentFragment = (viewPager.adapter as HomePagerAdapter).instantiateItem(viewPager, viewPager.currentItem) as ProfilePagerFragment
            currentFragment.scrollToTop()
        }
    }

    /**
     * Passed to the edit screen. It re-renders from the stored profile, which already carries the
     * edited values.
     */
    private val updateFromPrefs = object : UpdateProfile {
        override fun updateMyProfile() {
            userPreferences.userProfile?.let {
                setUpProfileTopView(it)
            }
        }
    }

    /**
     * Passed to the follower lists. It acts only while the header shows the signed-in user's
     * profile. For example, following 10 becomes 11 after a follow and 9 after any other action.
     */
    private val updateFollowingCount = object : UpdateFollowings {
        override fun updateAction(action: Int) {
            if (isMyProfile || userProfileId == deviceData?.userID) {
                userPreferences.userProfile?.let {
                    // A follow adds one following and any other action subtracts one. The cached
                    // profile is mutated and re-rendered, and setUpProfileTopView writes it back
                    // to preferences because it is the user's own.
                    if (action == ACTION_FOLLOW) {
                        it.following += 1
                    } else {
                        it.following -= 1
                    }
                    setUpProfileTopView(it)
                }
            }
        }
    }

    /**
     * Ignored before the fragment is attached. On becoming visible, players stop and the user's
     * own profile is reloaded with false as the last argument. Clearing userProfileId just before
     * the check means the check passes whenever device data exists. The tabs are rebuilt because
     * updateUserVisible is set to false.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null) {
            if (isVisibleToUser) {
                userProfileId = null
                (activity as? HomeActivity)?.stopAllPlayers()
                deviceData?.let {deviceData ->
                    if (userProfileId == null || userProfileId == deviceData.userID) {
                        isMyProfile = true
                        updateUserVisible = false
                        profileViewModel.loadProfile(deviceData.userID,
                            deviceData.userID, deviceData.userAuthenticationKey, deviceData.membershipTypeID, deviceData.userDeviceID, false)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    /**
     * The bundle keys written here, "profileId", "position", "userName" and "isFromNotification",
     * are the ones init reads.
     */
    companion object {

        /**
         * Used from a list, so setUpFollowButton can report the follow change with this position.
         */
        fun newInstance(profileId: Int, position: Int): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    putInt("profileId", profileId)
                    putInt("position", position)
                }
            }
        }

        fun newInstance(profileId: Int): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    putInt("profileId", profileId)
                }
            }
        }

        /**
         * init takes the username path for this bundle, and the id is learned from the loaded
         * profile.
         */
        fun newInstance(userName: String): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    putString("userName", userName)
                }
            }
        }

        /**
         * A true flag keeps the back arrow hidden on another user's profile.
         */
        fun newInstance(profileId: Int, isFromNotification: Boolean): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    putInt("profileId", profileId)
                    putBoolean("isFromNotification", isFromNotification)
                }
            }
        }
    }
}
