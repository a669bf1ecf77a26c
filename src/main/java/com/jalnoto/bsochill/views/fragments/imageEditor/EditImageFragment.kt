/*
 * The image comes from the "path" argument. It is decoded at a reduced size, turned upright by its
 * EXIF rotation, and kept in bitmap, which is the only source for both the screen and the saved
 * file. Each rotation replaces bitmap with a turned copy, so turns add up. bindViews must run
 * before init, because rotate writes to the ImageView.
 */
package com.jalnoto.bsochill.views.fragments.imageEditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.support.media.ExifInterface
import android.view.View
import android.widget.ImageView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.LOCAL_PATH_FOR_IMAGES
import com.jalnoto.bsochill.utils.setUpImageEditFile
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.fragments.BaseFragment
import com.jalnoto.bsochill.views.viewInterfaces.EditIconClickListener
import com.jalnoto.bsochill.views.viewInterfaces.SaveImageListener
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shows one image upright. The edit icon turns editing on (rotate, save) and tells
 * [editIconClickListener] true; [saveImage] writes the image as shown as a JPEG under
 * LOCAL_PATH_FOR_IMAGES, hands its path to [saveListener], then turns editing off and tells
 * [editIconClickListener] false.
 */
class EditImageFragment : BaseFragment() {
    /**
     * Both listeners are set by the host. While null, the matching call is skipped.
     */
    var saveListener: SaveImageListener? = null
    var editIconClickListener: EditIconClickListener? = null
    private lateinit var image: ImageView
    private lateinit var editIcon: View
    private lateinit var editTools: View
    /**
     * Null when decoding failed. rotate then shows nothing and saveImage only shows a toast.
     */
    private var bitmap: Bitmap? = null

    override fun getLayoutId() = R.layout.fragment_edit_image

    override fun bindViews(view: View) {
        image = view.findViewById(R.id.editImage)
        editIcon = view.findViewById(R.id.editIcon)
        editTools = view.findViewById(R.id.editTools)
        editIcon.setOnClickListener { setEditing(true) }
        view.findViewById<View>(R.id.editRotate).setOnClickListener { rotate(90) }
        view.findViewById<View>(R.id.editSave).setOnClickListener { saveImage() }
    }

    override fun init() {
        // The path must be in the arguments, as newInstance puts it there. If it is missing, init
        // throws.
        val path = arguments!!.getString("path")!!
        bitmap = decode(path)
        // If reading the EXIF fails, the rotation is 0 and the image is shown as decoded.
        rotate(try { ExifInterface(path).rotationDegrees } catch (e: IOException) { 0 })
    }

    /** Decoded at most 2048 pixels on its longer side. */
    private fun decode(path: String): Bitmap? {
        // The first pass reads only the size and decodes no pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inSampleSize = 1 }
        BitmapFactory.decodeFile(path, options)
        // Doubles the sample size until the longer side fits. Example: 4000x3000 gives 4000/1 >
        // 2048, so the size becomes 2; 4000/2 = 2000 fits, so the image decodes at about
        // 2000x1500. Unreadable bounds leave the width at -1, so the loop never runs.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2
        options.inJustDecodeBounds = false
        // The second pass decodes the pixels at the chosen sample size.
        return BitmapFactory.decodeFile(path, options)
    }

    private fun rotate(degrees: Int) {
        // The new bitmap is made from the current one, so four taps of 90 bring the image back to
        // where it started. Filtering smooths the turned pixels.
        bitmap = bitmap?.let {
            // A turn of zero keeps the same bitmap and only shows it again.
            if (degrees == 0) it
            else Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        }
        image.setImageBitmap(bitmap)
    }

    private fun setEditing(editing: Boolean) {
        editIcon.visibility = if (editing) View.GONE else View.VISIBLE
        editTools.visibility = if (editing) View.VISIBLE else View.GONE
        // The listener gets true when editing starts, and false only after a successful save.
        editIconClickListener?.onIconClick(editing)
    }

    fun saveImage() {
        // With no bitmap, the user sees a toast and nothing is written.
        val shown = bitmap ?: return showToast("Image can't be saved", context)
        try {
            val file = setUpImageEditFile(LOCAL_PATH_FOR_IMAGES)
            // use closes the stream even if compress throws. The quality is 90 of 100.
            FileOutputStream(file).use { shown.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            saveListener?.onSave(file.absolutePath)
            // Editing ends only after the write and the callback. On IOException the tools stay
            // open.
            setEditing(false)
        } catch (e: IOException) {
            showToast("Image can't be saved", context)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(path: String) = EditImageFragment().apply {
            arguments = Bundle().apply { putString("path", path) }
        }
    }
}
