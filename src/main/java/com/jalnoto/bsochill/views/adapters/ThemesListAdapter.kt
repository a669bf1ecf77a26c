package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.ThemeModel

/**
 * Adapter class for populating the list of Themes
 * Themes are arranged in a {@link RecyclerView}
 * A single Theme can be selected at a time
 * By default, the first theme is selected
 *
 */
class ThemesListAdapter(private var mContext: Context, private val data: List<ThemeModel>) : RecyclerView.Adapter<ThemesListAdapter.ThemeHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Index of the chosen theme. It starts at 0, so the first theme is selected by default. With
     * empty data no row matches, so nothing shows as selected.
     */
    internal var selectedPosition = 0

    /**
     * This method creates different RecyclerView.ViewHolder objects based on the item view type.
     *
     *
     *
     * @param parent   ViewGroup container for the item
     * @param viewType type of view to be inflated
     * @return ViewHolder object
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeHolder {
        // Inflate the recycler view item layout
        val view = layoutInflater.inflate(R.layout.row_theme, parent, false)
        // Return a new holder instance
        return ThemeHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * This method calls bind() to update the ThemeHolder contents with the
     * item at the given position.
     *
     *
     *
     * @param holder   ThemeHolder instance
     * @param position position to query for item
     */
    override fun onBindViewHolder(holder: ThemeHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class ThemeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This method binds the data in the item at {position} to object views of this ThemeHolder object
         *
         * @param item data for binding inside the item views of this ThemeHolder object
         */
        fun bind(item: ThemeModel) {
            // Handles the visibility of the icon indicating the selected theme
            with(itemView) {
                // The tick shows only on the row whose adapter position equals selectedPosition.
                findViewById<ImageView>(R.id.ivSelected).visibility = if (selectedPosition == adapterPosition) View.VISIBLE else View.GONE
                // themeColor must be a colour resource id, because ContextCompat.getColor resolves
                // it. A raw ARGB value would throw Resources.NotFoundException.
                findViewById<View>(R.id.viewColor).setBackgroundColor(ContextCompat.getColor(mContext, item.themeColor))
                findViewById<TextView>(R.id.tvThemeName).text = item.themeName
                setOnClickListener {
                    // A full refresh rebinds all rows, so the tick on the previously chosen row is
                    // hidden. Notifying only this row would leave two ticks visible.
                    selectedPosition = adapterPosition
                    notifyDataSetChanged()
                }
            }
        }
    }
}
