package com.fenvenix.moment2.datatypes.requestclasses

import g.a.c.v.c

/**
 * Only avatar may be null; the other four must be given.
 */
class CreateProfileRequest(
        @c("email")      private val email       : String,
        @c("password")   private val password    : String,
        @c("first_name") private val firstName   : String,
        @c("last_name")  private val lastName    : String,
        @c("avatar")     private val avatar      : String?
        )
