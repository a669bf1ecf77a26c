/*
 * Base activity for list screens with pull-to-refresh, a RecyclerView and an empty-state label,
 * plus picking an image from the gallery or the camera. init links the refresh gesture to
 * pullDownToRefresh, sets the subclass adapter and calls setData. To pick an image, the chosen
 * source is stored in isCameraSelected; storage permission is checked first and, for the camera,
 * camera permission next. onRequestPermissionsResult picks the flow up again after each grant. The
 * camera writes to a file whose path is kept in picturePath, which is saved across recreation.
 * onActivityResult turns a gallery pick into a file path and passes the path to GetImageTask,
 * whose result comes back through the GetImageResponse callback the subclass implements.
 */
package com.jalnoto.bsochill.views.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.schedulers.GetImageTask
import com.jalnoto.bsochill.utils.LOCAL_PATH_FOR_IMAGES
import com.jalnoto.bsochill.utils.MarshmallowPermissions
import com.jalnoto.bsochill.utils.setUpImageFile
import com.jalnoto.bsochill.utils.showToast

abstract class BaseChatActivity : BaseAppCompatActivity(), GetImageTask.GetImageResponse {

    /**
     * Nullable casts let layouts without these views use this class; every use goes through ?.
     */
    private val swipeRefreshLayout by lazy { findViewById(R.id.swipeRefreshLayout) as? SwipeRefreshLayout }
    val recyclerView by lazy { findViewById(R.id.recyclerView) as? RecyclerView }
    private val tvNoData by lazy { findViewById(R.id.tvNoData) as? TextView }

    abstract fun pullDownToRefresh()
    abstract fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>
    abstract fun setData()

    private val marshmallowPermissions by lazy { MarshmallowPermissions(this) }

    /**
     * Runs from BaseAppCompatActivity.onCreate after the layout is set; the adapter is attached
     * before setData so loaded data has somewhere to go.
     */
    override fun init() {
        swipeRefreshLayout?.apply {
            setColorSchemeResources(R.color.colorSwipeRefresh, R.color.colorSwipeRefresh, R.color.colorSwipeRefresh, R.color.colorSwipeRefresh)
            setOnRefreshListener {
                pullDownToRefresh()
            }
        }

        recyclerView?.adapter = getRecyclerViewAdapter()

        setData()
    }

    /**
     * Turns on the refresh gesture and shows the spinner; disableRefreshLayout hides the spinner
     * and blocks the pull gesture.
     */
    fun enableRefreshLayout() {
        swipeRefreshLayout?.apply {
            isEnabled = true
            isRefreshing = true
        }
    }

    fun disableRefreshLayout() {
        swipeRefreshLayout?.apply {
            isRefreshing = false
            isEnabled = false
        }
    }

    fun hideNoDataTextView() {
        tvNoData?.visibility = View.GONE
    }

    /**
     * Takes a string resource id; the overload below takes literal text.
     */
    fun showNoDataTextView(message: Int) {
        tvNoData?.visibility = View.VISIBLE
        tvNoData?.text = getString(message)
    }

    fun showNoDataTextView(message: String) {
        tvNoData?.visibility = View.VISIBLE
        tvNoData?.text = message
    }


    /**
     * image upload click functions
     */
    fun uploadImageDialog() {
        // Item order in image_upload_options must match the branches: 0 opens the gallery and 1
        // the camera.
        AlertDialog.Builder(this)
                .setItems(resources.getStringArray(R.array.image_upload_options)) { dialog, index ->
                    when (index) {
                        // gallery
                        0 -> {
                            // Read later in onRequestPermissionsResult to choose the next step
                            // once storage is granted.
                            isCameraSelected = false
                            if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                                marshmallowPermissions.requestActivityPermissionForStorage()
                            } else {
                                openGallery()
                            }
                        }

                        // camera
                        1 -> {
                            isCameraSelected = true
                            // Storage is checked even for the camera; camera permission is
                            // requested only after storage is granted.
                            if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                                marshmallowPermissions.requestActivityPermissionForStorage()
                            } else {
                                if (marshmallowPermissions.isPermissionGrantedForCamera()) {
                                    openCameraIntent()
                                } else {
                                    marshmallowPermissions.requestActivityPermissionForCamera()
                                }
                            }
                        }
                    }
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    /**
     * Same steps as the camera choice in uploadImageDialog, for screens with their own camera
     * button.
     */
    fun onCameraClicked() {
        isCameraSelected = true
        if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
            marshmallowPermissions.requestActivityPermissionForStorage()
        } else {
            if (marshmallowPermissions.isPermissionGrantedForCamera()) {
                openCameraIntent()
            } else {
                marshmallowPermissions.requestActivityPermissionForCamera()
            }
        }
    }

    fun onGalleryClicked() {
        isCameraSelected = false
        if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
            marshmallowPermissions.requestActivityPermissionForStorage()
        } else {
            openGallery()
        }
    }

    private fun openGallery() {
        // Request code 101 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101)
    }

    /**
     * Holds the camera output file path or the path resolved from a gallery pick; GetImageTask
     * receives it.
     */
    private var picturePath: String? = ""
    private var isCameraSelected = false

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saved so the camera output path survives if the activity is recreated while the camera
        // app is in front.
        outState?.putString("picturePath", picturePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The default keeps the current value when the key is absent.
        savedInstanceState?.let { picturePath = it.getString("picturePath", picturePath) }
    }
    private fun openCameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // If file creation or FileProvider fails, the exception is caught and the camera opens
            // without EXTRA_OUTPUT; picturePath may then be null.
            val photoFile = setUpImageFile(LOCAL_PATH_FOR_IMAGES)
            picturePath = photoFile?.absolutePath
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            val photoURI = FileProvider.getUriForFile(this,
                    "com.jalnoto.bsochill.provider",
                    photoFile!!)
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // Lets the camera app write the photo into the content URI.
            pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Request code 102 means the photo is already at picturePath, so onActivityResult skips
        // the MediaStore lookup.
        startActivityForResult(pictureIntent, 102)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // storage permission
            0 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isCameraSelected) {
                    marshmallowPermissions.requestActivityPermissionForCamera()
                } else {
                    openGallery()
                }
            } else {
                showToast("Storage Permission Needed", this)
            }

            // camera permission
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent()
            } else {
                showToast("Camera Permission Needed", this)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Ignores cancelled picks and results from any other request.
        if (resultCode != Activity.RESULT_OK || (requestCode != 101 && requestCode != 102)) {
            return
        }
        var isFromGallery = false
        if (requestCode == 101) {
            isFromGallery = true
            // The MediaStore DATA column gives the picked image's file path.
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val selectedImage = intent?.data ?: return
            val cursor = contentResolver.query(selectedImage,
                    filePathColumn, null, null, null) ?: return
            try {
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                // An empty cursor or missing column returns without starting GetImageTask; the
                // cursor is still closed by finally.
                if (!cursor.moveToFirst() || columnIndex < 0) return
                picturePath = cursor.getString(columnIndex)
            } finally {
                cursor.close()
            }
        }

        // Arguments are passed as strings: source path, destination folder, whether the image came
        // from the gallery, and a target size in pixels from dimen_240.
        GetImageTask(this).execute(picturePath, LOCAL_PATH_FOR_IMAGES, isFromGallery.toString(),
                resources.getDimensionPixelSize(R.dimen.dimen_240).toString())
    }

    /**
     * Reads the DATA column of the URI's first row as a file path.
     */
    fun getPathUri(uri: Uri): String {
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, filePathColumn, null, null, null)
        cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        val strFilePath = cursor.getString(columnIndex)
        cursor.close()
        return strFilePath
    }
}
