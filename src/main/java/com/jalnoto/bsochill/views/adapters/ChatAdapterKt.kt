/*
 * Message type ids that ChatAdapter compares against ChatMessage.messageTypeID.
 */
@file:JvmName("ChatAdapterKt")

package com.jalnoto.bsochill.views.adapters

const val TYPE_TEXT = 1
const val TYPE_IMAGE = 2
const val TYPE_GIF = 5
