/*
 * Fills each row_image_grid page of a horizontal pager with the image and name of one ImageModel
 * from the list given to HorizontalPageAdapter.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.ImageModel
import com.ledlau.widgets.HorizontalPageAdapter
import com.ledlau.widgets.ViewHolder

/**
 * Adapter showing image grid items in a horizontal pager.
 */
class GridImageAdapter(val mContext: Context,  data: List<ImageModel>): HorizontalPageAdapter<ImageModel>(mContext,data,R.layout.row_image_grid) {

    /**
     * Both views read the model at index i of data rather than the passed item.
     */
    override fun bindViews(holder: ViewHolder, user: ImageModel, i: Int) {
        holder.setImageResource(R.id.ivModel, data[i].image)
        holder.setText(R.id.tvModelName, data[i].name)
    }

}
