package com.jalnoto.bsochill.utils

/**
 * Holds a flag telling whether back was pressed.
 */
class EdittextBack(internal var isBack: Boolean)
