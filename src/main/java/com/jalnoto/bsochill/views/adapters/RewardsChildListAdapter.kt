/*
 * Shows a list of reward cards, each with a photo, a dollar-prefixed value and specs, and opens a
 * reward-selection screen when one is tapped. The adapter inflates row_reward for each holder, and
 * each holder sizes its card once when created and binds one Reward. A tap looks up the holder's
 * current position in data and hands that Reward, with the crystals and gold strings given to the
 * constructor, to SelectRewardFragment.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Reward
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.SelectRewardFragment
import kotlinx.android.synthetic.main.row_reward.view.*

class RewardsChildListAdapter(private val mContext: Context, private val data: List<Reward>, private var crystals: String, private var gold: String)
    : RecyclerView.Adapter<RewardsChildListAdapter.RewardHolder>() {

    private var layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHolder {
        val view = layoutInflater.inflate(R.layout.row_reward, parent, false)
        return RewardHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }


    inner class RewardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardView = itemView.findViewById<CardView>(R.id.cardView)

        /**
         * The size is set once per holder rather than in bind, since it depends only on
         * screenWidth and not on the item.
         */
        init {
            // Square cards, two per screen width
            cardView.layoutParams.width = screenWidth / 2
            cardView.layoutParams.height = screenWidth / 2
        }

        fun bind(item: Reward) = with(itemView) {
            GlideApp.with(itemView.context)
                    .load(item.itemPhoto)
                    .apply(squareDarkRequestOptions)
                    .into(ivReward)

            // The first $ is a literal dollar sign and the second starts the template, so a value
            // of 25 shows as "$25".
            val amount = "$${item.value}"
            tvAmount.text = amount
            tvSpecs.text = item.itemSpecs

            // The listener is replaced on each bind and reads adapterPosition at click time
            // instead of capturing item, so it acts on whichever row the holder shows when
            // clicked.
            itemView.setOnClickListener {
                openRewardDetails()
            }
        }

        private fun openRewardDetails() {
            // mContext must be a BaseAppCompatActivity, or this cast throws on click.
            val fragmentManager = (mContext as BaseAppCompatActivity).supportFragmentManager
            // adapterPosition is -1 when the holder has been removed or its position is not yet
            // known; getOrNull then yields null and the click returns without opening anything.
            val fragment = SelectRewardFragment.newInstance(data.getOrNull(adapterPosition) ?: return, crystals, gold)
            // The confirm_reward string is used as the tag for the added fragment.
            val tag = mContext.getString(R.string.confirm_reward)

            fragmentManager.addSlidingFragmentBackStack(fragment, tag, R.id.flContainer)
        }
    }
}
