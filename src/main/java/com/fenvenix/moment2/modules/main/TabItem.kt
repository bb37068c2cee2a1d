package com.fenvenix.moment2.modules.main

/**
 * Holds custom tab details.
 */
internal class TabItem(val label: String, val index: Int, val selected: Boolean = false)
