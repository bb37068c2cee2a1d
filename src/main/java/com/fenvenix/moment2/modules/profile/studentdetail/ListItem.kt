package com.fenvenix.moment2.modules.profile.studentdetail

/**
 * Sealed, so its subclasses must sit in this package and module.
 */
sealed class ListItem {
    abstract fun getViewType() : Int
}
