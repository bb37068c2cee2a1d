/*
 * Wraps one contact as a student list entry with view type 2.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import com.fenvenix.moment2.datatypes.Contact

data class PickupItem(val contact: Contact) : StudentItem() {
    override val viewType = 2
}
