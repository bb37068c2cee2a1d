/*
 * Declares an empty abstract base type with no members.
 */
package com.fenvenix.moment2.datatypes

abstract class ProfileItem {

}
