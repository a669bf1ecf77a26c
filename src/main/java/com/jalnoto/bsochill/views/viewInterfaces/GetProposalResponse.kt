/*
 * Declares one callback, getProResponse, that passes a single Int and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetProposalResponse {
    fun getProResponse(response: Int)
}
