/*
 * Base type for student detail rows; viewType selects each row's adapter holder.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

sealed class StudentItem {

    abstract val viewType: Int
}
