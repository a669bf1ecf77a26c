/*
 * Shows offer cards, each two thirds of the screen wide, with an icon and a button whose label
 * comes from the offer's action code. Button taps are passed by position to the optional
 * offerAction listener, which the caller sets after construction.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.OfferModel
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.views.viewInterfaces.GetOfferAction

class OffersListAdapter(context: Context, private val data: List<OfferModel>) : RecyclerView.Adapter<OffersListAdapter.OfferHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var offerAction: GetOfferAction? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferHolder {
        return OfferHolder(layoutInflater.inflate(R.layout.row_offer, parent, false))
    }

    inner class OfferHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            (itemView as ConstraintLayout).layoutParams.width = screenWidth * 2 / 3
            itemView.findViewById<AppCompatButton>(R.id.btnOffer).setOnClickListener {
                // Nothing happens when no listener is set. The listener receives only the
                // position, not the OfferModel.
                offerAction?.offerAction(adapterPosition)
            }
        }

        fun bind(item: OfferModel) {
            itemView.findViewById<AppCompatButton>(R.id.btnOffer).text = when (item.action) {
                ACTION_OFFER_FOLLOW -> "Followers"
                ACTION_OFFER_UPLOAD -> "Upload"
                ACTION_OFFER_INVITE -> "Invite"
                ACTION_OFFER_VIEW -> "View"
                else -> "Invite"
            }
            itemView.findViewById<ImageView>(R.id.ivOffer).setImageResource(item.icon)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: OfferHolder, position: Int) {
        holder.bind(data[position])
    }
}
