/*
 * Pairs a range string with the Reward list that belongs to it.
 */
package com.jalnoto.bsochill.models.appModels

import com.jalnoto.bsochill.models.retrofitModels.response.Reward

data class RewardModel(
    val range: String,
    val awardList: List<Reward>
)
