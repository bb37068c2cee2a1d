/*
 * RosterItem subclass that adds no members and is open for extension.
 */
package com.fenvenix.moment2.datatypes

open class Person (): RosterItem() {

}
