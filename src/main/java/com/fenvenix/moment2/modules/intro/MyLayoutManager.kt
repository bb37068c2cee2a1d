/*
 * A horizontal, non-reversed linear layout manager that always reports it cannot scroll
 * vertically.
 */
package com.fenvenix.moment2.modules.intro

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class MyLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
