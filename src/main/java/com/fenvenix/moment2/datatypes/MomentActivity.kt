/*
 * Declares an empty abstract base class with no members or state.
 */
package com.fenvenix.moment2.datatypes

abstract class MomentActivity
