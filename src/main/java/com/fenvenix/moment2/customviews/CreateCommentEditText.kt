/*
 * An edit text that intercepts the back key before the soft keyboard handles it. On key release it
 * hides the keyboard itself and tells an optional listener, so the owner can react when the user
 * backs out of typing.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class CreateCommentEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    private var keyboardListener: KeyboardListener? = null

    fun setKeyboardListener(keyboardListener: KeyboardListener) {
        this.keyboardListener = keyboardListener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)

                keyboardListener?.onBack()
            }

            // Both the down and the up events are consumed, so the back press never reaches the
            // keyboard or the activity; all other keys return false and pass through.
            return true // consume.
        }
        return false
    }

    interface KeyboardListener {
        fun onBack()
    }
}
