/*
 * Declares a string constant, reachable from Java through the ChangePasswordResponseKt class.
 */
@file:JvmName("ChangePasswordResponseKt")

package com.fenvenix.moment2.datatypes.responseclasses

const val WRONG_PASSWORD_ERROR = "Wrong password."
