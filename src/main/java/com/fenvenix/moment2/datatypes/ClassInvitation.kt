package com.fenvenix.moment2.datatypes

/**
 * One manual membership invitation on the invitations screen, with the family and student chosen
 * for it so far. Not sent to the server.
 */
data class ClassInvitation(
    val notification: Notification,
    var students: List<Student>?,
    var selectedFamily: Family?,
    var selectedStudent: Student?,
    var newStudentName: String?,
    var newStudentLastName: String?,
    var isLoaded: Boolean
)
