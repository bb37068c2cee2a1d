package com.fenvenix.moment2.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.fenvenix.moment2.customviews.SpannableTouchListener

/**
 * Takes raw text, searches its contents for links and applies the spannable string
 * to the given [TextView].
 *
 * @param content The text to be linkified.
 * @param contentView The content view to set the text to.
 * @param linkifyResult A callback with the email or web url string when they are clicked.
 */
fun linkify(content: String?, contentView: TextView, linkifyResult: StringResultListener) {
    // Null content returns early, leaving the view's text and touch listener unchanged.
    val contentString = content ?: return

    val spannableString = SpannableString(contentString)

    // Emails are marked first. The url pass then skips any match that directly follows an '@'.
    addEmailSpans(contentString, spannableString, linkifyResult)
    addUrlSpans(contentString, spannableString, linkifyResult)

    applyTouchHandler(contentView, spannableString)
}

/**
 * Searches the contents for email addresses, and adds a [ClickableSpan] to those
 * occurrences.
 *
 * @param contentString The string input.
 * @param spannableString The [SpannableString] to manipulate.
 * @param linkifyResult The callback for successful matching.
 *
 * @return The updated [SpannableString] with added email spans.
 */
private fun addEmailSpans(contentString: String, spannableString: SpannableString,
                          linkifyResult: StringResultListener): SpannableString {
    val emailMatcher = TextMatcher(contentString).emailMatcher()
    while(emailMatcher.find()) {
        val start = emailMatcher.start(0)
        val end = emailMatcher.end()
        val url = contentString.substring(start, end)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Emails report through onSuccess and web urls through onFailure, so the listener
                // tells the two apart by which method is called.
                linkifyResult.onSuccess(url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }

        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannableString
}

/**
 * Searches the contents for web urls, and adds a [ClickableSpan] to those
 * occurrences.
 *
 * @param contentString The string input.
 * @param spannableString The [SpannableString] to manipulate.
 * @param linkifyResult The callback for successful matching.
 *
 * @return The updated [SpannableString] with added url spans.
 */
private fun addUrlSpans(contentString: String, spannableString: SpannableString,
                        linkifyResult: StringResultListener): SpannableString {
    val webUrlMatcher = TextMatcher(contentString).webUrlMatcher()
    while(webUrlMatcher.find()) {
        val start = webUrlMatcher.start(0)
        val end = webUrlMatcher.end()

        if (start > 0 && contentString[start - 1] == '@') {
            // This is an email address
            continue
        }

        val url = contentString.substring(start, end)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                linkifyResult.onFailure(url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }

        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannableString
}

/**
 * Receives a [TextView] and [SpannableString] and applies linkification.
 * If the given [spannableString] is empty, the view will be hidden.
 *
 * @param contentView The target view.
 * @param spannableString The [SpannableString] holding the linkified content.
 */
private fun applyTouchHandler(contentView: TextView, spannableString: SpannableString) {
    // Empty content hides the view instead of setting text, but the touch listener is still
    // attached.
    contentView.setTextOrHide(spannableString)

    contentView.setOnTouchListener(SpannableTouchListener(spannableString))
}
