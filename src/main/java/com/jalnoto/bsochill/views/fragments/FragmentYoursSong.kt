package com.jalnoto.bsochill.views.fragments

import android.content.Intent
import android.provider.MediaStore
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.Songs
import com.jalnoto.bsochill.views.adapters.SongsAdapter
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack
import kotlinx.android.synthetic.main.fragment_yours_song.*

/**
 * The "Your Songs" page of SongsActivity: the music on the device. A picked song goes back to the
 * caller the same way BSoChillSongFragment returns an online sound, with soundId 0.
 */
class FragmentYoursSong : BaseFragment() {

    private val songsList = ArrayList<Songs>()
    /**
     * Null until the view is bound; the pager may hide this page before that.
     */
    private var songsAdapter: SongsAdapter? = null

    private val songCallBack = object : SongCallBack {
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

    override fun getLayoutId(): Int = R.layout.fragment_yours_song

    override fun bindViews(view: View) {
        songsAdapter = SongsAdapter(requireContext(), songsList, songCallBack)
        rvSongs.adapter = songsAdapter
    }

    override fun init() {
        loadSongs()
    }

    private fun loadSongs() {
        songsList.clear()
        requireContext().contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA),
            MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The adapter plays and returns the file path, and reads the duration as milliseconds.
                val path = cursor.getString(4) ?: continue
                songsList.add(Songs(cursor.getString(0), cursor.getString(1), cursor.getLong(2).toString(), cursor.getLong(3).toString(), path))
            }
        }
        songsAdapter?.notifyDataSetChanged()
        tvNoData.visibility = if (songsList.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Switching to the other page stops the preview.
        if (!menuVisible) songsAdapter?.stopMediaPlayer()
    }

    override fun onPause() {
        super.onPause()
        songsAdapter?.stopMediaPlayer()
    }
}
