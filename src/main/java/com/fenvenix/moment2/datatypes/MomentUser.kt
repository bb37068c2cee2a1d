package com.fenvenix.moment2.datatypes

import android.os.Parcelable
import com.fenvenix.moment2.utils.largeCroppedImageUrl
import com.fenvenix.moment2.utils.largeImageUrl
import com.fenvenix.moment2.utils.smallImageUrl

/**
 * Standard user fields shared by the app's user types.
 */
sealed class MomentUser : Person(), Parcelable {
    /**
     * avatar and backgroundImage hold raw values, and the getters below derive sized image URLs
     * from them.
     */
    abstract var id: Int?
    abstract var firstName: String?
    abstract var lastName: String?
    abstract var avatar: String?
    abstract val backgroundImage: String?
    abstract val thread: String?

    fun getLargeAvatar():String { return avatar.largeImageUrl() }
    /**
     * The background uses the large cropped variant, unlike the avatars.
     */
    fun getMediumBackgroundImage():String { return backgroundImage.largeCroppedImageUrl() }
    fun getSmallAvatar():String { return avatar.smallImageUrl() }
    fun getFullName(): String {
        return firstName+" "+lastName
    }
    // The property form, read by many callers; its JVM name keeps clear of getFullName().
    @get:JvmName("fullName") val fullName: String get() = getFullName()
}
