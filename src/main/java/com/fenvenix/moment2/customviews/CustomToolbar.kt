/*
 * Builds a toolbar from an inflated layout with a left action, a right action shown as an icon or
 * text, a title row, and a status area with a spinning icon and loading text. Styled attributes
 * set the initial background, icons, visibility and title, and the action and title rows forward
 * clicks to listeners registered later. showLoading hides the title row and spins the status icon.
 * showFailed, hideLoadingState and showTickAndRestore stop that spin, show a close or tick icon,
 * and after two seconds bring the title row back.
 */
package com.fenvenix.moment2.customviews

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.fenvenix.moment2.R
import com.fenvenix.moment2.Styleables
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.utils.autoSizeText

class CustomToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs) {

    /**
     * Receives back and right-action clicks; while it is null, a back click goes to the hosting
     * Activity instead.
     */
    private var clickListener: ToolbarClickListener? = null
    private var titleClickListener: ToolbarTitleClickListener? = null
    /**
     * Last title set through either setToolbarTitle overload, written back into the title view
     * when a loading state ends.
     */
    private var title: String? = null
    /**
     * Decides whether the tap-to-change hint is shown each time a title is set.
     */
    private var titleClickable: Boolean = false

    private val checkIconRes = R.drawable.ic_tick
    private val closeIconRes = R.drawable.ic_close
    private val loadingIconRes = 2131231149

    // Endless spin around the view's centre while loading
    private val rotateAnimation: RotateAnimation by lazy {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            // One full turn per second, and the linear interpolator keeps the speed constant
            // across repeats.
            duration = 1000L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    init {
        applyAttributes(context, attrs, 0)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet, defStyle: Int) {
        // Zero insets, padding and elevation let the inflated layout fill the toolbar edge to edge
        // with no shadow.
        setContentInsetsAbsolute(0, 0)
        setPadding(0, 0, 0, 0)
        ViewCompat.setElevation(this, 0f)

        val typedArray = context.obtainStyledAttributes(attrs, Styleables.CustomToolbar, defStyle, 0)

        LayoutInflater.from(context).inflate(R.layout.layout_toolbar, this, true)

        // Default background when the attribute is absent; the literal is a Long in Kotlin, and
        // toInt keeps its ARGB bits in an Int.
        val colorDefault = 0xFFFFFFFF.toInt()

        // The finally block recycles the typed array even if a setter throws while the attributes
        // are applied.
        try {
            val background = typedArray.getColor(0, colorDefault)
            this.setBackgroundColor(background)
            val title = typedArray.getString(7)
            // -1 marks an absent resource attribute; the setters below treat it as a request for
            // their default icon or for empty text.
            val primaryIcon = typedArray.getResourceId(1, -1)
            val secondaryIcon = typedArray.getResourceId(2, -1)
            val secondaryText = typedArray.getResourceId(3, -1)
            val isSecondaryVisible = typedArray.getBoolean(6, false)
            val isPrimaryVisible = typedArray.getBoolean(5, true)
            titleClickable = typedArray.getBoolean(4, false)
            findViewById<FrameLayout>(ViewIds.leftActionLayout).visibility = if (isPrimaryVisible) View.VISIBLE else View.GONE
            // With primaryIcon at -1 this falls back to the left-arrow drawable.
            setLeftAction(primaryIcon)
            setRightActionVisible(isSecondaryVisible)
            title?.let { setToolbarTitle(it) }
            // An icon attribute wins over text, and if neither is given, the right action keeps
            // whatever the inflated layout shows.
            if (secondaryIcon != -1) {
                setRightActionIcon(secondaryIcon)
            } else if (secondaryText != -1) {
                setRightActionText(secondaryText)
            }
        } finally {
            typedArray.recycle()
        }

        // Listeners are attached after inflation so the ids resolve. They read the listener fields
        // at click time, so listeners registered later still receive events.
        findViewById<FrameLayout>(ViewIds.leftActionLayout).setOnClickListener { notifyBackClick() }
        findViewById<FrameLayout>(ViewIds.rightActionLayout).setOnClickListener { notifyRightActionClick() }
        findViewById<LinearLayout>(ViewIds.titleLayout).setOnClickListener { notifyTitleClick() }
    }

    private fun notifyTitleClick() = titleClickListener?.onTitleClick()

    /**
     * Passes the right action container, not the inner image or text, as the clicked view.
     */
    private fun notifyRightActionClick() =
            clickListener?.onRightActionClick(findViewById<FrameLayout>(ViewIds.rightActionLayout))

    private fun setRightActionText(res: Int) {
        if (res == -1) {
            findViewById<TextView>(ViewIds.rightActionTextView).text = ""
        } else {
            findViewById<TextView>(ViewIds.rightActionTextView).setText(res)
        }
    }

    fun hideRightAction() {
        findViewById<FrameLayout>(ViewIds.rightActionLayout).visibility = View.GONE
    }

    fun showRightAction() {
        findViewById<FrameLayout>(ViewIds.rightActionLayout).visibility = View.VISIBLE
    }

    fun setRightActionVisible(visible: Boolean) {
        findViewById<FrameLayout>(ViewIds.rightActionLayout).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setClickListener(toolbarClickListener: ToolbarClickListener) {
        this.clickListener = toolbarClickListener
    }

    fun setLeftAction(res: Int) {
        if (res == -1) {
            findViewById<ImageView>(ViewIds.leftActionImageView).setImageResource(R.drawable.ic_left_arrow)
        } else {
            findViewById<ImageView>(ViewIds.leftActionImageView).setImageResource(res)
        }
    }

    fun setRightActionIcon(res: Int) {
        if (res == -1) {
            findViewById<AppCompatImageView>(ViewIds.rightActionImageView).setImageResource(R.drawable.ic_more_vert_black_24dp)
        } else {
            findViewById<AppCompatImageView>(ViewIds.rightActionImageView).setImageResource(res)
        }
    }

    fun setToolbarTitle(title: String?) {
        this.title = title
        findViewById<TextView>(ViewIds.titleTextView).text = title
        autoSizeText(context, findViewById<TextView>(ViewIds.titleTextView))
        // The hint follows titleClickable as it is at this moment; setTitleClickable updates it
        // directly afterwards.
        findViewById<TextView>(ViewIds.tapToChangeTextView).visibility = if (titleClickable) View.VISIBLE else View.GONE
    }

    fun setToolbarTitleClickListener(toolbarTitleClickListener: ToolbarTitleClickListener) {
        titleClickListener = toolbarTitleClickListener
    }

    fun setToolbarTitle(@StringRes title: Int) {
        // The resolved string is cached so the delayed restores can write plain text back into the
        // title view.
        this.title = context.getString(title)
        findViewById<TextView>(ViewIds.titleTextView).setText(title)
        findViewById<TextView>(ViewIds.tapToChangeTextView).visibility = if (titleClickable) View.VISIBLE else View.GONE
    }

    fun notifyBackClick() {
        if (clickListener != null) {
            clickListener!!.onBackClick()
        } else {
            (context as Activity).onBackPressed()
        }
    }

    fun showFailed() {
        // Clears the spin started by showLoading before swapping in the close icon; the restore
        // then runs 2000 ms later on the status view's queue.
        findViewById<AppCompatImageView>(ViewIds.publishingView).clearAnimation()
        findViewById<AppCompatImageView>(ViewIds.publishingView).setImageResource(closeIconRes)
        findViewById<TextView>(ViewIds.loadingTextView).visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.publishingView).postDelayed({
            findViewById<LinearLayout>(ViewIds.titleLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleTextView).text = title
            findViewById<AppCompatImageView>(ViewIds.publishingView).visibility = View.GONE
        }, 2000L)
    }

    /**
     * The loading text and title row swap at once, while the rotation starts in a post, on a later
     * pass of the message loop after these visibility changes.
     */
    fun showLoading(@StringRes textRes: Int) {
        findViewById<TextView>(ViewIds.loadingTextView).setText(textRes)
        findViewById<TextView>(ViewIds.loadingTextView).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.titleLayout).visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.publishingView).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.publishingView).setImageResource(loadingIconRes)
        findViewById<AppCompatImageView>(ViewIds.publishingView).post {
            findViewById<AppCompatImageView>(ViewIds.publishingView).startAnimation(rotateAnimation)
        }
    }

    fun hideLoadingState() {
        findViewById<AppCompatImageView>(ViewIds.publishingView).clearAnimation()
        findViewById<AppCompatImageView>(ViewIds.publishingView).setImageResource(checkIconRes)
        findViewById<TextView>(ViewIds.loadingTextView).visibility = View.GONE
        // Same restore as showFailed, but with the tick icon, and posted on the title row.
        findViewById<LinearLayout>(ViewIds.titleLayout).postDelayed({
            findViewById<LinearLayout>(ViewIds.titleLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleTextView).text = title
            findViewById<AppCompatImageView>(ViewIds.publishingView).visibility = View.GONE
        }, 2000)
    }

    /**
     * Leaves the loading text and the title text untouched and never makes the status icon
     * visible, so the tick shows only if showLoading made that icon visible earlier.
     */
    fun showTickAndRestore() {
        val tickAnimationDuration = 2000L
        findViewById<AppCompatImageView>(ViewIds.publishingView).clearAnimation()
        findViewById<AppCompatImageView>(ViewIds.publishingView).setImageResource(checkIconRes)
        findViewById<LinearLayout>(ViewIds.titleLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.titleLayout).postDelayed({
            findViewById<LinearLayout>(ViewIds.titleLayout).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(ViewIds.publishingView).visibility = View.GONE
        }, tickAnimationDuration)
    }

    fun setTitleClickable(isClickable: Boolean) {
        titleClickable = isClickable
        // Updates the row's clickable flag and the hint at once, without waiting for the next
        // setToolbarTitle call.
        findViewById<LinearLayout>(ViewIds.titleLayout).isClickable = isClickable
        findViewById<TextView>(ViewIds.tapToChangeTextView).visibility = if (isClickable) View.VISIBLE else View.GONE
    }

    interface ToolbarClickListener {
        /**
         * Both methods have empty default bodies, so an implementer overrides only what it needs.
         * An empty onBackClick then swallows the back click instead of reaching the Activity.
         */
        fun onBackClick() {
        }

        fun onRightActionClick(v: View) {
        }
    }

    interface ToolbarTitleClickListener {
        fun onTitleClick()
    }
}
