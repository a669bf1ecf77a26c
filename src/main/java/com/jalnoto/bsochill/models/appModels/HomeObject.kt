package com.jalnoto.bsochill.models.appModels

import android.support.v4.app.Fragment

/**
 * One page of a tabbed pager: the tab title and the fragment it shows.
 */
data class HomeObject(val title: String, val fragment: Fragment)
