/*
 * Lists reward groups, each row showing a range label and a nested list of that group's rewards.
 * Binding a row builds a fresh RewardsChildListAdapter for the row's awardList and passes on the
 * crystals and gold strings this adapter was given, so the inner cards can forward them when a
 * reward is opened.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.RewardModel
import kotlinx.android.synthetic.main.row_rewards.view.*

class RewardsListAdapter(context: Context, private val data: List<RewardModel>, private var crystals: String, private var gold: String)
    : RecyclerView.Adapter<RewardsListAdapter.RewardHolder>() {

    private var layoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHolder {
        val view = layoutInflater.inflate(R.layout.row_rewards, parent, false)
        return RewardHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }


    inner class RewardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: RewardModel) = with(itemView) {
            tvRange.text = item.range
            // A new child adapter is created on every bind, so a recycled row shows only the
            // current item's awardList. The row view's context is passed in, and the child adapter
            // casts it to BaseAppCompatActivity on click.
            rvRewards.adapter = RewardsChildListAdapter(context, item.awardList, crystals, gold)

            itemView.setOnClickListener {
            }
        }
    }
}
