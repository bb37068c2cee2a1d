/*
 * Provides a comment-entry bar that collects a trimmed text message and an optional photo, and
 * hands photo picking, sending and opening to a registered listener. Setup inflates the layout,
 * binds the child views and reads the placeholder from XML attributes; the send control stays
 * dimmed and unclickable until there is non-blank text or an attached image. Callers read message
 * and uri, then drive the status property: SENDING swaps the send control for a spinning loader
 * and shows the typed text read-only, while SENT brings the send control back. resetInput clears
 * text, photo and send state for the next comment.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged
import com.fenvenix.moment2.R
import com.fenvenix.moment2.Styleables
import com.fenvenix.moment2.datatypes.MessageBoxStatus
import com.fenvenix.moment2.utils.decodeSampledBitmapFromPath

class MessageBoxView : LinearLayout {

    //region constants

    internal val maxLength = 2000
    //endregion

    //region properties

    private var imageUri: Uri? = null
    private var placeholderText: String? = null
    private var listener: MessageBoxListener? = null
    /**
     * Only SENT and SENDING change the views; any other value is stored without visible effect,
     * and resetInput does not touch this field.
     */
    var status: MessageBoxStatus = MessageBoxStatus.READY
        set(value) {
            field = value
            if (field == MessageBoxStatus.SENT) {
                showSendButton()
            } else if (field == MessageBoxStatus.SENDING) {
                showLoading()
            }
        }

    //region lazy initializations
    private val rotateAnimation: RotateAnimation by lazy(MessageBoxRotateFactory(this))
    //endregion
    //endregion

    //region view binders

    @BindView(R.id.messagebox_textview_placeholder)
    lateinit var commentPlaceholderTextView: TextView
    //this view is where the user enters his comment
    @BindView(R.id.messagebox_edittext_comment)
    lateinit var commentEditText: CreateCommentEditText
    @BindView(R.id.messagebox_imageview_create_comment)
    lateinit var sendCommentView: View
    @BindView(R.id.messagebox_imageview_add)
    lateinit var addPhotoImageView: AppCompatImageView
    @BindView(R.id.messagebox_imageview_cancel)
    lateinit var deletePhotoImageView: AppCompatImageView
    @BindView(R.id.messagebox_imageview_loading)
    lateinit var loadingImageView: View
    @BindView(R.id.messagebox_imageview_photo)
    lateinit var showPhotoImageView: ImageView

    //endregion

    //region constructors

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    //endregion

    //region functions

    private fun showSendButton() {
        sendCommentView.visibility = View.VISIBLE
        loadingImageView.visibility = View.GONE
        loadingImageView.clearAnimation()
    }

    /**
     * defStyleAttr arrives as 0 from the only constructor, so attributes come from XML or the
     * theme alone.
     */
    private fun initView(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        ButterKnife.bind(this, LayoutInflater.from(this.context).inflate(R.layout.layout_messagebox, this, true))
        // Load attributes
        context.obtainStyledAttributes(
                attrs, Styleables.MessageBoxView, defStyleAttr, 0).let { it ->
            try {
                // Index 0 of the MessageBoxView styleable holds the placeholder; the same text
                // serves as the idle label and the edit hint. The finally block recycles the typed
                // array even if binding throws.
                placeholderText = it.getString(0)
                commentPlaceholderTextView.text = placeholderText
                commentEditText.hint = placeholderText
            } finally {
                it.recycle()
            }
        }
        setBackgroundColor(ContextCompat.getColor(this.context, R.color.lighter_blue))
        // Pressing back while editing collapses the editor to the placeholder label, but leaves
        // the typed text in place.
        commentEditText.setKeyboardListener(object : CreateCommentEditText.KeyboardListener {
            override fun onBack() {
                commentEditText.visibility = View.GONE
                commentPlaceholderTextView.visibility = View.VISIBLE
            }
        })

        // Starts disabled because the box opens with no text and no image; updateSendButton
        // re-enables it.
        sendCommentView.alpha = 0.5f
        sendCommentView.isClickable = false

    }

    private fun updateSendButton() {
        // The trim drops every char at or below a space, control chars included, so "  \n\t"
        // becomes empty and keeps send disabled unless an image is attached.
        val trimmedMessage = commentEditText.text.toString().trim { it <= ' ' }
        if (imageUri == null && TextUtils.isEmpty(trimmedMessage)) {
            sendCommentView.alpha = 0.5f
            sendCommentView.isClickable = false
        } else {
            sendCommentView.alpha = 1.0f
            sendCommentView.isClickable = true
        }
    }

    private fun showLoading() {
        addPhotoImageView.isEnabled = false
        commentEditText.visibility = View.GONE
        commentPlaceholderTextView.visibility = View.VISIBLE
        // Shows the message being sent in the read-only label; resetInput puts the placeholder
        // back.
        commentPlaceholderTextView.text = commentEditText.text.toString()
        sendCommentView.visibility = View.GONE
        loadingImageView.visibility = View.VISIBLE
        // The first call here builds the lazy rotateAnimation.
        loadingImageView.startAnimation(rotateAnimation)
    }

    fun hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(commentEditText.windowToken, 0)
    }

    /**
     * imageUri is cleared before updateSendButton so the send control ends disabled, and
     * showSendButton stops any running loader animation.
     */
    fun resetInput() {
        addPhotoImageView.isEnabled = true
        commentEditText.setText("")
        commentEditText.visibility = View.VISIBLE
        commentEditText.requestFocus()
        commentPlaceholderTextView.visibility = View.GONE
        commentPlaceholderTextView.text = placeholderText
        deletePhotoImageView.isEnabled = true
        deletePhotoImageView.visibility = View.GONE
        addPhotoImageView.visibility = View.VISIBLE
        showPhotoImageView.visibility = View.GONE
        imageUri = null
        updateSendButton()
        showSendButton()
    }

    fun showKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED toggles the soft keyboard for the whole window rather than for
        // commentEditText specifically.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    //endregion

    //region properties
    val message: String get() {
        // Trimmed the same way as updateSendButton, so a message that enabled send is never blank
        // here.
        return commentEditText.text.toString().trim { it <= ' ' }
    }

    val uri: Uri? get() {
        return imageUri
    }

    //endregion

    //region click listeners

    @OnClick
    fun onPhotoSelected() {
        // Taps are ignored while sending so the attached photo cannot change mid-send.
        if (status == MessageBoxStatus.SENDING) {
            return
        }
        // Acts as a toggle: with an image attached it removes it and may disable send; otherwise
        // it asks the listener to start a pick.
        if (imageUri != null) {
            deletePhotoImageView.visibility = View.GONE
            imageUri = null
            showPhotoImageView.visibility = View.GONE
            addPhotoImageView.visibility = View.VISIBLE
            updateSendButton()
        } else {
            listener?.onPhotoPickRequested()
        }
    }

    @OnClick
    fun sendMessage() {
        listener?.onSendRequested()
    }

    //endregion

    fun setImage(uri: Uri) {
        // Stored before updateSendButton so an image alone is enough to enable send.
        imageUri = uri
        updateSendButton()
        showPhotoImageView.visibility = View.VISIBLE
        addPhotoImageView.visibility = View.GONE
        // Decoded scaled down, as the other photo pickers do, so a large photo fits in memory. It
        // can still throw for an unreadable file; imageUri is already set and the view shown.
        showPhotoImageView.setImageBitmap(context.decodeSampledBitmapFromPath(uri, 600, 600))
        deletePhotoImageView.visibility = View.VISIBLE
    }

    //region listeners

    fun setMessageBoxListener(listener: MessageBoxListener) {
        // Holds one listener; a later call replaces the earlier one.
        this.listener = listener
    }

    //endregion

    //region Interface

    @OnClick
    fun show() {
        // Opening always starts from an empty editor and forces the keyboard up before notifying
        // the listener.
        commentEditText.setText("")
        commentPlaceholderTextView.visibility = View.GONE
        commentEditText.visibility = View.VISIBLE
        commentEditText.requestFocus()
        showKeyboard()
        if (listener != null) {
            listener!!.onCommentOpened()
        }
    }

    /**
     * Runs on each edit so the send control tracks whether the text is blank.
     */
    @OnTextChanged
    fun setSendCommentView() {
        updateSendButton()
    }

    //endregion

    //region private classes

    private class MessageBoxRotateFactory(val messageBoxView: MessageBoxView) : () -> RotateAnimation {

        /**
         * Passed to lazy, so this runs once, on first access: a full turn about the view's centre,
         * linear and repeating until clearAnimation. The duration reuses maxLength, giving 2000 ms
         * per turn.
         */
        override fun invoke(): RotateAnimation {
            return RotateAnimation(
                    0.0f,
                    360.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            ).also {
                it.interpolator = LinearInterpolator()
                it.duration = messageBoxView.maxLength.toLong()
                it.repeatCount = Animation.INFINITE
            }
        }

    }

    /**
     * Callbacks for the host: a photo pick when none is attached, a send tap, and the editor being
     * opened through show.
     */
    interface MessageBoxListener {
        fun onPhotoPickRequested()
        fun onSendRequested()
        fun onCommentOpened()
    }

    //endregion

}
