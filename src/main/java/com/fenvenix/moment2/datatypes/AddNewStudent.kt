/*
 * A RosterItem holding only a title, unequal to AddNewCaregiver through its type.
 */
package com.fenvenix.moment2.datatypes

data class AddNewStudent(val title: String): RosterItem()
