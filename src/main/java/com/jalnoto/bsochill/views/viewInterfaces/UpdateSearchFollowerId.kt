/*
 * Declares two callbacks whose Int arguments are nullable, so implementers must handle null.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateSearchFollowerId {
    fun updateFollowerId(id: Int?)
    fun updateFollowerListId(id: Int?, position: Int?)
}
