/*
 * Captures the runtime type List<String> so Gson can parse URL lists.
 */
package com.jalnoto.bsochill.chat.qb.views

import com.google.gson.reflect.TypeToken

internal class UrlListTypeToken : TypeToken<List<String>>() {

}
