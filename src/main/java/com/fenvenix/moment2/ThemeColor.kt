/*
 * Theme colors as ARGB values in Longs, because 0xFF-prefixed literals exceed Int's range.
 */
package com.fenvenix.moment2

enum class ThemeColor(val argb: Long) {

    ORANGE(0xFFF58745),
    WHITE(0xFFFFFFFF),
    RED(0xFFFA5454),
    PURPLE(0xFFA2B1F0)

}
