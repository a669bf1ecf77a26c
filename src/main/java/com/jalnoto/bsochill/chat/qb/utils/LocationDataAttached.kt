package com.jalnoto.bsochill.chat.qb.utils

/**
 * A picked place: coordinates in degrees, its name and address.
 */
class LocationDataAttached {
    var lat: Double = DEFAULT_LAT
    var lng: Double = DEFAULT_LONG
    var name: String? = null
    var address: String? = null
}
