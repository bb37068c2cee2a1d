/*
 * Caregiver role strings, exposed to Java as static fields of MomentUserKt.
 */
@file:JvmName("MomentUserKt")

package com.fenvenix.moment2.datatypes

const val PRIMARY_CAREGIVER = "primary_caregiver"
const val SECONDARY_CAREGIVER = "secondary_caregiver"
