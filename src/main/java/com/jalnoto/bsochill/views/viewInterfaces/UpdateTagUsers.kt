/*
 * Declares one callback that receives a read-only, non-null List of HashTag values.
 */
package com.jalnoto.bsochill.views.viewInterfaces

import com.jalnoto.bsochill.models.appModels.HashTag

interface UpdateTagUsers {
    fun getTags(tags: List<HashTag>)
}
