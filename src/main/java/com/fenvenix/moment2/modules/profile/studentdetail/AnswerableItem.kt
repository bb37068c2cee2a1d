/*
 * Contract for question views whose answers can be checked and collected.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import com.fenvenix.moment2.datatypes.requestclasses.Answer

interface AnswerableItem {
    fun isValid():Boolean
    fun isApplicable():Boolean
    val answer: Answer
}
