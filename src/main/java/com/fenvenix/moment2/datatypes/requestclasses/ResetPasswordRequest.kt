/*
 * Carries an email, with the JSON key taken from the private property's name.
 */
package com.fenvenix.moment2.datatypes.requestclasses

class ResetPasswordRequest(private val email: String)
