package com.jalnoto.bsochill.models.appModels

/**
 * Posted when the songs page stops being visible, so playback stops.
 */
data class MessageEventKot(val isVisible: Boolean)
