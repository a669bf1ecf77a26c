/*
 * Callback contract for passing a dialog name with its position.
 */
package com.jalnoto.bsochill.chat.qb.utils

interface DialogNameCallBack {
    fun setDialogName(name:String, pos:Int)
}
