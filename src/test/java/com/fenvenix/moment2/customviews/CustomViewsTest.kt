/*
 * Robolectric tests that drive the app's custom views directly inside a bare Activity, with a
 * plain Application so none of the app's start-up runs. Each test builds one view from an
 * attribute set made by `attrs`, attaches it under a themed root, and reads its children through
 * the ViewIds constants. Delayed behaviour (the loading restore, the button's error, the
 * countdown) runs only when `idle` advances the paused main looper, so each test asserts once
 * before and once after such a step. The fields must be set up in the order written, because the
 * themed context wraps the activity and the root is built from that context.
 */
package com.fenvenix.moment2.customviews

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.modules.main.TabItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The views alone, without the app's start-up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomViewsTest {

    /**
     * setup() takes the activity through create, start and resume, so it has a window to host the
     * root.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The views are built against AppTheme rather than the bare Activity's theme, so the theme
     * attributes they use resolve.
     */
    private val context = ContextThemeWrapper(activity, R.style.AppTheme)
    /**
     * Making the root the content view attaches every view added to it to the activity's window.
     */
    private val root = FrameLayout(context).also { activity.setContentView(it) }

    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * The paused looper runs posted and delayed tasks only when told to; idleFor moves the clock
     * forward by the duration and runs everything that falls due.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun toolbarReadsItsAttributesAndShowsTheSpinnerWhileLoading() {
        // The view resolves the "@string/send" reference itself, which is why the check below
        // expects the string's text and not the reference.
        val toolbar = CustomToolbar(context, attrs(R.attr.toolbarTitle to "Class news",
            R.attr.rightActionVisible to "true", R.attr.rightActionText to "@string/send"))
        root.addView(toolbar)

        assertEquals("Class news", toolbar.findViewById<TextView>(ViewIds.titleTextView).text.toString())
        assertEquals(View.VISIBLE, toolbar.findViewById<View>(ViewIds.rightActionLayout).visibility)
        assertEquals("Send", toolbar.findViewById<TextView>(ViewIds.rightActionTextView).text.toString())

        // While loading, the title layout is gone and the publishing view holds a drawable.
        toolbar.showLoading(R.string.publishing)
        assertEquals(View.GONE, toolbar.findViewById<View>(ViewIds.titleLayout).visibility)
        assertNotNull(toolbar.findViewById<AppCompatImageView>(ViewIds.publishingView).drawable)
        toolbar.hideLoadingState()
        // The two-second idle gives any delayed restore time to finish before the title is checked
        // again.
        idle(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, toolbar.findViewById<View>(ViewIds.titleLayout).visibility)
        assertEquals("Class news", toolbar.findViewById<TextView>(ViewIds.titleTextView).text.toString())
    }

    @Test
    fun buttonShowsItsErrorForTwoSecondsThenTakesClicksAgain() {
        val button = CustomButton(context, attrs(R.attr.buttonTitle to "Save"))
        root.addView(button)
        assertEquals("Save", button.findViewById<TextView>(ViewIds.customButtonTitleTextView).text.toString())

        // The button disables itself as soon as the error shows.
        button.showError("Check the name")
        assertEquals("Check the name", button.findViewById<TextView>(ViewIds.customButtonErrorTextView).text.toString())
        assertFalse(button.isEnabled)
        // Two seconds of looper time must be enough for the button to take clicks again; a longer
        // error delay in CustomButton would fail this.
        idle(Duration.ofSeconds(2))
        assertTrue(button.isEnabled)
    }

    @Test
    fun countdownDisablesTheClockAndTellsTheListenerAfterFiveMinutes() {
        // The countdown view from this package, built with an empty attribute set.
        val timer = CountDownTimer(context, attrs())
        // A counter rather than a flag, so a second callback would show up as 2.
        var finished = 0
        timer.setListener(object : CountDownTimer.FinishListener {
            override fun onFinish() { finished++ }
        })
        timer.start()
        // At four minutes the listener has not fired and the clock is still enabled. The next idle
        // brings the total to five minutes, after which the listener has fired exactly once and
        // both clock views are disabled.
        idle(Duration.ofMinutes(4))
        assertEquals(0, finished)
        assertTrue(timer.clockLayout.isEnabled)

        idle(Duration.ofMinutes(1))
        assertEquals(1, finished)
        assertFalse(timer.clockLayout.isEnabled)
        assertFalse(timer.clockImageView.isEnabled)
    }

    @Test
    fun theCircleCropKeepsACallersPhotoAndRecyclesPicassosOwn() {
        // A 40x30 bitmap: the circle crop gives a square whose side is the shorter edge, so the
        // width is 30.
        val picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // With false as the first argument the source bitmap is left alone. The default
        // constructor below recycles it instead.
        assertEquals(30, CircleTransformation(false, ThemeColor.ORANGE).transform(picked).width)
        assertFalse(picked.isRecycled)

        val loaded = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        CircleTransformation().transform(loaded)
        assertTrue(loaded.isRecycled)
    }

    @Test
    fun tabBadgeCapsAtNinetyNineAndHidesAtZero() {
        val tab = TabItemView(context, TabItem("Posts", R.drawable.ic_class, selected = true))
        val badge = tab.findViewById<TextView>(R.id.tab_textview_notificationcount)

        // 99 shows as written, 100 and above show as "99+", and zero hides the badge.
        tab.setNotificationCount(99)
        assertEquals("99", badge.text.toString())
        tab.setNotificationCount(100)
        assertEquals("99+", badge.text.toString())
        tab.setNotificationCount(0)
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun backspaceOnAnEmptySearchSelectsTheLastChipThenRemovesIt() {
        val view = RecipientsView(context, attrs())
        val removed = mutableListOf<MomentUser>()
        // Only removals are recorded; the other callbacks are ignored.
        view.setListener(object : RecipientsView.Listener {
            override fun onSearchTextChanged(text: String) {}
            override fun onRecipientRemoved(recipient: MomentUser) { removed.add(recipient) }
            override fun onInputTapped() {}
            override fun onFocusChanged(hasFocus: Boolean) {}
        })
        val ana = Caregiver(id = 1, firstName = "Ana", lastName = "Lee")
        val ben = Caregiver(id = 2, firstName = "Ben", lastName = "Okafor")
        // The flexbox holds one more child after the two chips. So index 1 is the last chip, and
        // two children remain after one chip is removed.
        view.addRecipient(ana)
        view.addRecipient(ben)
        // A DEL key-up sent to the search field, which is empty because nothing was typed.
        val backspace = { view.recipientEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)) }

        // The first backspace only selects the last chip and reports nothing.
        backspace()
        val lastChip = view.flexboxLayout.getChildAt(1) as RecipientTextView
        assertTrue(lastChip.viewSelected)
        assertTrue(removed.isEmpty())

        // A second backspace removes the selected chip, reports it, and leaves the remaining chip
        // unselected.
        backspace()
        assertEquals(listOf<MomentUser>(ben), removed)
        assertEquals(2, view.flexboxLayout.childCount)
        assertFalse((view.flexboxLayout.getChildAt(0) as RecipientTextView).viewSelected)
    }
}
