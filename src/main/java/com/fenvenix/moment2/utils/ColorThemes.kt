/*
 * Hands out one circle transformation per theme color, reusing instances cached in ThemeCache
 * under the color's ARGB value; orange is the default color.
 */
@file:JvmName("ColorThemes")

package com.fenvenix.moment2.utils

import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.ThemeColor

/*
 * Provides instances of circular image transformations with various color themes
 */

fun getDefaultTheme() : CircleTransformation = getTheme()

fun getTheme(color: ThemeColor = ThemeColor.ORANGE): CircleTransformation {
    val cachedTheme = ThemeCache.get(color.argb)
    cachedTheme?.run {
        return this
    }
    val newTheme = CircleTransformation(color = color)
    ThemeCache.put(color.argb, newTheme)
    return newTheme
}
