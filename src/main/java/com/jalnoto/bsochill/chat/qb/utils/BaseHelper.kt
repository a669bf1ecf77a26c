package com.jalnoto.bsochill.chat.qb.utils

import android.content.Context

/**
 * Base of the chat helpers: holds the application context, so a helper kept for the life of the
 * process does not hold on to an activity.
 */
open class BaseHelper(context: Context) {
    protected val context: Context = context.applicationContext
}
