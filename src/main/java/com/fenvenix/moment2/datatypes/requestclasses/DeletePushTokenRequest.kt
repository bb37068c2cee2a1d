package com.fenvenix.moment2.datatypes.requestclasses

import com.fenvenix.moment2.datatypes.Device

import g.a.c.v.c

/**
 * The device is required and private, and is set only at construction.
 */
class DeletePushTokenRequest(
        @c("device") private val device : Device
)
