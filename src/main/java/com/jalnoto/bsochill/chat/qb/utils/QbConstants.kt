/*
 * Holds constant keys for broadcast actions, intent extras and chat message properties, plus
 * default latitude and longitude values, so code that stores a value and code that reads it share
 * one spelling.
 */
package com.jalnoto.bsochill.chat.qb.utils

const val ACTION_NEW_GCM_EVENT = "new-push-event"
const val EXTRA_GCM_DIALOG_ID = "extra push dialogid"
const val EXTRA_GCM_MESSAGE = "message"
const val EXTRA_DIALOG_ID = "extra_dialog_id"
const val EXTRA_URL = "extra_url"
const val CHAT_DIALOG_ID = "chat_dialog_id"
const val POS = "position"
const val PROPERTY_SAVE_TO_HISTORY = "save_to_history"
const val DEFAULT_LAT = 30.7333
const val DEFAULT_LONG = 76.7794
const val LOCATION = "Location"
const val LAT = "latitude"
const val LNG = "longitude"
const val IMAGE = "photo"
const val ADDRESS = "address"
const val NAME = "Location_name"
const val USER_NAME = "User NAme"
const val DATA = "data"
