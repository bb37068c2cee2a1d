/*
 * A shared callable that builds a new, endless rotation on each call. The rotation makes one full
 * turn about the view's centre every 2000 ms at constant speed.
 */
package com.fenvenix.moment2.customviews

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

private object RotateAnimationFactory : () -> RotateAnimation {
    override operator fun invoke(): RotateAnimation {
        val ra = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        ra.interpolator = LinearInterpolator()
        ra.duration = 2000
        ra.repeatCount = Animation.INFINITE
        return ra
    }
}
