/*
 * Shared roster constants; JvmName fixes the generated class name to RosterKt.
 */
@file:JvmName("RosterKt")

package com.fenvenix.moment2.datatypes

const val ALL_ROSTER_ID = -99
const val ALL_ROSTER_NAME = "All Classes"
