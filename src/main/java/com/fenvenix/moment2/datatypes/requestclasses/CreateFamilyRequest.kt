/*
 * Request body that carries only the name of a new family.
 */
package com.fenvenix.moment2.datatypes.requestclasses

data class CreateFamilyRequest(val name: String)
