/*
 * Declares one callback that carries a Long job id, an Int position and a Boolean.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetJobBidResponse {
    fun jobBidId(jobId: Long, position: Int, isBidded: Boolean)
}
