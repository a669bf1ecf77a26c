/*
 * Runs a scheduled post upload: the job reads a serialized post from its extras, collects one
 * upload entry per media item, and sends them with the post's fields as a single multipart
 * request. Images and files whose fileSize is under 15 are listed as they are. Larger videos are
 * transcoded one at a time: onStartJob starts the first, and each onCompressorFinished callback
 * lists the result and starts the next. The upload list, the isCompressing flag and the marks set
 * on the post items are shared between these calls, and whichever step makes the list as long as
 * the post's item list launches DoPostJob.
 */
package com.jalnoto.bsochill.schedulers

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.jalnoto.bsochill.compressor.CompressFileNative
import com.jalnoto.bsochill.models.appModels.PostStoryModel
import com.jalnoto.bsochill.models.appModels.UploadObject
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.createPartFromFile
import com.jalnoto.bsochill.repository.retrofit.createPartFromString
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.fileSize
import com.jalnoto.bsochill.utils.serverDateFormatUtc
import com.jalnoto.bsochill.views.viewInterfaces.CompressorCallback
import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import moe.xing.baseutils.utils.FileUtils

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.m4m.Uri

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadPostJob : JobService(), CompressorCallback {

    /**
     * Kept so the upload callbacks, which run after onStartJob has returned, can call jobFinished
     * for this run.
     */
    var jobParams: JobParameters?=null

    /**
     * Post decoded from the job extras; once it is null after a stop, DoPostJob and
     * onCompressorFinished do nothing with it.
     */
    private var postStoryModel: PostStoryModel?=null
    /**
     * isWorking is true from onStartJob until onStopJob, and a compression callback outside that
     * span is ignored. jobCancelled is never reset, so a later onStartJob on this same instance
     * returns false at once.
     */
    private var isWorking = false
    private var jobCancelled = false
    /**
     * True while one transcode is running; every start checks it first, so at most one compression
     * is in flight.
     */
    private var isCompressing = false
    /**
     * A post item enters once, either as itself or as its compressed copy; the upload starts only
     * when this count equals postList.size.
     */
    private var uploadList = ArrayList<UploadObject>()

    /**
     * Finishes without reschedule, then marks the job cancelled and drops the post so late
     * compression callbacks change nothing; returning false also asks the scheduler not to retry.
     */
    override fun onStopJob(param: JobParameters?): Boolean {
        jobFinished(param,false)
        jobCancelled = true
        isWorking = false
        postStoryModel = null
        return false
    }

    override fun onStartJob(param: JobParameters?): Boolean {
        jobParams = param
        isWorking = true
        if (jobCancelled){
            isWorking = false
            postStoryModel = null
            return false
        }

        // A missing extra makes Gson return null, and then nothing is listed or uploaded.
        postStoryModel = Gson().fromJson(param?.extras?.getString("keyObject"),PostStoryModel::class.java)
        postStoryModel?.let {
            // Cleared so entries from an earlier run on this instance are not counted.
            uploadList.clear()
            // Images and files with fileSize below 15 go straight into the list; anything else is
            // treated as a video to compress.
            it.postList.forEach { uploadObject ->
                if (uploadObject.isImage || fileSize(uploadObject.path)<15){
                    uploadList.add(uploadObject)
                }else {
                    // Only the first unmarked large video is started here, and the rest wait for
                    // onCompressorFinished. It is marked before transcoding so no later loop picks
                    // it again.
                    if (!isCompressing && !uploadObject.isCompressed) {
                        Log.d("TAG", "fileSize To Upload :=======> ${fileSize(uploadObject.path)}")
                        Log.e("TAG", "Compression Start :=======> ${uploadObject.path}")
                        uploadObject.isCompressed = true
                        // transCode writes to a cache file named by the current time, with width
                        // and height from getSizeWithMaxSideSize(path, 1280) and a bitrate from
                        // setBitrate, and reports through onCompressorFinished. On IOException the
                        // original is listed uncompressed and the flag stays false, so the loop
                        // may start the next video.
                        isCompressing = try {
                            val outputFile = FileUtils.getCacheFile("VID_" + System.currentTimeMillis() + ".mp4");
                            val size = CompressFileNative.getSizeWithMaxSideSize(uploadObject.path, 1280);
                            CompressFileNative(this).transCode(Uri(uploadObject.path), outputFile, size[0], size[1], setBitrate(uploadObject.path));
                            true
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Log.e("Compression Exception", "doInBackground: " + e.localizedMessage)
                            uploadList.add(uploadObject)
                            false
                        }
                    }
                }
            }
            // The list is full here only when nothing started a transcode, for example when every
            // item was small or every compression threw; otherwise a callback launches the upload.
            if (uploadList.size == it.postList.size)
                DoPostJob().execute()
        }

        // True keeps the job running in the background until jobFinished is called.
        return true
    }

    // Target bitrate picked by the source file size
    private fun setBitrate(path: String): Int {
        if (15 <= fileSize(path) && fileSize(path) <= 30) return 1000
        return if (30 > fileSize(path) || 60 < fileSize(path)) 2000
        else 1500
    }

    /**
     * Receives the transcoded file path. A null path, a stopped job or no pending compression
     * leaves all state unchanged.
     */
    override fun onCompressorFinished(path: String?) {
        if (path != null && isWorking && isCompressing) {
            isCompressing = false
            Log.e("TAG","fileSize To Upload after compression:=======> ${fileSize(path)}")
            // The compressed copy takes the original's place in the list, marked compressed.
            uploadList.add(UploadObject(path,false).apply { isCompressed = true})
            Log.e("TAG", "Compression end :=======> $path")
            postStoryModel?.let {
                // The last compression triggers the upload. Otherwise the next large video not yet
                // marked is started, one at a time.
                if (uploadList.size == it.postList.size)
                    DoPostJob().execute()
                else {
                    it.postList.forEach { uploadObject ->
                        if (!isCompressing && !uploadObject.isCompressed && !uploadObject.isImage && fileSize(uploadObject.path) >= 15) {
                            Log.d("TAG", "fileSize To Upload :=======> ${fileSize(uploadObject.path)}")
                            Log.e("TAG", "Compression Start :=======> ${uploadObject.path}")
                            uploadObject.isCompressed = true
                            isCompressing = try {
                                val outputFile = FileUtils.getCacheFile("VID_" + System.currentTimeMillis() + ".mp4");
                                val size = CompressFileNative.getSizeWithMaxSideSize(uploadObject.path, 1280);
                                CompressFileNative(this).transCode(Uri(uploadObject.path), outputFile, size[0], size[1], setBitrate(uploadObject.path));
                                true
                            } catch (e: IOException) {
                                e.printStackTrace()
                                Log.e("Compression Exception", "doInBackground: " + e.localizedMessage)
                                // It goes up as it is, and may be the last entry to come in.
                                uploadList.add(uploadObject)
                                // Needed because no callback follows a failed transcode, so a list
                                // completed by that failure would otherwise never be uploaded.
                                if (uploadList.size == it.postList.size)
                                    DoPostJob().execute()
                                false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class so it can read postStoryModel and uploadList. doInBackground only builds and
     * enqueues the request, so it returns before the upload ends, and the job stays open until a
     * callback calls jobFinished.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DoPostJob : AsyncTask<Void, Void, Boolean>(){
        override fun doInBackground(vararg p0: Void?): Boolean {

            postStoryModel?.let {

                val selectedMedia = ArrayList<MultipartBody.Part>()
                val postTypes = ArrayList<String>()


                val memberIds = ArrayList<Any>()
                val clanIds = ArrayList<Any>()

                // Every post is sent with PostTypeID 7, while PostTypeIDs lists one type per file.
                var postTypeID = 7.toString()

                // Per file, type 4 marks an image and 6 anything else, and the part name is the
                // file's position found by indexOf. An image followed by a video sends parts "0"
                // and "1" and PostTypeIDs "[4, 6]".
                uploadList.forEach { uploadObject ->
                    postTypes.add((if (uploadObject.isImage) 4 else 6).toString())

                    selectedMedia.add(
                            createPartFromFile(
                                    uploadList.indexOf(uploadObject).toString(),
                                    File(uploadObject.path)
                            )
                    )


                    Log.e("FILE SIZE FINAL", "======== >>>" + fileSize(uploadObject.path))

                }

                val clanIDs = (if (it.isAudio) -2 else 0).toString()

                val partMap = HashMap<String, RequestBody>()

                // A challengeId of -1 leaves this field out of the request.
                if (it.challengeId!=-1) partMap["ChallengeID"] = createPartFromString(it.challengeId.toString())
                partMap["UserID"] = createPartFromString(it.userID)
                partMap["UserCredentials"] = createPartFromString(it.authKey)
                partMap["UserDeviceID"] = createPartFromString(it.deviceId)
                partMap["AppVersionID"] = createPartFromString(VERSION_ID)
                partMap["AppID"] = createPartFromString(APP_ID)
                partMap["ApiKey"] = createPartFromString(API_KEY)
                partMap["MembershipTypeID"] = createPartFromString(it.membershipId)
                partMap["PostTypeID"] = createPartFromString(postTypeID)
                partMap["PostTypeIDs"] = createPartFromString(postTypes.toString())
                // A positive audioId is sent as it is; otherwise 0 for a post without audio and -2
                // for one with audio. For example, audioId 0 with isAudio true sends "-2".
                partMap["SoundID"] =
                        createPartFromString(
                                (if (it.audioId > 0) it.audioId else if (!it.isAudio) 0
                                else -2).toString()
                        )
                partMap["SoundLength"] = createPartFromString(it.audioDuration.toString())
                // The file name is blanked whenever a positive audioId is sent.
                partMap["SoundFileName"] = createPartFromString(if (it.audioId > 0) "" else it.audioName.toString())
                partMap["Hashtags"] = createPartFromString(it.hashTags.toString())
                partMap["Mentions"] = createPartFromString(it.mentions.toString())
                // Stamped with the time the request is built, formatted by serverDateFormatUtc.
                partMap["PostDate"] = createPartFromString(serverDateFormatUtc.format(Date()).toString())
                partMap["PostLink"] = createPartFromString(it.postLink)
                partMap["PostLocation"] = createPartFromString(it.location)
                partMap["PostText"] = createPartFromString(it.postText)
                partMap["PostDescription"] = createPartFromString(it.postDescription)
                partMap["IsCommentsOn"] = createPartFromString(it.isCommentsOn.toString())
                partMap["IsStarsOn"] = createPartFromString(it.isStarsOn.toString())
                partMap["IsPinned"] = createPartFromString(it.isPinned.toString())
                partMap["IsExpiring"] = createPartFromString(it.isExpired.toString())
                partMap["UploadTypeID"] = createPartFromString(it.isCameraImage.toString())

                RestClient.uploadClient
                        .uploadPost(partMap, selectedMedia)
                        .enqueue(object : Callback<PojoActionResponse> {
                            // A non-null body cancels job 121 and broadcasts "Update Upload", with
                            // completed true only when apiResponseTypeID is 0. A null body sends
                            // no broadcast, but the finally block still finishes the job without
                            // reschedule.
                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                try {
                                    val serializeUploadPostResponse = response.body()
                                    if (serializeUploadPostResponse != null) {
                                        (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(121)
                                        LocalBroadcastManager.getInstance(this@UploadPostJob)
                                                .sendBroadcast(
                                                        Intent("Update Upload")
                                                                .putExtra("completed", serializeUploadPostResponse.apiResponseTypeID == 0)
                                                                .putExtra("message", serializeUploadPostResponse.apiResponseMessage))
                                    }
                                } catch (e: Exception) {
                                    // the job is still finished below
                                } finally {
                                    jobParams?.let { jobFinished(it, false) }
                                }
                            }
                            // On a transport failure job 121 is cancelled. If parameters were
                            // kept, the job is finished and a broadcast reports completed false
                            // with the throwable's message.
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(121)
                                jobParams?.let{
                                    jobFinished(it, false)
                                    (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(121)
                                    LocalBroadcastManager.getInstance(this@UploadPostJob)
                                            .sendBroadcast(
                                                    Intent("Update Upload")
                                                            .putExtra("completed", false)
                                                            .putExtra("message", t.localizedMessage))
                                }
                            }
                        })
            }

            return true
        }

    }

}
