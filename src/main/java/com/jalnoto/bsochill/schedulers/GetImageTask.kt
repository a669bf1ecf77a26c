/*
 * Reads a photo off the main thread, decodes it scaled down towards a target width, turns it
 * upright from its EXIF orientation, writes it as a JPEG and adds it to the system image store,
 * then hands the file to the caller. The caller is an activity or fragment that implements
 * GetImageResponse, and its activity must be a BaseAppCompatActivity, whose dialog shows while the
 * work runs. execute takes four strings: image path, directory for a new file, gallery flag and
 * target width. Any failure reaches the callback as null.
 */
package com.jalnoto.bsochill.schedulers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.AsyncTask
import android.provider.MediaStore
import android.support.media.ExifInterface
import android.support.v4.app.Fragment
import com.jalnoto.bsochill.utils.setUpImageEditFile
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import java.io.File
import java.io.FileOutputStream

class GetImageTask : AsyncTask<String, Void, File> {

    private var onGettingTask: GetImageResponse? = null
    private var mActivity: Activity? = null

    interface GetImageResponse {
        fun onTaskResponse(file: File?)
    }

    /**
     * The cast throws ClassCastException at construction if the activity does not implement
     * GetImageResponse.
     */
    constructor(mActivity: Activity) : super() {
        this.mActivity = mActivity
        onGettingTask = mActivity as GetImageResponse
    }

    constructor(fragment: Fragment) : super() {
        // fragment.activity is null when the fragment is detached; onPreExecute then fails its
        // cast.
        mActivity = fragment.activity
        onGettingTask = fragment as GetImageResponse
    }

    /**
     * Before starting background thread
     * */
    override fun onPreExecute() {
        super.onPreExecute()
        (mActivity as BaseAppCompatActivity).showDialog()
    }

    override fun doInBackground(vararg params: String?): File? {
        try {
            val imagePath = params[0]
            val imageDirectory = params[1]
            // "true" in any case gives true and other text false; a missing value stays null and
            // is rejected below.
            val isGallery = (params[2])?.toBoolean()
            // Non-numeric text throws NumberFormatException; like the thrown NullPointerException,
            // it is caught below, and the callback gets null.
            val dstWidth = (params[3])?.toInt() ?: throw NullPointerException()

            var rotatedBitmap: Bitmap? = null

            var result: File? = null
            if (imagePath != null) {
                //Rotate image if required
                val exif = ExifInterface(imagePath)
                val rotate = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )

                var rotation = 0
                // Mirrored or transposed orientations fall to else and keep rotation 0, so such
                // images are written as stored.
                when (rotate) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
                    else -> {
                    }
                }

                // Read only the image bounds first
                val option = BitmapFactory.Options()
                option.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, option)

                // Width and height targets are both dstWidth, so the image is only shrunk while
                // both of its sides stay above that width.
                option.inSampleSize = calculateInSampleSize(option, dstWidth, dstWidth)
                option.inJustDecodeBounds = false

                // Create bitmap of image
                var sourceBitmap = BitmapFactory.decodeFile(imagePath, option)
                // rotate image if required
                when (rotation) {
                    0 -> rotatedBitmap = sourceBitmap
                    90 -> {
                        // decodeFile gives null for an unreadable file; the !! then throws, and
                        // the catch turns it into a null result.
                        val width = sourceBitmap!!.width
                        val height = sourceBitmap.height

                        val matrix = Matrix().apply { postRotate(90F) }
                        // A 90 or 270 degree turn swaps the bitmap's width and height.
                        rotatedBitmap =
                            Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true)
                    }
                    180 -> {
                        val width = sourceBitmap!!.width
                        val height = sourceBitmap.height

                        val matrix = Matrix().apply { postRotate(180F) }
                        rotatedBitmap =
                            Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true)
                    }
                    270 -> {
                        val width = sourceBitmap!!.width
                        val height = sourceBitmap.height

                        val matrix = Matrix().apply { postRotate(270F) }
                        rotatedBitmap =
                            Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true)
                    }
                }
                sourceBitmap = rotatedBitmap
                // These throws turn the nullable values into non-null ones for getImageFile; each
                // one ends in the catch below.
                sourceBitmap ?: throw NullPointerException()
                imageDirectory ?: throw NullPointerException()
                isGallery ?: throw NullPointerException()
                result = getImageFile(sourceBitmap, imagePath, imageDirectory, isGallery)
            }

            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    private fun getImageFile(
        sourceBitmap: Bitmap,
        imagePath: String,
        imageDirectory: String,
        isGallery: Boolean
    ): File? {
        try {
            // A gallery pick gets a new file from setUpImageEditFile, so the original stays
            // untouched, while a camera photo is rewritten at its own path.
            var file = if (isGallery) {
                setUpImageEditFile(imageDirectory)
            } else {
                File(imagePath)
            }
            // Quality 100 keeps JPEG loss lowest; use closes the stream even when compress throws.
            FileOutputStream(file).use { fOut ->
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            }
            MediaStore.Images.Media.insertImage(
                mActivity?.contentResolver,
                file?.absolutePath,
                file?.name,
                file?.name
            )
            return file
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * After completing background task Dismiss the progress dialog
     * **/
    override fun onPostExecute(result: File?) {

        super.onPostExecute(result)
        // dismiss the dialog after the file was updated
        (mActivity as BaseAppCompatActivity).dismissDialog()
        // Runs on the main thread after the dialog closes.
        onGettingTask?.onTaskResponse(result)
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // For 4000x3000 and a target of 1000, the halves are 2000 and 1500; the size doubles to 2
        // and stops there, since 2000/2 is not above 1000, so the decode gives 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

}
