/*
 * Theme name and colour with a mutable selection flag.
 */
package com.jalnoto.bsochill.models.appModels

data class ThemeModel(val themeName: String, val themeColor: Int, var isSelected: Boolean)
