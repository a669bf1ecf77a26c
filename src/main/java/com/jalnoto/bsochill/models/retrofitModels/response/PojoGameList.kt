/*
 * Wraps the JSON "Games" array so that Gson yields it as a list of Game.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoGameList(
        @SerializedName("Games") val games: List<Game>
)
