/*
 * Shows section tiles in a RecyclerView and sends a tap to a matching screen. For each SectionType
 * the adapter inflates row_section. SectionHolder.bind sizes the cell, loads the image through
 * Glide with circular dark options, sets the name and attaches a click listener. That listener
 * calls openFragment with the item's typeId. openFragment pushes a new fragment into
 * R.id.flContainer through addSlidingFragmentBackStack on the host activity's support fragment
 * manager. The adapter keeps no selection state and reads data by position only.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.gamingModule.GamingChannelsFragment
import com.jalnoto.bsochill.models.appModels.SectionType
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ChallengesFragment
import com.jalnoto.bsochill.views.fragments.ChallengesGameFragment
import com.jalnoto.bsochill.views.fragments.LeaderBoardFragment
import com.jalnoto.bsochill.views.fragments.WalletNewFragment

/**
 * mContext must be a BaseAppCompatActivity, because openFragment casts it to reach
 * supportFragmentManager; any other Context makes a tap throw ClassCastException.
 */
class SectionListAdapter(private val mContext: Context, private val data: List<SectionType>) : RecyclerView.Adapter<SectionListAdapter.SectionHolder>() {

    private var layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionHolder {
        val view = layoutInflater.inflate(R.layout.row_section, parent, false)
        return SectionHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        holder.bind(data[position])
    }

    // Opens the screen that belongs to the tapped section type
    internal fun openFragment(typeId: Int) {
        // Only typeId 1 to 4 map to a screen; any other value matches no branch, so the tap does
        // nothing. Each branch adds a new fragment instance under its own tag.
        when (typeId) {
            1 ->
                (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                        LeaderBoardFragment(), "leader board", R.id.flContainer)

            // The wallet tag comes from a string resource, while the other branches pass literal
            // tags.
            2 ->
                (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                        WalletNewFragment(), mContext.getString(R.string.wallet_fragment), R.id.flContainer)
            3 ->
                if ("BsoChill".equals("GoGoGaming", true)) {
                    (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                            ChallengesGameFragment(), "challenges list ", R.id.flContainer)
                } else {
                    (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                            ChallengesFragment.newInstance(true), "challenges list ", R.id.flContainer)
                }
            4 ->
                (mContext as BaseAppCompatActivity).supportFragmentManager.
                        addSlidingFragmentBackStack(GamingChannelsFragment(), "games", R.id.flContainer)
        }
    }

    inner class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Cell width comes from screenWidth minus 32, split four ways with integer division,
         * so 1080 gives (1080 - 32) / 4 = 262 and the remainder is dropped.
         */
        fun bind(item: SectionType) {

            // Four sections per row
            val layoutParams = FrameLayout.LayoutParams((screenWidth - 32) / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
            // These LayoutParams replace whatever the inflated row had, and the 16 margins are raw
            // pixel values, not density-scaled.
            layoutParams.setMargins(0, 16, 0, 16)
            itemView.layoutParams = layoutParams
            // The request is tied to the row view's own context and loads item.image into
            // ivSection.
            GlideApp.with(itemView.context).load(item.image)
                    .apply(getCircularDarkRequestOptions())
                    .into(itemView.findViewById<ImageView>(R.id.ivSection))
            itemView.findViewById<TextView>(R.id.tvSection).text = item.sectionName
            // The listener is set again on each bind, so a recycled holder opens the screen for
            // the item it now shows, not the one it showed before.
            itemView.setOnClickListener {
                openFragment(item.typeId)
            }
        }
    }
}
