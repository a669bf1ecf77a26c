/*
 * The two ways a user can log in.
 */
package com.jalnoto.bsochill.chat.qb.utils

enum class LoginType {
    EMAIL, FACEBOOK
}
