package com.jalnoto.bsochill.views.fragments

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View

import com.google.gson.Gson
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HashTag
import com.jalnoto.bsochill.models.appModels.PostStoryModel
import com.jalnoto.bsochill.models.appModels.UploadObject
import com.jalnoto.bsochill.repository.retrofit.POST_STORY_JOB_ID
import com.jalnoto.bsochill.schedulers.UploadPostJob
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.adapters.UploadViewAdapter
import com.jalnoto.bsochill.views.dialogFragments.AddLinkDialogFragment
import com.jalnoto.bsochill.views.viewInterfaces.GetAddedLink
import com.jalnoto.bsochill.views.viewInterfaces.HandleBackClick
import com.jalnoto.bsochill.views.viewInterfaces.UpdateTagUsers
import kotlinx.android.synthetic.main.fragment_upload.*

/**
 * Last step of a new post: text with #hashtags, tagged users, location, link and the comments and
 * stars switches. Posting schedules UploadPostJob with the post and returns to Home, where the
 * uploading bar follows the job.
 */
class UploadFragment : BaseFragment() {

    /**
     * PreviewActivity sets these three after newInstance; a null challengeId means no challenge.
     */
    var handleBackClick: HandleBackClick? = null
    var challengeId: Int? = null
    var cameraImage: Int? = null

    private val uploadList = ArrayList<UploadObject>()
    /**
     * Tagged users as TagsListFragment returns them: each HashTag holds a user id.
     */
    private var mentions = ArrayList<HashTag>()
    private var postLink = ""

    companion object {
        fun newInstance(uploadObject: UploadObject): UploadFragment {
            return newInstance(arrayListOf(uploadObject))
        }

        fun newInstance(uploadObjects: ArrayList<UploadObject>): UploadFragment {
            val fragment = UploadFragment()
            val args = Bundle()
            args.putParcelableArrayList("files", uploadObjects)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_upload

    override fun bindViews(view: View) {
        uploadList.clear()
        arguments?.getParcelableArrayList<UploadObject>("files")?.let { uploadList.addAll(it) }
        rvUploads.adapter = UploadViewAdapter(requireContext(), uploadList)

        toolbarUpload.setNavigationOnClickListener { handleBackClick?.onBackClick() }
        tvTagPeople.setOnClickListener { openTags() }
        tvAddLink.setOnClickListener { openAddLink() }
        btnPost.setOnClickListener { post() }
    }

    override fun init() {}

    /**
     * PreviewActivity calls this on back when this screen is the only entry: it goes back to the
     * preview.
     */
    fun onBackPressHandle() {
        fragmentManager?.popBackStack()
    }

    private fun openTags() {
        val tagsFragment = TagsListFragment.newInstance(ArrayList(mentions))
        tagsFragment.updateTagUsers = object : UpdateTagUsers {
            override fun getTags(tags: List<HashTag>) {
                mentions = ArrayList(tags)
                setTagCount()
            }
        }
        requireFragmentManager().addSlidingFragmentBackStack(tagsFragment, getString(R.string.tags), R.id.flContainer)
    }

    private fun setTagCount() {
        tvTagPeople.text = if (mentions.isEmpty()) getString(R.string.tag_people) else getString(R.string.tagged_count, mentions.size)
    }

    private fun openAddLink() {
        val addLinkDialog = AddLinkDialogFragment.newInstance(postLink)
        addLinkDialog.addedLink = object : GetAddedLink {
            override fun onAddedLink(addedLink: String) {
                postLink = addedLink
                tvAddLink.text = addedLink
            }
        }
        addLinkDialog.show(requireFragmentManager(), getString(R.string.add_link))
    }

    private fun post() {
        val deviceData = getDeviceData() ?: return
        val text = etPostText.text.toString().trim()
        // A sound chosen on the camera travels in the host's intent under the camera's keys.
        val hostIntent = requireActivity().intent
        val audioName = hostIntent.getStringExtra("audioName").orEmpty()
        // The sound's length in whole seconds, as PreviewActivity measures its videos.
        val audioDuration = hostIntent.getStringExtra("audioPath")?.let { path ->
            MediaPlayer.create(requireContext(), Uri.parse(path))?.run { val seconds = duration / 1000; release(); seconds }
        } ?: 0
        val postStoryModel = PostStoryModel(
            uploadList,
            Regex("#(\\w+)").findAll(text).map { HashTag(it.groupValues[1]) }.distinct().toList(),
            challengeId ?: -1,
            deviceData.userID.toString(),
            deviceData.userAuthenticationKey,
            deviceData.userDeviceID.toString(),
            deviceData.membershipTypeID.toString(),
            postLink,
            mentions,
            etLocation.text.toString().trim(),
            text,
            text,
            switchComments.isChecked,
            switchStars.isChecked,
            false,
            false,
            cameraImage ?: 1,
            audioDuration.toString(),
            audioName.isNotEmpty(),
            audioName,
            hostIntent.getIntExtra("soundId", 0)
        )

        // UploadPostJob reads the post back from the "keyObject" string extra with Gson.
        val extras = PersistableBundle()
        extras.putString("keyObject", Gson().toJson(postStoryModel))
        val jobInfo = JobInfo.Builder(POST_STORY_JOB_ID, ComponentName(requireContext(), UploadPostJob::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .build()
        (requireContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)

        // "exit" makes CameraActivity close too, so the user lands back on Home (or on the
        // challenge screen that opened the camera).
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("exit", true))
        requireActivity().finish()
    }
}
