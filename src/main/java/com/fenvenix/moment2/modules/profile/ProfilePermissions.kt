/*
 * Holds process-wide editable and deleted flags that StudentDetailActivity sets in updateViews,
 * then reads to choose save-button visibility.
 */
package com.fenvenix.moment2.modules.profile

object ProfilePermissions {
    private var editable = false
    private var deleted = false
    val isEditable: Boolean
        get() = editable
    val isDeleted: Boolean
        get() = deleted

    fun setEditable(canEdit: Boolean) {
        editable = canEdit
    }

    fun setDeleted(canDelete: Boolean) {
        deleted = canDelete
    }
}
