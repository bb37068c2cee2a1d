package com.fenvenix.moment2.datatypes.requestclasses

import g.a.c.v.c

/**
 * familyId and both names are required; the rest default to null.
 */
data class CreateStudentRequest(
        @c("family")     val familyId: Int,
        @c("first_name") val firstName: String,
        @c("last_name")  val lastName: String,
        @c("gender")     val gender: String? = null,
        @c("birth_date") val birthday: String? = null,
        @c("avatar")     val avatar: String? = null
)
