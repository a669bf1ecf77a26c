/*
 * Shows a pageable, pull-to-refresh list of sounds fetched through SongsViewModel and returns the
 * picked sound to the hosting activity as its result. bindViews creates the view model, attaches
 * the LiveData observers and builds the pick callback; the first load runs only once the view is
 * bound and the fragment is visible, whichever happens last. lastSoundID is the shared paging
 * state: -1 means a fresh load that replaces the list, any other value is the offset new items are
 * appended at. MessageEventKot events, including the one this fragment posts when it is hidden,
 * stop playback.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.MessageEventKot
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Sounds
import com.jalnoto.bsochill.viewModels.SongsViewModel
import com.jalnoto.bsochill.views.adapters.BsoChillSongsAdapter
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BSoChillSongFragment : BaseRecyclerViewFragment() {

    /**
     * Lazy so the adapter is built on first use, after the view exists; the view!! lookups throw
     * if it is first touched before the view is created or after it is destroyed.
     */
    private val bsoChillSongsAdapter by lazy {
        BsoChillSongsAdapter(requireContext(), soundsList, songCallBack, view!!.findViewById<RelativeLayout>(R.id.progress_layout), view!!.findViewById<ProgressBar>(R.id.circularProgressbar), view!!.findViewById<TextView>(R.id.textViewPercentage), false)
    }

    private var lastSoundID = -1
    var fragmentVisible: Boolean = false
    /**
     * Set as soon as the first load is requested, so bindViews and setMenuVisibility never both
     * start it.
     */
    var visibleFragmentData = false
    var soundsList: MutableList<Sounds> = ArrayList()
    var songCallBack: SongCallBack? = null
    private lateinit var songsViewModel: SongsViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_song
    }

    public override fun setData() {}
    override fun bindViews(view: View) {
        userVisibleHint = false
        songsViewModel = ViewModelProviders.of(this)[SongsViewModel::class.java]
        observeViewModel()
        songCallBack = object : SongCallBack {
            override fun getSong(songUrl: String, name: String, soundId: Int) {
                val returnIntent = Intent()
                returnIntent.putExtra("name", name)
                returnIntent.putExtra("path", songUrl)
                returnIntent.putExtra("soundId", soundId)
                // Result code 2 tells the calling activity that a song was picked
                activity!!.setResult(2, returnIntent)
                activity!!.finish()
            }
        }
        // Covers the case where the fragment became visible before its view was bound, when
        // setMenuVisibility had to skip loading.
        if (fragmentVisible && !visibleFragmentData) {
            visibleFragmentData = true
            loadData(true)
        }
    }

    public override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return bsoChillSongsAdapter
    }

    public override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun pullDownToRefresh() {
        lastSoundID = -1
        loadData(true)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            fragmentVisible = true
            // setMenuVisibility can run before bindViews, so the view model may not exist yet;
            // loading is then left to bindViews.
            if (!visibleFragmentData && ::songsViewModel.isInitialized) {
                visibleFragmentData = true
                loadData(true)
            }
        }
        // Posting false reaches every subscriber, this fragment's own onEvent included, so
        // playback stops when the fragment is hidden.
        if (fragmentVisible && !menuVisible) {
            fragmentVisible = false
            EventBus.getDefault().post(MessageEventKot(false))
        }
    }

    private fun observeViewModel() {
        songsViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading: Boolean? ->
            if (isLoading != null) {
                if (isLoading) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })
        songsViewModel.checkResponse.observe(viewLifecycleOwner, Observer { pojoCheckResponse: PojoCheckResponse? ->
            if (pojoCheckResponse != null) {
                handleError(pojoCheckResponse)
            }
        })
        songsViewModel.soundsResponseList.observe(viewLifecycleOwner, Observer { soundsList: List<Sounds>? ->
            if (soundsList != null) {
                // A refresh or first page replaces the list, while a later page is appended after
                // the existing items.
                if (lastSoundID == -1) {
                    this.soundsList.clear()
                }
                this.soundsList.addAll(soundsList)
                setView()
            }
        })
    }

    private fun setView() {
        if (soundsList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_sounds_available))
        } else {
            hideNoDataTextView()
        }
        if (lastSoundID == -1) {
            bsoChillSongsAdapter.notifyDataSetChanged()
        } else {
            // With 20 items already shown and lastSoundID 20, a page of 20 more gives size 40, so
            // 20 rows are inserted starting at position 20.
            bsoChillSongsAdapter.notifyItemRangeInserted(lastSoundID, soundsList.size - lastSoundID)
        }
        isLoadingMore = true
    }

    private fun loadData(showLoader: Boolean) {
        // Nothing is requested when deviceData is null, so no loader is shown and the list stays
        // as it is.
        val deviceData = this.deviceData
        if (deviceData != null) {
            songsViewModel.getSongsList(lastSoundID,
                    deviceData.userID,
                    deviceData.userAuthenticationKey,
                    deviceData.membershipTypeID,
                    deviceData.userDeviceID,
                    showLoader)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping stops both downloads and playback, while pausing only stops playback.
        bsoChillSongsAdapter.stopDownloading()
        bsoChillSongsAdapter.stopMediaPlayer()
    }

    override fun onPause() {
        super.onPause()
        bsoChillSongsAdapter.stopMediaPlayer()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered for as long as the fragment is attached, matching the unregister in onDetach.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onEvent(messageEventKot: MessageEventKot) {
        bsoChillSongsAdapter.stopMediaPlayer()
    }

    override fun loadMoreItems() {
        // Only a full page of 20 items means more may be available
        if (soundsList.size % 20 == 0) {
            // With 40 items the remainder is 0, so the next request starts at offset 40; with 35
            // items no request is made. An empty list also passes, and it requests offset 0
            // instead of -1, so the result is appended rather than replacing the list.
            lastSoundID = soundsList.size
            loadData(false)
        }
    }
}
