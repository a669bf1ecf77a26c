/*
 * Declares one callback that hands a non-null ChatUsers value to its implementer.
 */
package com.jalnoto.bsochill.views.viewInterfaces

import com.jalnoto.bsochill.models.retrofitModels.response.ChatUsers

interface GetContactDetail {
    fun getContact(user: ChatUsers)
}
