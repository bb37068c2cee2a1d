/*
 * Shows a fixed five-minute countdown as mm:ss and switches its clock views between enabled and
 * disabled. Init inflates and binds the layout, then builds one android.os.CountDownTimer. Both
 * start and cancel re-enable the views before driving that timer. When the count ends, the timer's
 * onFinish disables them and then notifies the listener, which is read only at that moment and so
 * can be set at any time.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R

class CountDownTimer(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    @BindView(R.id.countdowntimer_divider)
    lateinit var divider: View
    @BindView(R.id.countdowntimer_textview)
    lateinit var countDownTextView: TextView
    @BindView(R.id.countdowntimer_layout_clock)
    lateinit var clockLayout: View
    @BindView(R.id.countdowntimer_imageview)
    lateinit var clockImageView: AppCompatImageView

    /**
     * Fully qualified because this class's own name hides the platform CountDownTimer.
     */
    private var timer: android.os.CountDownTimer? = null
    private var listener: FinishListener? = null

    init {
        init(context, attrs, 0)
    }

    /**
     * For 125400 ms, minutes is 2 and seconds is 125 - 120 = 5, giving "02:05".
     */
    private fun formatTime(remaining: Long): String {
        val minutes = remaining / 60000
        val seconds = remaining / 1000 - 60 * minutes

        return "${padTwoDigits(minutes)}:${padTwoDigits(seconds)}"
    }

    private fun padTwoDigits(long: Long): String {
        return when {
            long < 10 -> "0$long"
            else -> long.toString()
        }

    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_countdowntimer, this, true)
        ButterKnife.bind(this)


        // Counts down 300000 ms and ticks every 100 ms, so the seconds display changes promptly.
        timer = object : android.os.CountDownTimer(5*60 * 1000, 100) {
            override fun onFinish() {
                clockLayout.isEnabled = false
                divider.isEnabled = false
                clockImageView.isEnabled = false

                listener?.onFinish()
            }

            override fun onTick(millisUntilFinished: Long) {
                countDownTextView.text = formatTime(millisUntilFinished)
            }
        }
    }

    fun start() {
        clockLayout.isEnabled = true
        divider.isEnabled = true
        clockImageView.isEnabled = true

        // Calling start again restarts the same timer from the full five minutes.
        timer?.start()
    }

    fun cancel() {
        // Cancelling leaves the views enabled and does not call the listener, unlike a natural
        // finish.
        clockLayout.isEnabled = true
        divider.isEnabled = true
        clockImageView.isEnabled = true

        timer?.cancel()
    }

    fun setListener(listener: FinishListener){
        this.listener = listener
    }

    interface FinishListener {
        fun onFinish()
    }
}
