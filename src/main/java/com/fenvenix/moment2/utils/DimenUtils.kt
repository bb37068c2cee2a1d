package com.fenvenix.moment2.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object DimenUtils {

    /**
     * The file path behind a file or media-store URI: the path itself for a file URI, the media
     * store's data column for a content URI, else the URI's path.
     */
    fun getPathFromUri(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) {
                    return it.getString(0)
                }
            }
        }
        return uri.path ?: ""
    }
}
