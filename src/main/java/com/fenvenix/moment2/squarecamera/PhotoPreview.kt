/*
 * Pairs a view with the photo item it shows, and both fields can be reassigned.
 */
package com.fenvenix.moment2.squarecamera

import android.view.View

data class PhotoPreview(var view: View ,var photoItem: PhotoItem) {}
