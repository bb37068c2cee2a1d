/*
 * Each invocation returns a new, default BitmapFactory.Options from one callable singleton.
 */
package com.fenvenix.moment2.customviews

import android.graphics.BitmapFactory

private object BitmapOptionsFactory : () -> BitmapFactory.Options {
	override fun invoke() = BitmapFactory.Options()
}
