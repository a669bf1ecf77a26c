/*
 * Shows a list of songs with name, artist, duration and album art, and lets the user preview one
 * song at a time in place. All rows share one MediaPlayer and one selectedPosition: clicks on a
 * row or its play/pause icon go through openMedia and playMusic, which change both fields and then
 * call notifyDataSetChanged. onBindViewHolder then redraws each row from selectedPosition alone.
 * The play button stops the preview and passes the song's path and name to the SongCallBack.
 */
package com.jalnoto.bsochill.views.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.utils.Songs;
import com.jalnoto.bsochill.utils.Utils;
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack;

import java.io.IOException;
import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ItemHolder> {

    private Context mRingdroidSelectActivity;
    private ArrayList<Songs> mData;
    private SongCallBack songCallBack;
    /**
     * One player serves every row; playMusic releases it and builds a new one for each song it
     * starts.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Index of the row being previewed, or -1 when none is. Only that row shows the play button
     * and the pause icon.
     */
    private int selectedPosition = -1;

    public SongsAdapter(Context mRingdroidSelectActivity, ArrayList<Songs> mData, SongCallBack songCallBack) {

        this.mRingdroidSelectActivity = mRingdroidSelectActivity;
        this.mData = mData;
        this.songCallBack = songCallBack;

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ItemHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int pos) {

        int position = pos;

        // Holders are recycled, so each bind resets visibility and icon from selectedPosition;
        // otherwise a reused holder would keep the look of the row it showed before.
        if (position != selectedPosition) {
            holder.playButton.setVisibility(View.GONE);
            holder.playPause.setImageDrawable(mRingdroidSelectActivity
                    .getResources().getDrawable(R.drawable.play));
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playPause.setImageDrawable(mRingdroidSelectActivity
                    .getResources().getDrawable(R.drawable.pause));
        }

        // mDuration holds milliseconds as text; for example "215000" becomes 215 seconds before
        // formatting. A non-numeric value throws here.
        holder.mDuration.setText(Utils.makeShortTimeString(mRingdroidSelectActivity.getApplicationContext(), (Integer.parseInt(mData.get(position).mDuration)/1000)));
        holder.mSongName.setText(mData.get(position).mSongsName);
        holder.mArtistName.setText(mData.get(position).mArtistName);

        // Placeholder and error use the same default art, so a song without album art shows the
        // fallback image.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_art)
                .error(R.drawable.default_art)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        Glide.with(mRingdroidSelectActivity)
                .load(Utils.getAlbumArtUri(Long.parseLong(mData.get(position).mAlbumId)).toString())
                .apply(requestOptions)
                .into(holder.mSongsImage);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mSongsImage,playButton, playPause;
        private TextView mSongName;
        private TextView mArtistName;
        private TextView mDuration;
        LinearLayout linearLayout1;


        ItemHolder(View v) {
            super(v);

            mSongsImage = v.findViewById(R.id.song_image);
            mSongName = v.findViewById(R.id.song_name);
            mArtistName = v.findViewById(R.id.artist_name);
            mDuration = v.findViewById(R.id.song_duration);
            playButton = v.findViewById(R.id.play_button);
            playPause = v.findViewById(R.id.play_pause);
            linearLayout1 = v.findViewById(R.id.linearLayout1);

            playButton.setOnClickListener(this);
            playPause.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {

                // getAdapterPosition is read at click time, so the song matches the row's current
                // place in the list.
                Songs mSong = mData.get(getAdapterPosition());

                switch (v.getId()) {
                    case R.id.play_button:
                        // Pauses any preview before the song goes to the callback, so it does not
                        // keep playing underneath. The third argument is always 0.
                        if(mediaPlayer!=null) {
                            mediaPlayer.pause();
                        }
                        if (songCallBack != null) {
                            songCallBack.getSong(mSong.getpath(), mSong.getsongName(), 0);
                        }
                        break;
                    // The icon and the whole row both toggle the preview the same way.
                    case R.id.play_pause :
                        openMedia(playPause, mSong, getAdapterPosition());
                        break;
                    case R.id.linearLayout1 :
                        openMedia(playPause, mSong, getAdapterPosition());
                        break;


                }

            } catch (Exception e) {
                Log.e("Error ", e.getMessage());
            }
        }

    }

    /**
     * Acts only while audio is playing. It pauses rather than releases, and clears the highlight
     * on every row.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Three cases: no player yet starts the song; the same row pauses it if playing and restarts
     * it if not; a different row switches to the new song.
     */
    private void openMedia(ImageView mIcon, Songs item, int position) {
        //check if audio is playing and pause it
        if (mediaPlayer != null) {
            if (selectedPosition == position) {
                // Pausing here also clears selectedPosition, so a rebind hides this row's play
                // button.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mIcon.setImageDrawable(mRingdroidSelectActivity.getResources()
                            .getDrawable(R.drawable.play));
                    selectedPosition = -1;
                    notifyDataSetChanged();
                } else {
                    // playMusic creates a fresh player, so a paused song starts again from the
                    // beginning instead of resuming.
                    playMusic(item, position);
                    mIcon.setImageDrawable(mRingdroidSelectActivity.getResources()
                            .getDrawable(R.drawable.pause));
                }
            } else {
                playMusic(item, position);
                mIcon.setImageDrawable(mRingdroidSelectActivity.getResources()
                        .getDrawable(R.drawable.pause));
            }

        } else {
            playMusic(item, position);
        }
    }

    private void playMusic(Songs item, int position){
        try {
            // Releases the old player before creating a new one, so at most one player holds audio
            // resources.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mRingdroidSelectActivity, Uri.parse(item.getpath()));
            // prepare is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();

            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            // Selection changes only after start succeeds. On an exception it keeps its previous
            // value.
            selectedPosition = position;
            notifyDataSetChanged();

        } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
            e.printStackTrace();
            // Dropping the failed player means the next openMedia call takes the no-player branch.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

}
