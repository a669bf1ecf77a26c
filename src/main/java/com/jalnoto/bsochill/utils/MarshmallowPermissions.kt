package com.jalnoto.bsochill.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.jalnoto.bsochill.R

/**
 * These request codes come back in onRequestPermissionsResult and must stay distinct so each
 * result can be matched to its request.
 */
const val PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE =0

const val PERMISSIONS_REQUEST_CAMERA = 1

const val PERMISSION_REQUEST_READ_SMS =2

const val PERMISSION_REQUEST_RECORD_AUDIO =3
/**
 * Class used to handle marshmallow permissions (READ_EXTERNAL_STORAGE, CAMERA, ...)
 */
class MarshmallowPermissions {

    /**
     * Only the Fragment constructor sets this. The requestPermissionFor* methods use it, so they
     * need that constructor. The requestActivity* methods work with either constructor.
     */
    private lateinit var fragment : Fragment
    private lateinit var activity : Activity

    /**
     * The fragment must be attached here, because a null `fragment.activity` makes the cast fail.
     */
    constructor(fragment: Fragment){
        this.fragment = fragment
        this.activity = fragment.activity as Activity
    }

    constructor(activity: AppCompatActivity){
        this.activity = activity
    }

    /**
     * Not cancelable, so the dialog closes only through YES or NO. A null listener still closes it
     * without further action.
     */
    private fun showAlert(message: String, okListener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener?){
        AlertDialog.Builder(this.activity as Context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("YES", okListener)
                .setNegativeButton("NO", cancelListener)
                .show()
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, although the storage requests also ask for
     * WRITE_EXTERNAL_STORAGE.
     */
    fun isPermissionGrantedForStorage(): Boolean{
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionForStorage(){
        // The rationale is true after an earlier denial without "don't ask again". In that case
        // the reason is explained first, and the request is sent only on YES.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)){
            val message = activity.getString(R.string.need_storage_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                fragment.requestPermissions(arrayOf( android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
                di.dismiss()},
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            fragment.requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        }
    }

    fun requestActivityPermissionForStorage(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
            val message = activity.getString(R.string.need_storage_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
                di.dismiss()},
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        }
    }

    fun isPermissionGrantedForCamera(): Boolean{
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionForCamera(){
        // On NO the dialog only closes and no request is made, so the caller gets no result
        // callback.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)){
            val message = activity.getString(R.string.need_camera_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
                di.dismiss()},
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    fun requestActivityPermissionForCamera(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)){
            val message = activity.getString(R.string.need_camera_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
                di.dismiss()},
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    fun isPermissionGrantedForAudio(): Boolean{
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The audio request uses PERMISSION_REQUEST_RECORD_AUDIO, which is 3.
     */
    fun requestPermissionForAudio(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.RECORD_AUDIO)){
            val message = activity.getString(R.string.need_audio_permission)
            showAlert(message, DialogInterface.OnClickListener { _, _ ->
                fragment.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_RECORD_AUDIO) },
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            fragment.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_RECORD_AUDIO)
        }
    }

    fun requestActivityPermissionForAudio(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.RECORD_AUDIO)){
            val message = activity.getString(R.string.need_audio_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_RECORD_AUDIO)
                di.dismiss()},
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_RECORD_AUDIO)
        }
    }

    fun isPermissionGrantedForSms(): Boolean{
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The SMS dialog passes no NO listener, so choosing NO just closes it.
     */
    fun requestPermissionForSms(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_SMS)){
            val message = activity.getString(R.string.need_sms_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                fragment.requestPermissions(arrayOf(Manifest.permission.READ_SMS), PERMISSION_REQUEST_READ_SMS)
                di.dismiss()},
                    null)
        } else{
            //just request the permission
            fragment.requestPermissions(arrayOf(Manifest.permission.READ_SMS), PERMISSION_REQUEST_READ_SMS)
        }
    }

    fun requestActivityPermissionForSms(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_SMS)){
            val message = activity.getString(R.string.need_sms_permission)
            showAlert(message, DialogInterface.OnClickListener { di, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_SMS), PERMISSION_REQUEST_READ_SMS)
                di.dismiss()},
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        } else{
            //just request the permission
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_SMS), PERMISSION_REQUEST_READ_SMS)
        }
    }
}
