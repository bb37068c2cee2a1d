package com.fenvenix.moment2.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.TextViewCompat
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Person
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.Teacher
import java.io.File

/**
 * Sets text to the TextView depending on if it exists or not.
 * If the given [spannableString] is `null` or empty, the view will be hidden.
 *
 * @param spannableString The [SpannableString] holding the linkified content.
 */
fun TextView.setTextOrHide(spannableString: SpannableString?) {
    // A non-empty value sets the text but does not make a hidden view visible again.
    if (spannableString == null || spannableString.isEmpty()) {
        hide()
    } else {
        text = spannableString
    }
}


/**
 * Retrieves the resources for a specific size and density to be used in a layout.
 * The resource is then scaled to fit the view it is being displayed in.
 *
 * @param selectedImageUri The uri for the resource to be decoded.
 * @param newWidth The width to be scaled to.
 * @param newHeight The height (not used).
 *
 * @return The scaled [Bitmap]
 * @throws FileNotFoundException If the media file specified was not found.
 */
fun Context.decodeSampledBitmapFromPath(selectedImageUri: Uri, newWidth: Int, newHeight: Int): Bitmap {
    val densityFactor: Int = 1
    val resolver = contentResolver
    // The !! throws if the resolver or the descriptor is null.
    val parcelFileDescriptor = resolver?.openFileDescriptor(selectedImageUri, "r")!!
    try {

    //First Section of this method is used to find the height and width
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    options.inBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.fileDescriptor, null, options)
    options.inMutable = true

    options.inSampleSize = 1
    options.inScaled = true
    // The source width serves as the density and the target width as the target density, so the
    // image scales by newWidth / outWidth. For example, 4000 px to 1000 px gives a factor of 1/4.
    // newHeight plays no part.
    options.inDensity = options.outWidth
    options.inTargetDensity = newWidth * densityFactor
    options.inJustDecodeBounds = false

    val convertedImage = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.fileDescriptor, null, options)

    return convertedImage
    } finally {
        parcelFileDescriptor.close()
    }
}

/**
 * Helper function to resolve a media URI to its absolute path. This isn't necessary for API 29
 * and up but for backward compatibility, this solution creates a URI object to the media file.
 *
 * @param uri The uri for the resource.
 *
 * @return A URI pointing to the file.
 */
fun Context.getAbsoluteUri(uri: Uri) : Uri {
    // Below API 29 the uri is replaced by a file uri built from the resolved path. From API 29 on,
    // it is returned unchanged.
    if (Build.VERSION.SDK_INT < 29) {
        val realFilePath = DimenUtils.getPathFromUri(this, uri)
        return Uri.fromFile(File(realFilePath))
    }
    return uri
}

/**
 * Shows a simple toast.
 *
 * @param message The message to be displayed.
 */
fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Gets a [Person]'s full name.
 *
 * @param person The person item to obtain the name of.
 *
 * @return The name.
 */
fun getFullName(person: Person?): String {
    // A null person or an unknown type gives an empty string, never null.
    return when (person) {
        is Caregiver -> person.firstName + " " + person.lastName
        is Student -> person.firstName + " " + person.lastName
        is Teacher -> person.firstName + " " + person.lastName
        else -> ""
    }
}


fun autoSizeText(context: Context, titleTextView: TextView) {
    val resources = context.resources

    // The minimum, maximum and step resources are all read as dp values.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, resources.getInteger(R.integer.autosize_min_textsize),
            resources.getInteger(R.integer.autosize_max_textsize),
            resources.getInteger(R.integer.autosize_step_granularity),
            TypedValue.COMPLEX_UNIT_DIP)
}
