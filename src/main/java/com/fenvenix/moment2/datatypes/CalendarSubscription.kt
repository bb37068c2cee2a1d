/*
 * A RosterItem naming a calendar, with a mutable subscription flag.
 */
package com.fenvenix.moment2.datatypes

data class CalendarSubscription(val name: String, var isSubscribed: Boolean) : RosterItem()
