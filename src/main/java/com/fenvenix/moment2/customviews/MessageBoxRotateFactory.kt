/*
 * Builds an endless, constant-speed full turn about the view's centre. One turn lasts the message
 * box's maxLength in milliseconds, and each invocation returns a new animation.
 */
package com.fenvenix.moment2.customviews

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

private class MessageBoxRotateFactory(
		private val messageBox: MessageBoxView
) : () -> RotateAnimation {
	override operator fun invoke(): RotateAnimation {
		val ra = RotateAnimation(
				0f,
				360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f)
		ra.interpolator = LinearInterpolator()
		ra.duration = messageBox.maxLength.toLong()
		ra.repeatCount = Animation.INFINITE
		return ra
	}
}
