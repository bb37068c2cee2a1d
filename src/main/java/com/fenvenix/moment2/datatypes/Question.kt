/*
 * Models one question read through Gson, with its choices, attachments and any existing answer. It
 * also renders the HTML body as numbered styled text. index lives outside the constructor and
 * supplies the number prefix.
 */
package com.fenvenix.moment2.datatypes

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned

import com.google.gson.annotations.SerializedName

data class Question(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("answer_type")
    val answerType: AnswerType? = null,
    @SerializedName("body")
    val body: String? = null,
    @SerializedName("choices")
    val choices: List<Choice>? = null,
    @SerializedName("is_immutable")
    val isImmutable: Boolean? = null,
    @SerializedName("is_required")
    val isRequired: Boolean = false,
    @SerializedName("attachments")
    val attachments: List<Attachment>? = null,
    @SerializedName("answer")
    val answer: Answer? = null,
    @SerializedName("pre_fill")
    val preFill: String? = null

) {
    /**
     * An index left unset prints as "0)  ".
     */
    var index: Int = 0

    fun canBeAnswered(): Boolean {
        // A null isImmutable is not equal to false, so once an answer exists, isImmutable true or
        // null both give false.
        return isImmutable == false || answer == null
    }

    // The property form, read by most callers; its JVM name keeps clear of getFormattedBody().
    @get:JvmName("formattedBody") val formattedBody: Spanned get() = getFormattedBody()

    /**
     * Each call builds a fresh builder, so every read of formattedBody repeats this work.
     */
    fun getFormattedBody(): Spanned {
        val builder = SpannableStringBuilder(
            Html.fromHtml(body)
        )
        // If index is 3 and the body renders as "Name?\n\n", this gives "3)  Name?\n\n" before
        // trimming.
        builder.insert(0, "$index)  ")
        // Strip trailing line breaks left over from the HTML conversion
        var last = builder.lastOrNull()
        // The prefix cannot be deleted, so the builder stays non-empty and the example ends as "3)
        // Name?".
        while (last == '\n') {
            builder.delete(builder.length - 1, builder.length)
            last = builder.lastOrNull()
        }
        return builder
    }
}
