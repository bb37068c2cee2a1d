/*
 * A RosterItem subtype holding only a title string.
 */
package com.fenvenix.moment2.datatypes

data class AddNewCaregiver(val title: String): RosterItem()
