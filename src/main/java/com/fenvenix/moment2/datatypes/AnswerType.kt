/*
 * Maps the API's answer-type strings to constants through Gson's @SerializedName, grouped as free
 * text, yes-no, selectable and file upload; a string matching none of them deserializes to null.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

enum class AnswerType {

    @SerializedName("free-short-text")
    SINGLE_LINE,

    @SerializedName("free-text")
    MULTI_LINE,

    @SerializedName("yes-no")
    YES_NO,

    //Selectable questions
    @SerializedName("checkbox")
    CHECK_BOX,

    @SerializedName("radio-button")
    RADIO_BUTTON,

    @SerializedName("select-box")
    SPINNER,

    @SerializedName("sorting")
    SORTING,

    //File based questions
    @SerializedName("upload-file")
    UPLOAD_FILE

}
