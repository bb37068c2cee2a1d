/*
 * Wraps a Caregiver as a list entry with view type 1.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import com.fenvenix.moment2.datatypes.Caregiver

data class CaregiverItem(val caregiver : Caregiver) : StudentItem() {
    override val viewType: Int get() {
        return 1
    }
}
