/*
 * Action codes that OffersListAdapter maps to offer button labels.
 */
@file:JvmName("OffersListAdapterKt")

package com.jalnoto.bsochill.views.adapters

const val ACTION_OFFER_FOLLOW = 1

const val ACTION_OFFER_UPLOAD = 2

const val ACTION_OFFER_INVITE = 3

const val ACTION_OFFER_VIEW = 4
