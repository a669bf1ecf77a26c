package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Holds only Games, and PojoGamesResponse nests it as its payload.
 */
data class PojoGameList(
        val Games: List<Game>
)
