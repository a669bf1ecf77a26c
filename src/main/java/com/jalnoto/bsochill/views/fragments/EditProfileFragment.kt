/*
 * Lets the user edit their profile text fields and photo, then submits them through
 * UserProfileViewModel. bindViews creates the view model and registers its observers, and init
 * then fills the form from userPreferences.userProfile. A file handed to onTaskResponse goes to a
 * cropper, and the cropped result reaches onActivityResult, where it is previewed and kept in
 * profilePhoto. When the view model emits a profile, it is saved to preferences and copied into
 * the stored device data. The listener is then notified and the fragment pops itself off the back
 * stack.
 */
package com.jalnoto.bsochill.views.fragments

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Profile
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.viewInterfaces.UpdateProfile
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File

class EditProfileFragment: BaseImageUploadFragment() {


    /**
     * Stays null until a crop succeeds, so a submit without a new photo passes null to
     * updateProfile.
     */
    private var profilePhoto: File? = null

    private var userProfile: Profile? = null
    /**
     * Called once a profile update has been stored; when it is null, nobody outside this fragment
     * is told.
     */
    var updateProfile: UpdateProfile? = null

    private lateinit var profileViewModel: UserProfileViewModel


    override fun getLayoutId(): Int = R.layout.fragment_edit_profile

    override fun bindViews(view: View) {
        // Scoped to this fragment, and observeViewModel uses the fragment as lifecycle owner, so
        // the observers go away when the fragment is destroyed.
        profileViewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        observeViewModel()

        // Returning true on ACTION_DOWN claims the gesture for the layout. Tapping empty space
        // therefore closes the keyboard, and later events of that touch are not passed elsewhere.
        this.view!!.findViewById<ConstraintLayout>(R.id.csInsideLayout).setOnTouchListener { _, event ->
            if(event.action == MotionEvent.ACTION_DOWN){
                hideKeyboard()
                true
            }else{
                false
            }
        }

        this.view!!.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            updateProfile()
        }

        this.view!!.findViewById<ImageView>(R.id.ivChangeImage).setOnClickListener {
            uploadImageDialog()
        }

        if("BsoChill".equals("GoGoGaming", ignoreCase = true)){
            this.view!!.findViewById<ImageView>(R.id.ivChangeImage).setImageResource(R.drawable.ic_add_picture_game)
        }else{
            this.view!!.findViewById<ImageView>(R.id.ivChangeImage).setImageResource(R.drawable.ic_add_picture)
        }
    }

    override fun init() {
        setToolBar()
        // May be null, and updateView then leaves every field and the photo as the layout defines
        // them.
        userProfile = userPreferences.userProfile
        updateView()
    }

    private fun updateView(){
        if(userProfile != null) {
            // These lookups use view!!, so init must run only after the fragment's view exists.
            view!!.findViewById<EditText>(R.id.etLink).setText(userProfile?.link)
            view!!.findViewById<EditText>(R.id.etLocation).setText(userProfile?.location)
            view!!.findViewById<EditText>(R.id.etName).setText(userProfile?.displayName)
            view!!.findViewById<EditText>(R.id.etStatus).setText(userProfile?.status)

            GlideApp.with(requireContext())
                .load(userProfile?.profilePhoto)
                .apply(getCircularDarkRequestOptions())
                .into(view!!.findViewById<ImageView>(R.id.ivProfile))
        }
    }



    private fun setToolBar(){
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.edit_profile)
        view!!.findViewById<Toolbar>(R.id.toolbar).elevation = 0f
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }


    private fun updateProfile() {
        // When getDeviceData returns null, nothing is sent and no message is shown. Each field is
        // trimmed first, so " Ann " is sent as "Ann" and a name of only spaces is sent as an empty
        // string.
        getDeviceData()?.let {
            profileViewModel.updateProfile(
                profilePhoto,
                view!!.findViewById<EditText>(R.id.etName).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.etLocation).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.etStatus).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.etLink).text.toString().trim(),
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID
            )
        }
    }


    override fun onTaskResponse(file: File?) {
        file?.let {
            // A null file is ignored silently, while a path that no longer exists on disk shows a
            // snackbar.
            if(file.exists()){
                // The crop is fixed at a 4:3 ratio. Starting it with this fragment sends the
                // result to this fragment's onActivityResult with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(file))
                    .setGuidelines(CropImageView.Guidelines.OFF)
                    .setFixAspectRatio(true)
                    .setAspectRatio(4, 3)
                    .setMultiTouchEnabled(true)
                    .start(requireContext(),this)
            }else{
                (requireActivity() as BaseAppCompatActivity).showSnackBar("File doesn't exists")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // This is read before resultCode is checked, but it is used only in the OK and error
            // branches; a cancelled crop changes nothing.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {

                GlideApp.with(requireContext())
                    .load(File(result.uri.path))
                    .apply(getCircularDarkRequestOptions())
                    .into(view!!.findViewById<ImageView>(R.id.ivProfile))

                // The preview and the stored file point at the same cropped path. The photo is
                // uploaded only on the next submit.
                profilePhoto = File(result.uri.path)
            }else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showToast("Cropping failed: ${result.error}", requireContext())
            }
        }
    }



    private fun observeViewModel() {
        profileViewModel.isLoading.observe(this, Observer {
            // The !! throws if isLoading ever carries null.
            if (it!!)
                (activity as BaseAppCompatActivity).showDialog()
            else
                (activity as BaseAppCompatActivity).dismissDialog()
        })

        profileViewModel.checkResponse.observe(this, Observer {
            if (it != null)
                handleError(it)
        })

        profileViewModel.userNameError.observe(this, Observer {
            if (it != null) {
                // Only true shows the message; false and null are ignored.
                if (it)
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Username can not be empty")
            }
        })

        profileViewModel.profile.observe(this, Observer {
            if (it != null) {

                userPreferences.updateProfile(it)

                // If deviceData is null, only the profile is saved and the copy into device data
                // is skipped.
                userPreferences.deviceData?.let { initial ->
                    initial.profilePhoto = it.profilePhoto
                    initial.displayName = it.displayName
                    initial.location = it.location
                    initial.status = it.status
                    initial.link = it.link
                    userPreferences.updateUserInitial(initial)
                }

                updateProfile?.updateMyProfile()
                // The listener runs before the pop, while this fragment is still attached.
                fragmentManager?.popBackStackImmediate()
            }
        })

    }


}
