/*
 * Declares two callbacks that take no arguments, and implementers must define both of them.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface QuestionCallback {
    fun requestNextQuestion()
    fun onBackPressed()
}
