/*
 * Base type with no members, declared for roster-related list entries.
 */
package com.fenvenix.moment2.datatypes

abstract class RosterItem
