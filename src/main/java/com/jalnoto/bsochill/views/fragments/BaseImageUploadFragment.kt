/*
 * Lets the user pick an image from the gallery or take one with the camera, then hands its file
 * path to GetImageTask. uploadImageDialog starts the flow. When storage or camera permission is
 * missing, it is requested, and onRequestPermissionsResult resumes the same choice by reading
 * isCameraSelected. The camera branch writes to a file created before launch; its path is kept in
 * picturePath and saved in the instance state. The gallery branch reads the file path from the
 * media store in onActivityResult. Both branches end in one GetImageTask call, which receives this
 * fragment as its GetImageResponse.
 */
package com.jalnoto.bsochill.views.fragments

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.schedulers.GetImageTask
import com.jalnoto.bsochill.utils.LOCAL_PATH_FOR_IMAGES
import com.jalnoto.bsochill.utils.MarshmallowPermissions
import com.jalnoto.bsochill.utils.setUpImageFile
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

abstract class BaseImageUploadFragment : BaseFragment(), GetImageTask.GetImageResponse {
    /**
     * Path of the image to process: set before the camera starts, or read from the gallery result,
     * and used in onActivityResult.
     */
    private var picturePath: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera file path, since the fragment can be recreated while the camera app
        // is in front, and the result would otherwise arrive with no path.
        savedInstanceState?.let { picturePath = it.getString("picturePath", picturePath) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("picturePath", picturePath)
    }
    /**
     * Remembers which option was chosen, so a permission result can continue to the camera or to
     * the gallery. It is not kept in the saved state.
     */
    private var isCameraSelected: Boolean = false
    private val marshmallowPermissions: MarshmallowPermissions by lazy {
        MarshmallowPermissions(this)
    }

    fun uploadImageDialog() {
        AlertDialog.Builder(requireContext()).setItems(resources.getStringArray(R.array.image_upload_options))
        { dialog, which ->
            when (which) {
                // Item 0 opens the gallery once storage permission is held.
                0 -> {
                    isCameraSelected = false
                    if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                        marshmallowPermissions.requestPermissionForStorage()
                    } else {
                        openGallery()
                    }
                }
                // Item 1 needs storage first, then camera permission. Each missing one is
                // requested, and the flow resumes in onRequestPermissionsResult.
                1 -> {
                    isCameraSelected = true
                    if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                        marshmallowPermissions.requestPermissionForStorage()
                    } else {
                        if (marshmallowPermissions.isPermissionGrantedForCamera()) {
                            openCameraIntent()
                        } else {
                            marshmallowPermissions.requestPermissionForCamera()
                        }
                    }
                }
            }
            dialog.dismiss()
        }.create().show()
    }

    private fun openGallery() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST)
    }

    private fun openCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val file = setUpImageFile(LOCAL_PATH_FOR_IMAGES)
            // Stored before launch because the camera result carries no path; onActivityResult
            // reads it back.
            picturePath = file?.absolutePath
            // The capture is written to this file through a FileProvider content URI, and the next
            // line grants the camera app write access to that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), "com.jalnoto.bsochill.provider", file!!))
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (e: Exception) {
            // A failure here is only logged, and the intent is still started below, without an
            // output URI if the failure came before putExtra.
            e.printStackTrace()
        }
        startActivityForResult(intent, CAMERA_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 0: storage permission, 1: camera permission
        when (requestCode) {
            0 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isCameraSelected) {
                        // For the camera choice, camera permission is requested next even if it is
                        // already held, so the camera opens only after that request's result comes
                        // back.
                        marshmallowPermissions.requestPermissionForCamera()
                    } else {
                        openGallery()
                    }
                } else {
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Storage Permission Needed")
                }
            }
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent()
                } else {
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Camera Permission Needed")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == GALLERY_REQUEST || requestCode == CAMERA_REQUEST)) {
            var isCalledFromGallery = false
            if (requestCode == GALLERY_REQUEST) {
                // A gallery result with no URI ends the handling without starting the task.
                val selectedImage = data?.data ?: return
                // The DATA column holds the picked image's file path. If no cursor, row or column
                // is returned, picturePath stays unchanged.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = requireContext().contentResolver.query(selectedImage, filePathColumn, null, null, null)
                val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
                if (cursor?.moveToFirst() == true && columnIndex != null && columnIndex >= 0)
                    picturePath = cursor.getString(columnIndex)
                cursor?.close()
                isCalledFromGallery = true
            }
            // Passes four strings: the path, the images folder, whether the image came from the
            // gallery, and the R.dimen.dimen_240 size in pixels. For the camera, the flag stays
            // false and picturePath is the value set in openCameraIntent.
            GetImageTask(this@BaseImageUploadFragment).execute(picturePath, LOCAL_PATH_FOR_IMAGES, isCalledFromGallery.toString(), resources.getDimensionPixelSize(R.dimen.dimen_240).toString())
        }
    }
}
