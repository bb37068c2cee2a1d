/*
 * Wraps an inflated title text, error text and progress spinner into one action button. Styled
 * attributes read at construction set the title, enabled colour and enabled state, and later calls
 * go through the same setters. showError slides the title up and the error text in from below,
 * then two seconds later runs the reverse slide. Both slides share animateTextSwap, which drives
 * the two top margins from one animator. Progress mode hides the title, shows the spinner and
 * disables the button.
 */
package com.fenvenix.moment2.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.Styleables
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.utils.setMargins
import com.fenvenix.moment2.utils.setVisible

/**
 * Custom View that is used for Action buttons
 */
class CustomButton(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Background used while enabled; setEnabledColor replaces it, so a later setIsEnabled(true)
     * restores the chosen colour rather than the default.
     */
    private var enabledColorRes: Int = R.color.algae_green
    private val disabledColorRes: Int = R.color.disabled_gray

    init {
        // Inflation must come before applyAttributes, because every setter looks up the inflated
        // child views by id.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_button, this, true)
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, Styleables.CustomButton, -1, 0)

        val title = typedArray.getString(2)
        val enabledColor = typedArray.getResourceId(0, enabledColorRes)
        val isButtonEnabled = typedArray.getBoolean(1, true)
        typedArray.recycle()

        setTitle(title)
        // setEnabledColor paints the background whatever the enabled state, so setIsEnabled must
        // run after it for a disabled attribute to show the gray.
        setEnabledColor(enabledColor)
        setIsEnabled(isButtonEnabled)

        val progressBar = findViewById<ProgressBar>(ViewIds.customButtonProgressBar)
        val progressColor = Color.WHITE
        progressBar.indeterminateDrawable.setColorFilter(progressColor,
                PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Changes button display to an error state for a specified amount of time
     */
    fun showError(errorTitle: String?) : CustomButton {
        val errorTextView = findViewById<TextView>(ViewIds.customButtonErrorTextView)
        errorTextView.text = errorTitle ?: ""
        animateToError()
        // The delayed reverse slide also re-enables the button, because animateTextSwap sets
        // isEnabled to its argument.
        handler.postDelayed({ animateToTitle() }, 2000L)
        return this
    }

    private fun animateToError() {
        animateTextSwap(enable = false)
    }

    private fun animateToTitle() {
        animateTextSwap(enable = true)
    }

    /**
     * Changes the title of the button
     */
    fun setTitle(title: String?) : CustomButton {
        val titleTextView = findViewById<TextView>(ViewIds.customButtonTitleTextView)
        titleTextView.text = title ?: ""
        return this
    }

    fun setIsEnabled(isEnabled: Boolean) {
        val titleTextView = findViewById<TextView>(ViewIds.customButtonTitleTextView)
        titleTextView.setBackgroundResource(if (isEnabled)
            enabledColorRes
        else
            disabledColorRes)

        this.isEnabled = isEnabled
    }

    fun setEnabledColor(colour: Int): CustomButton {
        enabledColorRes = colour
        val titleTextView = findViewById<TextView>(ViewIds.customButtonTitleTextView)
        titleTextView.setBackgroundResource(colour)
        return this
    }

    fun setProgressVisibility(isVisible: Boolean) {
        isEnabled = !isVisible
        findViewById<ProgressBar>(ViewIds.customButtonProgressBar).setVisible(isVisible)
        findViewById<TextView>(ViewIds.customButtonTitleTextView).setVisible(!isVisible)
    }

    /**
     * Both margins move across 0..height of this view. With height 120 at animated value 60, the
     * error slide gives title -60 and error 60. The restore slide gives the same pair, but the
     * title runs from -120 up to 0 while the error runs from 0 down to 120.
     */
    private fun animateTextSwap(enable: Boolean) {
        this.isEnabled = enable
        // height is read when the animation starts; a view not yet laid out has height 0, so
        // neither margin moves.
        val animator = ValueAnimator.ofInt(0, height)
        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            var titleTopMargin = animatedValue
            var errorTopMargin = animatedValue

            if (enable) {
                titleTopMargin -= height
            } else {
                titleTopMargin *= -1
                errorTopMargin = height.minus(animatedValue)
            }

            val titleTextView = findViewById<TextView>(ViewIds.customButtonTitleTextView)
            titleTextView.setMargins(0, titleTopMargin, 0, 0)

            val errorTextView = findViewById<TextView>(ViewIds.customButtonErrorTextView)
            errorTextView.setMargins(0, errorTopMargin, 0, 0)
        }
        animator.start()
    }
}
