/*
 * Carries a single description, with the JSON key taken from the property name.
 */
package com.fenvenix.moment2.datatypes.requestclasses

data class InviteAnotherClassRequest(val description: String)
