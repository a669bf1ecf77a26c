/*
 * Shows challenges as rows with an image, title, description and reward line, and opens a details
 * screen when a row or its challenge button is tapped. The holder wires the button once when it is
 * created, and bind fills the views and sets the row click each time a position is shown. Both
 * clicks go through openChallenge, which wraps the challenge in ExploreDetails and pushes
 * ExploreDetailsFragment into flContainer. The adapter reads data as it is, so callers that change
 * the list must notify the adapter.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.ExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ExploreDetailsFragment
import kotlinx.android.synthetic.main.row_challenge.view.*

class ChallengeListAdapter(
    private val mContext: Context,
    val data: MutableList<Challenges>) : RecyclerView.Adapter<ChallengeListAdapter.ChallengeHolder>() {

    // Set once in the init block from mContext and reused for every row inflation.
    private var layoutInflater: LayoutInflater

    inner class ChallengeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.btnChallenge.setOnClickListener {
                // The item is looked up when the tap happens because holders are reused. An
                // adapterPosition of -1 makes getOrNull return null, so the tap is ignored.
                val item = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                openChallenge(item)
            }
        }

        fun bind(item: Challenges) {

            GlideApp.with(itemView.context)
                .load(item.challengeImage)
                .apply(squareDarkRequestOptions.centerCrop())
                .into(itemView.ivChallenge)

            itemView.tvChallengeName.text = item.challengeTitle

            itemView.tvChallengeDetails.text = item.challengeDescription

            // For example, a challengeReward of 50 is shown as "Reward - 50".
            itemView.tvReward.text = "Reward - ${item.challengeReward}"

            // The listener is set again on every bind, so it always captures the item now shown.
            itemView.setOnClickListener {
                openChallenge(item)
            }

        }

        private fun openChallenge(item: Challenges) {

            val exploreDetails =
                ExploreDetails(
                    7,
                    item.challengeID,
                    item.challengeTitle,
                    item.challengeImage,
                    item.challengeEndDate,
                    item.challengeDescription,
                    null
                )

            // mContext must be a BaseAppCompatActivity; any other Context makes this cast throw on
            // tap.
            val fm = (mContext as BaseAppCompatActivity).supportFragmentManager


            fm.addSlidingFragmentBackStack(
                ExploreDetailsFragment.newInstance(exploreDetails),
                "explore Details",
                containerViewId = R.id.flContainer)

        }

    }

    init {
        layoutInflater = LayoutInflater.from(mContext)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeHolder {
        val view = layoutInflater.inflate(R.layout.row_challenge, parent, false)
        return ChallengeHolder(view)
    }

    override fun onBindViewHolder(holder: ChallengeHolder, position: Int) = holder.bind(data[position])


}
