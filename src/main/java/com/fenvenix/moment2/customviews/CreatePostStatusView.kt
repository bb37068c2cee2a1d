/*
 * Presents the progress of creating a post: a status message, a spinning loading image, a progress
 * bar, and retry and cancel buttons. Each show method sets the status text and the state. The
 * loading methods start the rotation only when the state is not already LOADING, so moving between
 * loading steps keeps one continuous spin. showFailure and showSuccess stop the rotation and leave
 * LOADING, which lets the next loading step start it again. Retry and cancel taps go to the
 * listener, and strings, drawables and colours are resolved from the context on first use.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenvenix.moment2.R

class CreatePostStatusView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * lazy vals
     */
    private val publishing: String by lazy {
        context.getString(R.string.publishing_label)
    }
    private val success: String by lazy {
        context.getString(R.string.create_post_success_msg)
    }
    private val preparingUpload: String by lazy {
        context.getString(R.string.preparing_photo_upload)
    }
    private val uploading: String by lazy {
        context.getString(R.string.uploading_label)
    }
    private val finishingUp: String by lazy {
        context.getString(R.string.finishing_up_label)
    }
    private val uploadFailed: String by lazy {
        context.getString(R.string.post_create_fail_msg)
    }
    private val done: Drawable by lazy {
        ContextCompat.getDrawable(getContext(), R.drawable.ic_tick)!!
    }

    private val fail: Drawable by lazy {
        ContextCompat.getDrawable(getContext(), R.drawable.ic_close)!!
    }

    private val loading: Drawable by lazy {
        ContextCompat.getDrawable(getContext(), R.drawable.loading)!!
    }
    private val red: Int by lazy {
        ContextCompat.getColor(getContext(), R.color.coral)
    }
    private val orange: Int by lazy {
        ContextCompat.getColor(getContext(), R.color.pinkish_orange)
    }

    private var loadingAnimation: RotateAnimation? = null
    private var listener: StatusListener? = null
    /**
     * Starts null, so the first loading step always starts the animation.
     */
    private var state: UploadState? = null

    init {
        init(context, attrs, 0)
    }

    /**
     * Callers invoke this before they set the state to LOADING; if they set the state first, the
     * check here would skip the animation.
     */
    private fun startLoadingAnimation() {
        if (UploadState.LOADING != state) {
            val loadingImageView = findViewById<ImageView>(R.id.loadingView)
            loadingImageView.setImageDrawable(loading)
            // Going through post defers the animation start to the view's message queue instead of
            // running it within the current call.
            loadingImageView.post { loadingImageView.startAnimation(loadingAnimation) }
        }
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_create_post_status, this, true)

        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.color.orange_header_bg_color)

        // A retry tap notifies the listener and then hides both buttons until a later failure
        // shows them again.
        findViewById<View>(R.id.retryImageView).setOnClickListener {
            this@CreatePostStatusView.listener?.onRetry()
            findViewById<ImageView>(R.id.retryImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.cancelImageView).visibility = View.GONE
        }
        // A cancel tap only notifies the listener and leaves the view as it is.
        findViewById<View>(R.id.cancelImageView).setOnClickListener { this@CreatePostStatusView.listener?.onCancel() }

        createRotateAnimation()
    }

    private fun createRotateAnimation() {
        // The pivot sits at half the width and half the height, so the image turns about its own
        // centre once every 2000 ms at constant speed.
        loadingAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)

        loadingAnimation?.let {
            it.interpolator = LinearInterpolator()
            it.duration = 2000
            it.repeatCount = Animation.INFINITE //how many times you want the animation to play.
        }

        //Animation.INFINITE will play it forever
    }

    fun showFinishingUp() {
        startLoadingAnimation()

        state = UploadState.LOADING
        findViewById<TextView>(R.id.statusTextView).text = finishingUp
    }

    /**
     * This is the only loading step that undoes the failure layout: it hides retry and cancel,
     * restores the orange text, and shows the loading image and progress bar, which makes a new
     * attempt after showFailure look like loading again.
     */
    fun showPreparingUpload() {
        findViewById<ImageView>(R.id.retryImageView)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.cancelImageView)!!.visibility = View.GONE
        findViewById<TextView>(R.id.statusTextView)!!.setTextColor(orange)
        findViewById<ImageView>(R.id.loadingView)!!.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.uploadProgressBar)!!.visibility = View.VISIBLE

        startLoadingAnimation()

        state = UploadState.LOADING
        findViewById<TextView>(R.id.statusTextView)!!.text = preparingUpload
    }

    /**
     * Hides the progress bar and loading image and shows retry and cancel; because the state
     * becomes FAIL, the next loading step restarts the rotation.
     */
    fun showFailure() {
        state = UploadState.FAIL
        findViewById<TextView>(R.id.statusTextView)!!.text = uploadFailed
        findViewById<TextView>(R.id.statusTextView)!!.setTextColor(red)
        findViewById<ProgressBar>(R.id.uploadProgressBar)!!.visibility = View.GONE
        val loadingIv = findViewById<ImageView>(R.id.loadingView)
        loadingIv.clearAnimation()
        loadingIv.visibility = GONE
        findViewById<ImageView>(R.id.retryImageView)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.cancelImageView)!!.visibility = View.VISIBLE
    }

    /**
     * Only the text, the state and the loading image change, so the progress bar and text colour
     * stay as the loading steps left them.
     */
    fun showSuccess() {
        state = UploadState.SUCCESS
        findViewById<TextView>(R.id.statusTextView)!!.text = success
        val loadingIv = findViewById<ImageView>(R.id.loadingView)
        loadingIv.clearAnimation()
        loadingIv.visibility = View.GONE
    }

    /**
     * Apart from the animation, showPublishing, showUploading and showFinishingUp change only the
     * text, so they rely on showPreparingUpload for the visibilities and the colour.
     */
    fun showPublishing() {
        startLoadingAnimation()

        state = UploadState.LOADING
        findViewById<TextView>(R.id.statusTextView)!!.text = publishing
    }

    fun showUploading() {
        startLoadingAnimation()

        state = UploadState.LOADING
        findViewById<TextView>(R.id.statusTextView)!!.text = uploading
    }


    fun setListener(listener: StatusListener) {
        this.listener = listener
    }

    /**
     * Writes straight to the progress bar, whose configured maximum sets the range that counts as
     * complete.
     */
    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.uploadProgressBar)!!.progress = progress
    }

    enum class UploadState {
        LOADING, SUCCESS, FAIL
    }

    interface StatusListener {
        fun onRetry()
        fun onCancel()
    }
}
