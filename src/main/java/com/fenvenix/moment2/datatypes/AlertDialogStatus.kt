/*
 * Lists the four states an alert dialog status can take.
 */
package com.fenvenix.moment2.datatypes

enum class AlertDialogStatus{
    INFO, ERROR, SUCCESS, NONE
}
