/*
 * Holds a required integer id and an optional image string.
 */
package com.fenvenix.moment2.datatypes.responseclasses

class CreatePhotoResponse(
    val id: Int,
    val image: String?
)
