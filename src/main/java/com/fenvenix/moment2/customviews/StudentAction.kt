/*
 * Lists three student action kinds: STUDENT, ADD_STUDENT and STUDENT_INFO.
 */
package com.fenvenix.moment2.customviews

enum class StudentAction {
    STUDENT,
    ADD_STUDENT,
    STUDENT_INFO,
}
