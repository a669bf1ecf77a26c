/*
 * Binds a list of challenges to rows that each show a titled count and a bar chart. The adapter
 * inflates row_overview_analytics per holder and passes each item to the holder's bind, which
 * fills the text views and then builds the chart. The texts and chart data used in bind are
 * constants, so every row renders the same content whatever its item is.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class OverviewListAdapter(private val mContext: Context, private val data: List<Challenges>)
    : RecyclerView.Adapter<OverviewListAdapter.ChallengeHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeHolder {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        val view = layoutInflater.inflate(R.layout.row_overview_analytics, parent, false)
        return ChallengeHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ChallengeHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class ChallengeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Challenges) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = "Views"
            itemView.findViewById<TextView>(R.id.tvCount).text = "26"
            itemView.findViewById<TextView>(R.id.tvTime).text = "as of today"

            buildGraph()
        }

        private fun buildGraph() {
            // Each entry's x index pairs with the label at the same index, so entry 0 (945) sits
            // above "2008" and entry 9 (1695) above "2017".
            val entries = ArrayList<BarEntry>()
            val labels = ArrayList<String>()

            entries.add(BarEntry(945f, 0))
            entries.add(BarEntry(1040f, 1))
            entries.add(BarEntry(1133f, 2))
            entries.add(BarEntry(1240f, 3))
            entries.add(BarEntry(1369f, 4))
            entries.add(BarEntry(1487f, 5))
            entries.add(BarEntry(1501f, 6))
            entries.add(BarEntry(1645f, 7))
            entries.add(BarEntry(1578f, 8))
            entries.add(BarEntry(1695f, 9))

            labels.add("2008")
            labels.add("2009")
            labels.add("2010")
            labels.add("2011")
            labels.add("2012")
            labels.add("2013")
            labels.add("2014")
            labels.add("2015")
            labels.add("2016")
            labels.add("2017")

            // The empty label matters little, since the legend is disabled below.
            val dataSet = BarDataSet(entries, "")

            // This local data shadows the adapter's list of challenges inside this method.
            val data = BarData(labels, dataSet)
            dataSet.setColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_bright))
            itemView.findViewById<BarChart>(R.id.barChart).data = data
            // The bars grow vertically over 2000 milliseconds each time a row is bound.
            itemView.findViewById<BarChart>(R.id.barChart).animateY(2000)
            // An empty description suppresses the chart's default description text.
            itemView.findViewById<BarChart>(R.id.barChart).setDescription("")
            itemView.findViewById<BarChart>(R.id.barChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
            itemView.findViewById<BarChart>(R.id.barChart).setScaleEnabled(false)
            // Grid lines use 5-unit dashes with 5-unit gaps and no phase offset.
            itemView.findViewById<BarChart>(R.id.barChart).xAxis.enableGridDashedLine(5f, 5f, 0f)
            itemView.findViewById<BarChart>(R.id.barChart).axisRight.enableGridDashedLine(5f, 5f, 0f)
            itemView.findViewById<BarChart>(R.id.barChart).axisLeft.enableGridDashedLine(5f, 5f, 0f)
            itemView.findViewById<BarChart>(R.id.barChart).legend.isEnabled = false
            // With the left axis disabled, only the right axis shows value labels.
            itemView.findViewById<BarChart>(R.id.barChart).axisLeft.isEnabled = false
        }
    }
}
