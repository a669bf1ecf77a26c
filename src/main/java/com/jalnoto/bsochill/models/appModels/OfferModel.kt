package com.jalnoto.bsochill.models.appModels

/**
 * action is one of the ACTION_OFFER_* codes; icon a drawable resource id.
 */
data class OfferModel(val action: Int, val icon: Int)
