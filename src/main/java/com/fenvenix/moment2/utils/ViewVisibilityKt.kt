/*
 * Visibility helpers built on show and hide. hide uses GONE, so the view gives up its layout
 * space, while makeInvisible keeps that space. isVisible is true only for VISIBLE. List forms act
 * on each element, and vararg forms skip null views.
 */
package com.fenvenix.moment2.utils

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Finds a child view of [rootView] and casts it to the expected view type.
 */
fun <T : View> findView(rootView: View, id: Int): T = rootView.findViewById<View>(id) as T

/**
 * False always maps to GONE, never INVISIBLE.
 */
fun View.setVisible(visible: Boolean) {
    if (visible) {
        show()
    } else {
        hide()
    }
}

fun List<View>.hide() {
    for (view in this) {
        view.hide()
    }
}

fun List<View>.show() {
    for (view in this) {
        view.show()
    }
}

fun hide(vararg views: View?) {
    for (view in views) {
        view?.hide()
    }
}

fun show(vararg views: View?) {
    for (view in views) {
        view?.show()
    }
}
