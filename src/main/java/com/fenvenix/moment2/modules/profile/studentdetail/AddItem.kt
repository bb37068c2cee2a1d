/*
 * A list entry for an add action with view type 4; equality and hash depend only on title, which
 * starts as null.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

class AddItem protected constructor() : StudentItem() {
    val title:String? = null

    override val viewType: Int get() {
        return 4
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is AddItem && title == other.title
    }

    override fun hashCode(): Int {
        return title?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AddItem(title=$title)"
    }
}
