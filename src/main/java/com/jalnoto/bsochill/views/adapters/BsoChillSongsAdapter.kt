/*
 * Shows a list of sounds in a RecyclerView and plays one at a time through a single shared
 * MediaPlayer. Tapping a row's play/pause icon or its body runs checkDownloading, which first
 * looks for a saved file under BSoChill/Audios whose name holds the sound id. If a file matches,
 * it goes straight to openMedia; otherwise a DownloadTask is started, and its FragmentSongCallBack
 * hands back the saved path. openMedia either pauses the selected row or calls playMusic, which
 * replaces the player and records selectedPosition, and every row redraws its icons from that
 * index through notifyDataSetChanged. The host can halt playback or a pending download through
 * stopMediaPlayer and stopDownloading.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Sounds
import com.jalnoto.bsochill.utils.DownloadTask
import com.jalnoto.bsochill.views.viewInterfaces.FragmentSongCallBack
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack

import java.io.File
import java.io.IOException

/**
 * progress_layout, mProgress and tv are one overlay shared by all rows and used during downloads,
 * while isReadOnly hides each row's playbutton and songCallBack receives the chosen path.
 */
class BsoChillSongsAdapter(
    var mContext: Context,
    var soundsList: List<Sounds>,
    var songCallBack: SongCallBack?,
    var progress_layout: RelativeLayout,
    var mProgress: ProgressBar,
    var tv: TextView,
    var isReadOnly: Boolean
) :
    RecyclerView.Adapter<BsoChillSongsAdapter.MyViewHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * A value of -1 means no row is selected; the row at this index shows the pause icon and its
     * playbutton.
     */
    var selectedPosition: Int = -1
    /**
     * Held by the adapter rather than by a row, so starting any track replaces whatever was
     * playing before.
     */
    var mediaPlayer: MediaPlayer? = null
    private lateinit var downloadClass: DownloadTask
    var fragmentSongCallBack: FragmentSongCallBack? = null
    /**
     * audioPath keeps the last path found or downloaded, and getAudioPath marks a hit from the
     * folder scan until it is consumed.
     */
    var audioPath: String = ""
    var getAudioPath: Boolean = false
    var file: File? = null
    /**
     * True from the moment a download starts until its callback runs; while it is true, taps on
     * the rows are ignored.
     */
    var checkDownloading: Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_songs, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return soundsList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(soundsList[position])
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(sounds: Sounds) {
            // Every bind resets both icons from selectedPosition, so a recycled view never keeps
            // the state of the row it showed before.
            if (position != selectedPosition) {
                itemView.findViewById<ImageView>(R.id.playbutton).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.playPause)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.play))
            } else {
                itemView.findViewById<ImageView>(R.id.playbutton).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.playPause)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.pause))
            }
            val options = RequestOptions()
                .placeholder(R.drawable.default_art)
                .error(R.drawable.default_art)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            Glide.with(mContext).load(sounds.soundArt).apply(options)
                .into(itemView.findViewById(R.id.album_art_image_view))

            itemView.findViewById<TextView>(R.id.song_name).text = sounds.soundName
            itemView.findViewById<TextView>(R.id.artist_name).text = sounds.artistName
            // This runs after the selection branch, so read-only mode hides the playbutton even on
            // the selected row.
            if (isReadOnly) {
                itemView.findViewById<ImageView>(R.id.playbutton).visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.playbutton).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // Local playback is paused before the path, name and id are passed to
                    // songCallBack.
                    if (mediaPlayer != null)
                        mediaPlayer?.pause()
                    songCallBack?.getSong(audioPath, sounds.soundName, sounds.soundID)
                }
            })

            itemView.findViewById<ImageView>(R.id.playPause)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!checkDownloading) {
                            checkDownloading(sounds)
                        }
                    }
                })
            itemView.findViewById<LinearLayout>(R.id.linearLayout1).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkDownloading) {
                        checkDownloading(sounds)
                    }
                }
            })
        }

        fun checkDownloading(sounds: Sounds) {
            // The holder can report NO_POSITION while it is being removed or rebound; the tap is
            // then dropped.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                file = File(
                    (Environment.getExternalStorageDirectory()
                        .toString() + "/BSoChill/Audios")
                )
                if (file!!.isDirectory) {
                    for (element in file!!.list()!!) {
                        // Downloaded files carry the sound id between "Song" and ".m4a"
                        val strSongId =
                            File(
                                file,
                                element
                            ).absolutePath.toString().substringAfter("Song")
                                .replace(
                                    ".m4a",
                                    ""
                                )
                        // For example, a file named Song42.m4a under .../BSoChill/Audios yields
                        // "42.m4a" after substringAfter and then "42", which matches soundID 42.
                        if (sounds.soundID == strSongId.toInt()) {
                            audioPath =
                                File(
                                    file,
                                    element
                                ).absolutePath.toString()
                            getAudioPath = true
                            break
                        }
                    }
                }

                if (getAudioPath) {
                    // The flag is cleared before use, so the next tap scans the folder again
                    // instead of reusing this result.
                    getAudioPath = false
                    openMedia(
                        itemView.findViewById<ImageView>(R.id.playPause),
                        audioPath,
                        adapterPosition
                    )
                } else {
                    // The overlay stays visible until the callback succeeds or onError hides it.
                    progress_layout.visibility = View.VISIBLE

                    fragmentSongCallBack = object : FragmentSongCallBack {
                        override fun FragmentGetSong(path: String?, error: Boolean?) {
                            // The flag is cleared first, so taps work again whether the download
                            // failed or succeeded.
                            checkDownloading = false
                            if (error!!) {
                                onError()
                            } else {
                                progress_layout.visibility = View.GONE
                                audioPath = path!!
                                openMedia(
                                    itemView.findViewById<ImageView>(R.id.playPause),
                                    audioPath,
                                    adapterPosition
                                )
                            }
                        }

                    }
                    if (isNetworkAvailable()) {
                        // An empty listener makes the overlay clickable, so it consumes taps that
                        // would otherwise reach the rows underneath while the download runs.
                        progress_layout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // no need to do anything here
                            }
                        })
                        // Set just before downloadClass is assigned, which lets stopDownloading
                        // rely on this flag before touching the lateinit field.
                        checkDownloading = true
                        downloadClass = DownloadTask(
                            mContext,
                            sounds.soundURL,
                            sounds.soundID,
                            fragmentSongCallBack,
                            mProgress,
                            tv
                        )
                    } else {
                        Toast.makeText(
                            mContext,
                            "Please check your internet connection!",
                            Toast.LENGTH_LONG
                        ).show()
                        // With no network, nothing is downloaded; onError hides the overlay and
                        // clears any selection.
                        onError()
                    }
                }
            }
        }

        fun onError() {
            selectedPosition = -1
            // Rebinding every row makes the icons follow the cleared selection.
            notifyDataSetChanged()
            progress_layout.visibility = View.GONE
        }

        /**
         * There are four cases. If this row is selected and playing, it pauses and the selection
         * is cleared. If this row is selected but not playing, or another row is selected,
         * playMusic builds a fresh player. If there is no player yet, playMusic is called
         * directly. For example, with row 3 playing, a tap on row 3 pauses it, while a tap on row
         * 5 releases row 3's player and starts row 5.
         */
        fun openMedia(playPause: ImageView?, path: String, adapterPosition: Int) {
            if (mediaPlayer != null) {
                if (selectedPosition == adapterPosition)
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.pause()
                        playPause?.setImageDrawable(mContext.resources.getDrawable(R.drawable.play))
                        selectedPosition = -1
                        notifyDataSetChanged()
                    } else {
                        playMusic(path, adapterPosition, playPause)
                        playPause?.setImageDrawable(
                            mContext.resources.getDrawable(
                                R.drawable.pause
                            )
                        )
                    }
                else {
                    playMusic(path, adapterPosition, playPause)
                    playPause?.setImageDrawable(mContext.resources.getDrawable(R.drawable.pause))
                }
            } else {
                playMusic(path, adapterPosition, playPause)
            }
        }

        private fun playMusic(
            path: String,
            adapterPosition: Int,
            playPause: ImageView?
        ) {
            try {
                // The previous player is paused, stopped and released before a new one is created,
                // so only one instance ever holds audio.
                if (mediaPlayer != null) {
                    mediaPlayer!!.pause()
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                }
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                // Looping is on, so a track repeats until it is paused or replaced.
                mediaPlayer?.setLooping(true)
                mediaPlayer!!.setDataSource(path)
                // prepare() is synchronous and blocks until the file is ready to play.
                mediaPlayer!!.prepare()
                if (mediaPlayer != null) {
                    mediaPlayer!!.start()
                }

                // Reached only if start succeeded; if an exception is thrown, the selection is
                // cleared and no row shows the pause icon for this track.
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            } catch (e: IllegalArgumentException) {
                // All four failure types from setup or start are handled the same way.
                onPlayError(e)
            } catch (e: SecurityException) {
                onPlayError(e)
            } catch (e: IllegalStateException) {
                onPlayError(e)
            } catch (e: IOException) {
                onPlayError(e)
            }
        }

        private fun onPlayError(e: Exception) {
            e.printStackTrace()
            // The player is released and set to null, so the next openMedia takes the no-player
            // branch and builds a fresh one.
            mediaPlayer?.release()
            mediaPlayer = null
            Toast.makeText(mContext, "Unable to play this song", Toast.LENGTH_LONG).show()
            onError()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE)
        // Returns false when there is no active network, because a null activeNetworkInfo makes
        // the comparison with true fail.
        return (connectivityManager as ConnectivityManager).activeNetworkInfo?.isConnectedOrConnecting == true
    }

    /**
     * Acts only while audio is playing. The stopped player is not released here; the next
     * playMusic call releases it.
     */
    fun stopMediaPlayer() {
        if (mediaPlayer != null)
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
                mediaPlayer?.stop()
                selectedPosition = -1
                notifyDataSetChanged()
            }
    }

    fun stopDownloading() {
        // Cancels only while the flag shows a download is running.
        if (checkDownloading) {
            downloadClass.cancel()
        }
    }

}
