package com.jalnoto.bsochill.views.viewInterfaces

interface EditIconClickListener {
    /**
     * Boolean? keeps the boxed java.lang.Boolean that the Java implementer declares.
     */
    fun onIconClick(isEdit: Boolean?)
}
