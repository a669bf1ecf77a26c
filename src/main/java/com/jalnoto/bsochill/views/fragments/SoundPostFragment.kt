/*
 * Shows one sound's header and a paged grid of the posts that use it, and lets the user play the
 * sound or take it into CameraActivity. bindViews creates the ExploreViewModel and registers the
 * observers. setData reads the sound from the arguments and asks for the first page.
 * Pull-to-refresh and load-more call loadLatestData again, with lastPostId as the offset. Pages
 * arrive through channelPosts and are merged into latestList, which the grid adapter was built
 * with, and setView sends the matching change notification. Audio is found in a local folder or
 * downloaded first. One MediaPlayer field is then toggled, or released before leaving for the
 * camera.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.DownloadAudioTask
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.CameraActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.LatestGridAdapter
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack

import java.io.File

class SoundPostFragment : BaseRecyclerViewFragment() {

    /**
     * Null means a first load or refresh. Otherwise it holds the number of posts already shown,
     * and serves both as the request offset and as the start index for notifyItemRangeInserted.
     */
    private var lastPostId: Int? = null

    private lateinit var exploreViewModel: ExploreViewModel
    private var soundId: Int? = null
    private var soundName: String? = null
    private var soundImage: String? = null
    private var soundUrl: String? = null
    private var file: File? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Never cleared once set, so after the first lookup or download later taps go straight to the
     * cached-file branch.
     */
    private var audioPath: String? = null
    private var lastChallengeId: Int? = null


    private var currentPage: Int = 0
    private var isFromChatSearch = false

    private val latestList = mutableListOf<Post>()


    /**
     * The RecyclerView's grid adapter
     */
    private val mGridAdapter by lazy {
        // The cast succeeds because mutableListOf builds an ArrayList. latestList itself is passed
        // here, and setView only sends change notifications after editing it.
        LatestGridAdapter(requireContext(), latestList as ArrayList<Post>, 2, null)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_sound_posts_new
    }

    override fun bindViews(view: View) {

        // Scoped to this fragment. It must be assigned before setData runs, because loadLatestData
        // calls it.
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        observeViewModel()

        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.posts)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        val toolbar = requireView().findViewById<Toolbar>(R.id.incToolbar)
        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        // Cleared at start; appBarAnimation puts the arrow back only when the bar is almost
        // collapsed.
        toolbar.navigationIcon = null

        appBarAnimation()


        requireView().findViewById<ImageView>(R.id.ivPlayPause).setOnClickListener {
            this.downloadAudioFile(true)
        }

        requireView().findViewById<ImageView>(R.id.ivStartRec).setOnClickListener {
            this.downloadAudioFile(false)
        }



        // Hides the record button only when fully collapsed. For a scroll range of 300, an offset
        // of -300 gives 300 - 300 = 0 and hides it, while -299 shows it.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (Math.abs(verticalOffset) - appBarLayout!!.totalScrollRange == 0) {
                    //  Collapsed
                    requireView().findViewById<ImageView>(R.id.ivStartRec).visibility = View.GONE
                } else {
                    //Expanded
                    requireView().findViewById<ImageView>(R.id.ivStartRec).visibility = View.VISIBLE
                }
            })


    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mGridAdapter
    }

    override fun pullDownToRefresh() {
        // Null makes the observer clear latestList and makes setView do a full refresh instead of
        // a range insert.
        lastPostId = null
        loadLatestData(true)
    }

    override fun loadMoreItems() {
        // The offset is the count already held. With 20 posts the next request passes 20, and new
        // rows are inserted from index 20.
        lastPostId = latestList.size

        loadLatestData(false)
    }


    /**
     * Sets up the screen from the fragment arguments and loads the posts.
     */
    override fun setData() {

        // Sound details from the fragment arguments
        if (arguments != null) {
            // Bundle.getInt gives 0 when the key is missing, so soundId is non-null whenever
            // arguments exist. Without arguments it stays null, and loadLatestData requires it
            // non-null.
            soundId = arguments?.getInt("soundId")
            soundName = arguments?.getString("soundName")
            soundImage = arguments?.getString("soundImage")
            soundUrl = arguments?.getString("soundUrl")
        }

        setUpProfileTopView()

        loadLatestData(true)
    }

    private fun setUpProfileTopView() {
        requireView().findViewById<TextView>(R.id.tvSoundName).text = soundName
        // The same image is loaded twice: a 70×70 center-cropped copy as the background, and a
        // circular dark-styled copy as the avatar.
        GlideApp.with(requireContext()).load(soundImage).override(70,70)
            .centerCrop().into(requireView().findViewById(R.id.ivBackground))
        GlideApp.with(requireContext()).load(soundImage).apply(getCircularDarkRequestOptions())
            .into(requireView().findViewById(R.id.ivProfile))

    }

    /**
     * Follows the AppBarLayout's offset and shows the status bar view and the toolbar's back arrow
     * once the layout is almost collapsed
     */
    private fun appBarAnimation() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val percentage = Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)

                if (percentage <= .94) {
                    requireView().findViewById<View>(R.id.sBar).visibility = View.GONE
                    requireView().findViewById<Toolbar>(R.id.incToolbar).navigationIcon = null

                } else {
                    requireView().findViewById<View>(R.id.sBar).visibility = View.VISIBLE
                    requireView().findViewById<Toolbar>(R.id.incToolbar).navigationIcon = requireView().findViewById<Toolbar>(R.id.incToolbar).resources.getDrawable(R.drawable.ic_back_arrow)

                }
            })
    }


    /**
     * Load on to grid view.
     *
     */
    private fun loadLatestData(showLoader: Boolean) {
        // When getDeviceData returns null, no request is sent and the list stays as it was.
        getDeviceData()?.let {
            exploreViewModel.getSoundPosts(
                lastPostId, soundId!!, it.userID, it.userAuthenticationKey,
                it.membershipTypeID, it.userDeviceID, showLoader
            )
        }
    }


    /**
     * Observes variables and objects of the viewmodel that are observable.
     */
    private fun observeViewModel() {
        // Null emissions are ignored. Otherwise the swipe-refresh spinner mirrors the ViewModel's
        // loading flag.
        exploreViewModel.isLoading.observe(this, Observer { isLoading ->
            isLoading?.let {
                if (it) showSwipeRefreshLayout() else hideSwipeRefreshLayout()
            }
        })

        exploreViewModel.checkResponse.observe(this, Observer {
            it?.let { handleError(it) }
        })

        exploreViewModel.channelPosts.observe(this, Observer {
            // On a refresh the list is cleared before the empty check. An empty first page
            // therefore leaves no posts and shows the no-data text, while an empty later page
            // keeps the existing posts.
            it?.let { mPosts ->
                if (lastPostId == null) latestList.clear()
                if (mPosts.isEmpty()) setView() else {
                    if (lastPostId == null) {
                        latestList.clear()
                    }
                    latestList.addAll(mPosts)

                    setView()
                }
            }
        })
    }


    /**
     * Controls the design visibility and load data on screen.
     */
    private fun setView() {
        if (latestList.isEmpty())
            showNoDataTextView(R.string.no_post_available)
        else {

            hideNoDataTextView()
        }

        // Example: lastPostId 20 and 30 posts after merging gives notifyItemRangeInserted(20, 10).
        // An empty later page gives a count of 0.
        if (lastPostId == null) mGridAdapter.notifyDataSetChanged() else mGridAdapter.notifyItemRangeInserted(
            lastPostId!!,
            latestList.size - lastPostId!!
        )
        isLoadingMore = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The host must be a HomeActivity, or the cast throws ClassCastException whenever the
        // fragment becomes visible.
        activity?.let {
            if (it != null && isVisibleToUser) {
                (it as HomeActivity).stopAllPlayers()
            }
        }
    }


    /**
     * Function for scrolling the list to top
     */
    fun scrollToTop() {
        // Expands the app bar as well, because a collapsed bar would otherwise stay collapsed
        // above the first item.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    /**
     * view may already be gone here, so it is reached through the nullable view property rather
     * than requireView.
     */
    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer?.apply {
            pause()
            stop()
            release()
            mediaPlayer = null
        }
        if (view?.findViewById<ImageView>(R.id.ivPlayPause) != null)
            view?.findViewById<ImageView>(R.id.ivPlayPause)?.setImageDrawable(requireActivity().getDrawable(R.drawable.play))
    }

    /**
     * Playback never continues past onPause. The player is released and the icon reset, so the
     * next tap builds a new player.
     */
    override fun onPause() {
        super.onPause()
        mediaPlayer?.apply {
            pause()
            stop()
            release()
            mediaPlayer = null
        }

        if (requireView().findViewById<ImageView>(R.id.ivPlayPause) != null)
            requireView().findViewById<ImageView>(R.id.ivPlayPause)?.setImageDrawable(requireActivity().getDrawable(R.drawable.play))
    }


    private fun downloadAudioFile(isPlaySong: Boolean) {
        // Downloaded sounds are kept in one folder under the external storage root and shared by
        // every sound.
        val path =
            Environment.getExternalStorageDirectory().toString() + "/BSoChill/Audios"

         file = File(path)

        // Looks for an already downloaded file of this sound ("Song<id>.m4a")
        if (file!!.isDirectory) {
            val listFile = file!!.list()
            for (i in listFile.indices) {
                // The id comes from the file name. For ".../Song12.m4a", substringAfter gives
                // "12.m4a", replace gives "12", and toInt gives 12. Every file in the folder must
                // follow this pattern, or toInt throws NumberFormatException.
                val id = File(file, listFile[i]).absolutePath.substringAfter(("Song"))
                    .replace(".m4a", "").toInt()

                if (this.soundId == id) {
                    audioPath = File(file, listFile[i]).absolutePath
                    break
                }
            }
        }

        // No cached file: the progress layout is shown, and DownloadAudioTask reports progress
        // into the circular bar and percentage text passed as its last two arguments.
        if (audioPath.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.VISIBLE

            DownloadAudioTask(
                requireContext(), this.soundUrl, this.soundId!!
                , object : SongCallBack{
                    override fun getSong(path: String, name: String, position: Int) {
                        // The download can finish after the view is destroyed. Returning early
                        // keeps requireView from throwing.
                        if (view == null) return
                        requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.GONE
                        // The arguments are replaced with the sound details plus "soundFile". This
                        // bundle becomes the CameraActivity extras, and later lookups read soundId
                        // from the field, not from these arguments.
                        arguments = Bundle().apply {
                            putInt("soundId", this@SoundPostFragment.soundId!!)
                            putString("soundName", soundName)
                            putString("soundImage", soundImage)
                            putString("soundUrl", soundUrl)
                            putString("soundFile",path)
                        }
                        if(isPlaySong){
                            playPauseSong(path)
                        }else{
                            // The player is released before leaving so the sound does not keep
                            // playing behind the camera screen.
                            mediaPlayer?.apply{
                                pause()
                                stop()
                                release()
                                mediaPlayer = null
                            }
                            startActivity(Intent(requireActivity(), CameraActivity::class.java).putExtras(arguments))
                        }

                    }

                },
                requireView().findViewById(R.id.circularProgressbar), requireView().findViewById(R.id.textViewPercentage)
            )

        } else {
            // A cached file was found. This branch does the same as the download callback, without
            // a download.
            requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.GONE
            arguments = Bundle().apply {
                putInt("soundId", this@SoundPostFragment.soundId!!)
                putString("soundName", soundName)
                putString("soundImage", soundImage)
                putString("soundUrl", soundUrl)
                putString("soundFile",audioPath)
            }

            if(isPlaySong){
                playPauseSong(audioPath!!)
            }else{
                mediaPlayer?.apply{
                    pause()
                    stop()
                    release()
                    mediaPlayer = null
                }
                startActivity(Intent(requireActivity(), CameraActivity::class.java).putExtras(arguments))
            }

        }

    }

    private fun playPauseSong(uri: String) {
        // An existing player is only toggled, and uri is ignored, so the first file loaded keeps
        // playing until the player is released.
        if (mediaPlayer != null) {

            mediaPlayer?.run {
                if (isPlaying) {
                    pause()
                    requireView().findViewById<ImageView>(R.id.ivPlayPause).setImageDrawable(requireActivity().getDrawable(R.drawable.play))
                } else {
                    start()
                    requireView().findViewById<ImageView>(R.id.ivPlayPause).setImageDrawable(requireActivity().getDrawable(R.drawable.pause))
                }
            }

        } else {
            if (mediaPlayer != null) {

                mediaPlayer!!.pause()
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer = null
            }

            requireView().findViewById<ImageView>(R.id.ivPlayPause).setImageDrawable(requireActivity().getDrawable(R.drawable.pause))
            // prepare() is synchronous, so start() below runs only after the file is ready.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.run {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                try {
                    setDataSource(requireActivity(), Uri.parse(uri))
                    prepare()
                } catch (e: Exception) {
                    // A file that cannot be played is released; the icon returns to play and the
                    // user is told, so the next tap builds a fresh player.
                    release()
                    mediaPlayer = null
                    requireView().findViewById<ImageView>(R.id.ivPlayPause).setImageDrawable(requireActivity().getDrawable(R.drawable.play))
                    handleStringError("Unable to play this song")
                    return
                }
                start()
            }
        }
        // The player is kept after completion, so the next tap reaches start() in the toggle
        // branch, which plays from the beginning.
        mediaPlayer?.setOnCompletionListener {
            requireView().findViewById<ImageView>(R.id.ivPlayPause).setImageDrawable(requireActivity().getDrawable(R.drawable.play))
        }
    }


    companion object {
        /**
         * Writes the four keys that setData reads back. "soundFile" is added later, by
         * downloadAudioFile.
         */
        fun newInstance(
            soundId: Int,
            soundName: String,
            soundImage: String,
            soundUrl: String
        ): SoundPostFragment {
            val args = Bundle()
            val fragment = SoundPostFragment()
            args.apply {
                putInt("soundId", soundId)
                putString("soundName", soundName)
                putString("soundImage", soundImage)
                putString("soundUrl", soundUrl)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
