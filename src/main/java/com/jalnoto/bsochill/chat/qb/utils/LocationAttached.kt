package com.jalnoto.bsochill.chat.qb.utils

/**
 * A location picked to send in a chat: its attachment type and the place in url.data.
 */
class LocationAttached {
    var type: String = LOCATION
    var url: UrlObject = UrlObject()
}
