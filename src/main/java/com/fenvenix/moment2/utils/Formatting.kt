/*
 * Stateless top-level helpers that turn bitmaps into Base64 JPEG text and turn date parts, names
 * and counts into display strings.
 */
package com.fenvenix.moment2.utils

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Locale

/**
 * Common formatting calls to reuse anywhere in the app.
 */

fun encodeBitmapToBase64(image: Bitmap?): String? {
    // A null bitmap gives null; otherwise the bitmap is saved as JPEG at quality 80 and encoded as
    // Base64 with DEFAULT flags, which wrap lines.
    var encodedImage: String? = null
    if (image != null) {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        val b = baos.toByteArray()
        encodedImage = android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT)
    }
    return encodedImage
}

fun formatDate(year: Int, month: Int, day: Int): String {
    val cal = Calendar.getInstance() // creates calendar
    cal.set(Calendar.MONTH, month); // sets calendar time/date
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.DAY_OF_MONTH, day); // sets day of month
    // month is zero-based, as Calendar expects, and no space follows the comma: month 2 and day 5
    // give the month name, then "5," and the year, all in the default locale.
    return cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + day + "," + year

}

fun formatDateString(dateString: String?): String {
    var formattedDate = ""
    if(dateString != null) {
        val dateArray = dateString.split("-")
        val ints = ArrayList<Int>()
        for (number in dateArray) {
            ints.add(Integer.parseInt(number))
        }
        // Expects year-month-day numbers. The month is decremented to Calendar's zero-based index,
        // so "03" becomes 2. A non-numeric part throws NumberFormatException.
        formattedDate = formatDate(ints[0], ints[1] - 1, ints[2])
    }
    return formattedDate
}

fun joinGroupNames(groupNames: List<String>): String {
    var tags = ""
    if (!groupNames.isEmpty()) tags = TextUtils.join(", ", groupNames)
    return tags
}

fun capitalizeInitials(name: String?): String {
    var initials = ""
    if (name != null) {
        if (!name.isBlank()) {
            // Splits on single whitespace characters, so extra spaces leave empty parts that add
            // no letter; "ada  lovelace" still gives "AL".
            val names = name.split("\\s".toRegex())
            initials += names.first().firstOrNull()?: ""
            if (names.size > 1){
                initials += names.last().firstOrNull()?: ""
            }
        }
    }
    return initials.uppercase(Locale.getDefault())
}

fun joinMemberNames(memberNames: List<String>, allStudentCount: Int): String {
    var members = TextUtils.join(", ", memberNames)
    // Adds the count of unnamed students: two names with a count of 5 give "A, B + 3".
    if (allStudentCount > memberNames.size) members = members + " + " + (allStudentCount - memberNames.size)
    return members
}

fun Context.getQuantityString(id: Int, count: Int ): String {
    // count is passed both to pick the plural form and as the format argument.
    return this.getResources().getQuantityString(id, count, count)
}

fun isEmptyString(s: String?): Boolean {
    return TextUtils.isEmpty(s)
}
