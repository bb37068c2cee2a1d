/*
 * EventsFragment chooses ALL when the roster id is the all-rosters id, and ROSTER otherwise.
 */
package com.fenvenix.moment2.modules.events

enum class EventFilter {
    ROSTER, ALL
}
