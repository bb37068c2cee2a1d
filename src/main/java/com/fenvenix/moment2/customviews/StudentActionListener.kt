/*
 * Callbacks for adding, selecting and editing students; studentIndex may be null, so implementers
 * must handle a missing index.
 */
package com.fenvenix.moment2.customviews

import com.fenvenix.moment2.datatypes.Student

interface StudentActionListener {
    fun onAddStudent()
    fun onStudentInfoUpdated(name: String, comment: String, studentIndex: Int?)
    fun onStudentDetailsEdited(name: String, comment: String)
    fun onStudentSelected(student: Student, studentIndex: Int?)
}
