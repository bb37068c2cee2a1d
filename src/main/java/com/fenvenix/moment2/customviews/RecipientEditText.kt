/*
 * Single-line, borderless edit text that reports backspace presses to an optional listener. This
 * includes deletions that soft keyboards send through deleteSurroundingText instead of key events.
 * It wraps the input connection given to the keyboard, so each DEL key-down passing through it
 * triggers onBackspace before the event is forwarded normally.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

class RecipientEditText
constructor(context: Context, attrs: AttributeSet):
        AppCompatEditText(context, attrs) {

    interface BackspaceListener {
        fun onBackspace()
    }

    // Null until setListener is called; backspaces before that are not reported.
    private var listener: BackspaceListener? = null
    private val textSize = 14f

    override fun onCreateInputConnection(outAttrs: EditorInfo):
            InputConnection {
        val ic = super.onCreateInputConnection(outAttrs)
        // Every connection handed to a keyboard is wrapped, so both its key events and its
        // deletions pass through the overrides below.
        return DeleteInputConnection(ic, true)
    }

    private fun applyStyle() {
        setBackgroundDrawable(null)
        setSingleLine()
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    fun setListener(listener: BackspaceListener) {
        this.listener = listener
    }

    private inner class DeleteInputConnection
    constructor(target: InputConnection, mutable: Boolean):
            InputConnectionWrapper(target, mutable) {

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_DEL) {
                listener?.onBackspace()
            }
            return super.sendKeyEvent(event)
        }

        // The requested lengths are ignored: one call yields one DEL down and one DEL up, so the
        // listener fires once per call, and the up is sent only if the down succeeded.
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int):
                Boolean {
            // Report the deletion as a backspace key press and release
            return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL)) &&
                    sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_DEL))
        }
    }

    // Declared after textSize so that property already holds 14 when applyStyle reads it; Kotlin
    // runs property initializers and init blocks in declaration order.
    init {
        applyStyle()
    }
}
