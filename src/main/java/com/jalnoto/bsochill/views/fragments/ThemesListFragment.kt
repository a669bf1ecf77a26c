/*
 * Shows a fixed set of named colour themes in a two-column grid, with no data loaded from
 * anywhere. ThemesListAdapter displays the themeList entries. The refresh layout is turned off in
 * setData and again whenever a pull-down refresh starts. Loading more items does nothing.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.ThemeModel
import com.jalnoto.bsochill.views.adapters.ThemesListAdapter

class ThemesListFragment : BaseRecyclerViewFragment() {

    /**
     * Each entry pairs a display name with a colour resource and a Boolean that starts false. This
     * same list instance is handed to the adapter.
     */
    private val themeList = mutableListOf<ThemeModel>(
        ThemeModel(
            "Default",
            R.color.colorPrimaryDark,
            false
        ),
        ThemeModel("Purple Passion", R.color.colorPrimary, false),
        ThemeModel("Royal Purple", R.color.colorAccent, false),
        ThemeModel(
            "Arctic Love",
            R.color.colorPrimaryText,
            false
        ),
        ThemeModel(
            "Back To Black",
            R.color.colorGrey,
            false
        ),
        ThemeModel(
            "Velvet Cake",
            R.color.colorDisabledText,
            false
        ),
        ThemeModel(
            "Add Some Lime",
            R.color.colorIcons,
            false
        )
    )

    /**
     * lazy waits to build the adapter until first use, when a context is available for
     * requireContext.
     */
    private val themesAdapter by lazy { ThemesListAdapter(requireContext(), themeList) }

    override fun getLayoutId() = R.layout.fragment_invites

    override fun bindViews(view: View) {
        setToolbar()
    }

    override fun setData() {
        disableRefreshLayout()
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.theme_picker)
        (view!!.findViewById<View>(R.id.incToolbar) as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun loadMoreItems() {}

    /**
     * Two items per row with no span-size lookup, so the seven themes fill three full rows and a
     * fourth row holding one item.
     */
    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = GridLayoutManager(requireContext(), 2)

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>? = themesAdapter

    /**
     * Turns the refresh indicator off at once, because the list is fixed and there is nothing to
     * reload.
     */
    override fun pullDownToRefresh() {
        disableRefreshLayout()
    }
}
