/*
 * Shows a list of Channel items as rows with a title and an optional tag icon, and opens a
 * fragment for the tapped channel. The RecyclerView gets rows from onCreateViewHolder, which
 * inflates row_insta_channel, and fills them through onBindViewHolder, which hands the channel at
 * that position to GameHolder.bind. In bind, the channel ID decides both the icon and which
 * fragment a click pushes into the flContainer of the hosting activity.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.Channel
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.GameListFragment
import com.jalnoto.bsochill.views.fragments.InstaChannelPostsFragment
import com.jalnoto.bsochill.views.fragments.LeaderBoardFragment

/**
 * mContext must be a BaseAppCompatActivity, because the click handlers cast it to reach its
 * supportFragmentManager; any other Context would throw ClassCastException on the first tap. data
 * is only read by index here.
 */
class InstaChannelAdapter(val mContext: Context, private val data: List<Channel>) : RecyclerView.Adapter<InstaChannelAdapter.GameHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder {
        val view = layoutInflater.inflate(R.layout.row_insta_channel, parent, false)
        return GameHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        holder.bind(data[position])
    }


    inner class GameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Channel) {

            itemView.run {


                findViewById<TextView>(R.id.tv_name).text = item.channelTitle

                // 100 is the games channel, 101 the leaderboard channel
                when (item.channelID) {
                    // Both icon branches set VISIBLE as well as the image, because holders are
                    // reused and a row last bound to another channel may have hidden the icon.
                    100 -> {
                        findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_gaming)
                    }

                    101 -> {
                        findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_leaderboard)
                    }

                    else -> {
                        // GONE rather than INVISIBLE also frees the icon's space; without this
                        // line a recycled row would keep showing a stale icon.
                        findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                    }
                }

                // Each bind replaces the listener, so the lambda always captures the channel this
                // row currently shows.
                setOnClickListener {
                    // Any ID other than 100 or 101, for example 7, opens InstaChannelPostsFragment
                    // built from that ID and title under the hash_tags string. All three cases go
                    // through addSlidingFragmentBackStack into flContainer.
                    when (item.channelID) {
                        100 -> {
                            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                                GameListFragment(),
                                mContext.getString(R.string.games),
                                R.id.flContainer
                            )
                        }

                        101 -> {
                            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                                LeaderBoardFragment(),
                                mContext.getString(R.string.leaderboard),
                                R.id.flContainer
                            )
                        }

                        else -> {
                            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                                InstaChannelPostsFragment.newInstance(item.channelID, item.channelTitle),
                                mContext.getString(R.string.hash_tags),
                                R.id.flContainer
                            )
                        }
                    }
                }
            }
        }
    }
}
