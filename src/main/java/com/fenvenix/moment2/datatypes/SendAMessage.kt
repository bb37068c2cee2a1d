/*
 * Declares a ProfileItem subtype that adds no members of its own.
 */
package com.fenvenix.moment2.datatypes

class SendAMessage : ProfileItem() {
}
