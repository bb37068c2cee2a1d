/*
 * Wraps a Contact as a list entry that reports view type 3.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import com.fenvenix.moment2.datatypes.Contact

data class ContactItem(val contact: Contact) : StudentItem() {
    override val viewType: Int = 3
}
