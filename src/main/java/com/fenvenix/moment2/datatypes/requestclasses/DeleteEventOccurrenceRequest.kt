package com.fenvenix.moment2.datatypes.requestclasses

import g.a.c.v.c

/**
 * Both values are nullable but have no defaults, so callers must pass them, even as null.
 */
data class DeleteEventOccurrenceRequest(
        @c("behaviour") val behaviour: String?,
        @c("notify_users") val notifyUsers: Boolean?
)
