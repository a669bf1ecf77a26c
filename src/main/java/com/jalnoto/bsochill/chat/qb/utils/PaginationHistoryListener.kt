/*
 * Callback asking its implementer to fetch another history page.
 */
package com.jalnoto.bsochill.chat.qb.utils

interface PaginationHistoryListener {
    fun downloadMore()
}
