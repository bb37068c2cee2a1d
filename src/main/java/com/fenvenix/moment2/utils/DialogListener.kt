/*
 * Dialog callback: confirm must be handled, while cancel does nothing unless overridden.
 */
package com.fenvenix.moment2.utils

interface DialogListener {

    fun onConfirm()

    fun onCancel() {
         // Do nothing
    }

}
