/*
 * Shows games as fixed-width cards in a list, each with an image and a title. The first five
 * positions display the game banner, and later positions display a view-all card instead. A click
 * opens the game list fragment from a view-all card, or launches PostDetailsActivity for a banner
 * card. The context must be a BaseAppCompatActivity, because fragment transactions cast it to one.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.ExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.fragments.ExploreDetailsFragment
import com.jalnoto.bsochill.views.fragments.GameListFragment

class PopularGameListAdapter(internal val mContext: Context, private val data: List<Game>)
    : RecyclerView.Adapter<PopularGameListAdapter.ChallengeHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeHolder {
        val view = layoutInflater.inflate(R.layout.row_popular_games, parent, false)
        return ChallengeHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ChallengeHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class ChallengeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The width is computed with integer arithmetic, left to right: a 1080 px screen gives
         * 1080/2=540, then 540*3=1620, then 1620/4=405 px.
         */
        init {
            // Each card is three quarters of half the screen width
            itemView.findViewById<FrameLayout>(R.id.cvPopularGames).layoutParams.width = screenWidth / 2 * 3 / 4
        }

        fun bind(item: Game) {
            // Positions 0 to 4 show the banner, and positions 5 and above show the view-all card.
            if (adapterPosition < 5) {
                itemView.findViewById<CardView>(R.id.cardView_game_banner).visibility = View.VISIBLE
                itemView.findViewById<CardView>(R.id.cardView_viewall).visibility = View.GONE
            } else {
                itemView.findViewById<CardView>(R.id.cardView_game_banner).visibility = View.GONE
                itemView.findViewById<CardView>(R.id.cardView_viewall).visibility = View.VISIBLE
            }

            // The image is center-cropped with the shared square request options.
            GlideApp.with(itemView.context).load(item.gameImage)
                    .apply(squareDarkRequestOptions.centerCrop())
                    .into(itemView.findViewById<ImageView>(R.id.ivPopularGames))

            itemView.findViewById<TextView>(R.id.tvGameTitle).text = item.gameName

            // The listener is replaced on every bind, so it always refers to the item currently
            // bound.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The branch is chosen by the visibility set in bind, so for positions 5 and
                    // above it pushes GameListFragment into flContainer on the back stack.
                    if (itemView.findViewById<CardView>(R.id.cardView_viewall).visibility == View.VISIBLE) {
                        (mContext as BaseAppCompatActivity).supportFragmentManager.addFragmentBackStack(GameListFragment(), "GameDetails", R.id.flContainer)
                    } else {
                        // The bundle carries the adapter position read at click time, a fixed type
                        // and the gameId. The handleCallBacks flag goes as a separate extra.
                        val intent = Intent(mContext, PostDetailsActivity::class.java)
                        val bundle = Bundle().apply {
                            putInt("position", adapterPosition)
                            putInt("type", 17)
                            putInt("gameId", item.gameID)
                        }
                        intent.putExtra("handleCallBacks", true)
                        intent.putExtra("dataBundle", bundle)
                        mContext.startActivity(intent)
                    }
                }
            })
        }

        /**
         * Builds ExploreDetails from the challenge's fields and slides ExploreDetailsFragment into
         * flContainer on the back stack.
         */
        private fun openChallenge(item: Challenges) {
            val data = ExploreDetails(7,
                    item.challengeID,
                    item.challengeTitle,
                    item.challengeImage,
                    item.challengeEndDate,
                    item.challengeDescription,
                    null)

            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ExploreDetailsFragment.newInstance(data), "explore Details", R.id.flContainer)
        }
    }
}
