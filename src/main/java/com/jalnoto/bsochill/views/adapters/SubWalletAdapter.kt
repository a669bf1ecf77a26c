/*
 * Lists wallet sub-entries and forwards taps on them to a WalletAdapter.ExperienceCallBack. Each
 * SubWalletPojo is bound into a row_wallet row, where the nested recyclerSubWallet is hidden and
 * the title background is set to white. The entry with id 2 shows its level as a multiplier text,
 * and the others show a link arrow. onBindViewHolder stores the most recently bound holder in
 * globalHolder. A caller can then set mLevel and call updateView on that holder to rewrite its
 * value text without rebinding.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.SubWalletPojo

class SubWalletAdapter(var context: Context, var subWalletData: List<SubWalletPojo>, var callback: WalletAdapter.ExperienceCallBack)
    : RecyclerView.Adapter<SubWalletAdapter.SubWalletHolder>() {

    private var layoutInflater = LayoutInflater.from(context)
    /**
     * Holds whichever holder was bound last, not any particular row; it is null until the first
     * bind.
     */
    var globalHolder: SubWalletHolder? = null
    /**
     * Only updateView reads this, so setting it alone changes nothing on screen.
     */
    var mLevel: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): SubWalletHolder {
        val view = layoutInflater.inflate(R.layout.row_wallet, parent, false)
        return SubWalletHolder(view)
    }

    override fun getItemCount(): Int = subWalletData.size

    override fun onBindViewHolder(p0: SubWalletHolder, p1: Int) {
        globalHolder = p0
        p0.bind(subWalletData[p1])
    }


    inner class SubWalletHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Captured when the holder is created, before any bind recolors the title, so rows without
         * id 2 can restore the layout's original colors after the holder was last used for id 2.
         */
        private val defaultTitleColors = itemView.findViewById<TextView>(R.id.tvWalletTitle).textColors

        fun bind(subWalletPojo: SubWalletPojo) {

            itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvWalletTitle).text = subWalletPojo.value
            itemView.findViewById<RelativeLayout>(R.id.lytTitle).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            itemView.findViewById<RecyclerView>(R.id.recyclerSubWallet).visibility = View.GONE

            // Entry 2 shows the level multiplier instead of a link arrow
            if (subWalletPojo.id == 2) {
                itemView.findViewById<TextView>(R.id.tvWalletTitle)
                        .setTextColor(ContextCompat.getColor(context, R.color.black))
                itemView.findViewById<TextView>(R.id.tvValue).text = "${subWalletPojo.level}x"
                itemView.findViewById<TextView>(R.id.tvValue).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imgLink).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvWalletTitle).setTextColor(defaultTitleColors)
                itemView.findViewById<TextView>(R.id.tvValue).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imgLink).visibility = View.VISIBLE
            }

            itemView.findViewById<RelativeLayout>(R.id.lytTitle).setOnClickListener {

                // Ids 2 and 5, and any id outside 1 to 9, match no branch, so a tap on them does
                // nothing.
                when (subWalletPojo.id) {

                    1 -> callback.openExperienceView()
                    3 -> callback.openExperiencePointsView()
                    4 -> callback.openCrystalsView()
                    6 -> callback.openPayPalView()
                    7 -> callback.openPayTmView()
                    8 -> callback.openShopView()
                    9 -> callback.openGoldView()

                }

            }

        }

        fun updateView() {
            // Uses mLevel rather than the pojo's level, so mLevel 2 shows "2x"; the text changes
            // even while tvValue is hidden.
            itemView.findViewById<TextView>(R.id.tvValue).text = "${mLevel}x"
        }
    }
}
