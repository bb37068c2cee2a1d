/*
 * Chip-style recipient picker: a FlexboxLayout holds one RecipientTextView per chosen MomentUser,
 * followed by a RecipientEditText used as a search box, and recipientViews maps each user to their
 * chip. addRecipient and removeRecipient keep the map and the layout children in step and manage
 * the hint. The nested listener classes forward text changes, focus changes, chip deletion and
 * chip clicks back to this view and its Listener. Backspace on an empty search box first selects
 * the last chip and removes it on the next press. Listener callbacks are dropped while no listener
 * is set.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.collection.ArrayMap
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.flexbox.FlexboxLayout
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.utils.getFullName

class RecipientsView: FrameLayout {

    interface Listener {
        fun onSearchTextChanged(text: String)
        fun onRecipientRemoved(recipient: MomentUser)
        fun onInputTapped()
        fun onFocusChanged(hasFocus: Boolean)
    }

    @BindView(R.id.recipientsview_flexboxlayout)
    lateinit var flexboxLayout: FlexboxLayout
    @BindView(R.id.recipientsview_edittext)
    lateinit var recipientEditText: RecipientEditText


    /**
     * Set through setListener; the nested handlers read it on every event, so callbacks are
     * skipped while it is null.
     */
    internal var listener: Listener? = null
    /**
     * Each recipient added as a chip to the RecipientsView is mapped
     * to the text view that displays them
     */
    internal val recipientViews: ArrayMap<MomentUser, RecipientTextView>
    /**
     * Created once in the constructor and shared by the edit text and every chip; each handler
     * holds a reference back to this view.
     */
    private val focusListener: View.OnFocusChangeListener
    private val textWatcher: TextWatcher
    private val removeListener: RecipientTextView.DeleteListener
    private val clickListener: View.OnClickListener


    constructor(context: Context, attrs: AttributeSet):
            super(context, attrs) {
        // The map and handlers are assigned before init, which attaches them to the freshly bound
        // views.
        recipientViews = ArrayMap<MomentUser, RecipientTextView>()
        focusListener = RecipientsFocusChangeListener(this)
        textWatcher = RecipientTextWatcher(this)
        removeListener = RecipientSelectionListener(this)
        clickListener = RecipientClickListener(this)
        init()
    }

    /**  Hide the hint after the first chip is added */
    private fun clearHint() {
        recipientEditText.setHint("")
    }

    private fun init() {
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_recipients_view, this, true))

        recipientEditText.onFocusChangeListener = focusListener
        recipientEditText.addTextChangedListener(textWatcher)

        /**
         * Handles backspace on an empty input: selects the last chip, then removes it.
         */
        recipientEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {

                val action = event.action
                // Acts on key release only, and only when chips exist and the search text is
                // blank, so a backspace that still has text to delete is left to the edit text.
                if (action == KeyEvent.ACTION_UP && recipientViews.size > 0) {
                    val text = recipientEditText.text
                    if (text.isNullOrBlank()) {
                        // The edit text is kept as the last child, so childCount - 2 is the newest
                        // chip; with two chips childCount is 3 and index 1 is picked.
                        val lastIndex = flexboxLayout.childCount - 2
                        val textView = flexboxLayout.getChildAt(lastIndex)

                        if (textView is RecipientTextView) {
                            if (textView.viewSelected) {
                                // The recipient is found by scanning the map values for this chip,
                                // not by reading its tag.
                                val moment = recipientViews
                                        .entries
                                        .firstOrNull { it.value == textView }?.key

                                if (moment != null) {
                                    removeRecipient(moment)
                                    listener?.onRecipientRemoved(moment)
                                }

                                // Every branch returns false so the key event still reaches the
                                // edit text's own handling.
                                false
                            } else {
                                toggleSelection(textView)
                                false
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
        }

        // onInputTapped fires only when the input already had focus; clearing the text also fires
        // the text watcher, which reports an empty search string.
        flexboxLayout.setOnClickListener {
            if (recipientEditText.isFocused) {
                listener?.onInputTapped()
            }
            recipientEditText.requestFocus()
            recipientEditText.setText("")
        }
    }

    /**
     * Relies on MomentUser key equality in the map, so a user equal to one already added gets no
     * second chip.
     */
    private fun containsRecipient(recipient: MomentUser) = recipientViews[recipient] != null

    /**
     * Deselects all other chips before toggling the specified [view].
     */
    internal fun toggleSelection(view: RecipientTextView) {

        //find the text box that is being edited
        val searchIndex = flexboxLayout.childCount -1
        //deselect all other chips
        var i = flexboxLayout.childCount -1
        // Walks the children from last to first, skipping the search box index and the target
        // chip. For example, with three chips plus the box, indexes 3 down to 0 are visited and 3
        // is skipped, so afterwards only the target can be selected.
        while (i >= 0) {
            val childView = flexboxLayout.getChildAt(i)
            if (childView is RecipientTextView) {
                if(searchIndex != i && childView != view){
                    val chipView = childView as RecipientTextView
                    if (chipView.viewSelected) {
                        chipView.deselect()
                    }
                }
            }
            i -= 1
        }

        //toggle the view
        if (view.viewSelected) {
            view.deselect()
        } else {
            view.select()
        }
    }

    /** Show the hint if there aren't any chips  */
    private fun resetHintIfEmpty() {
        // Clearing the text here also triggers onSearchTextChanged with an empty string.
        if (recipientViews.isEmpty()) {
            recipientEditText.setText("")
            recipientEditText.setHint(R.string.search_recipient_hint)
        }
    }

    fun addRecipient(recipient: MomentUser) {
        if (!containsRecipient(recipient)) {
            // Inserting at childCount - 1 places the chip just before the search box, keeping the
            // box last as the backspace handling expects.
            val position = flexboxLayout.childCount - 1
            val textView = RecipientTextView(context)
            textView.tag = recipient
            textView.setText(getFullName(recipient) + ",")
            textView.setListener(removeListener)
            textView.setOnClickListener(clickListener)

            flexboxLayout.addView(textView, position)
            recipientViews.put(recipient, textView)
            recipientEditText.setText("")
            // These flags replace the input type once the first chip is added and are not restored
            // when chips are removed.
            recipientEditText.inputType =
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            clearHint()
        }
    }

    fun getText(): String {
        return recipientEditText.text.toString()
    }

    fun removeRecipient(recipient: MomentUser) {
        // The chip is looked up before its entry is removed, since afterwards the map no longer
        // holds it.
        flexboxLayout.removeView(recipientViews[recipient])
        recipientViews.remove(recipient)
        resetHintIfEmpty()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Forwards the search text to the listener as it changes
     */
    private class RecipientTextWatcher(private val recipientsView: RecipientsView): TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Fires for every edit, including the setText calls this view makes itself.
            recipientsView.listener?.onSearchTextChanged(charSequence.toString())
        }

        override fun afterTextChanged(editable: Editable) { }
    }

    /**
     * Class that keeps track of whether something is focused on [RecipientsView],
     * and resets the hint text if needed
     */
    private class RecipientsFocusChangeListener(private val recipientsView: RecipientsView):
            View.OnFocusChangeListener {

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            recipientsView.listener?.onFocusChanged(hasFocus)
            // Runs on both gaining and losing focus, so with no chips any typed text is cleared
            // either way.
            recipientsView.resetHintIfEmpty()
        }
    }

    /**
     * Removes the recipient whose chip asks to be removed
     */
    private class RecipientSelectionListener(private val recipientsView: RecipientsView):
            RecipientTextView.DeleteListener {

        override fun onRecipientDeleted(view: RecipientTextView) {
            val recipientView = recipientsView.recipientViews.entries
                    .firstOrNull { it.value == view }?.key

            // A chip no longer in the map is ignored, so a repeated delete request does nothing.
            if(recipientView != null) {
                recipientsView.removeRecipient(recipientView)
                recipientsView.listener?.onRecipientRemoved(recipientView)
            }
        }
    }

    private class RecipientClickListener(private val recipientsView: RecipientsView):
            View.OnClickListener {

        /**
         * Tapping a chip toggles its selection and deselects the others, producing the same
         * selected state that the backspace path checks before removing.
         */
        override fun onClick(view: View) {
            if (view is RecipientTextView) {
                recipientsView.toggleSelection(view)
            }
        }
    }

}
