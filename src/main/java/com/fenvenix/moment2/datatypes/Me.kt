/*
 * Holds a user profile that Gson fills from JSON by the SerializedName keys, and lets it move
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order with the same markers, or every later value is read from the
 * wrong position. Nullable Int settings and the families list carry a presence int before their
 * data, while strings carry none. The display helpers build strings from the name, avatar and
 * background image fields.
 */
package com.fenvenix.moment2.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.fenvenix.moment2.utils.largeCroppedImageUrl
import com.fenvenix.moment2.utils.mediumImageUrl

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor on
 * the JVM.
 */
data class Me(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("token") var token: String? = null,
        @SerializedName("email") var email: String? = null,
        @SerializedName("phone_number") var phoneNumber: String? = null,
        @SerializedName("last_name") val lastName: String? = null,
        @SerializedName("avatar") var avatar: String? = null,
        @SerializedName("first_name") val firstName: String? = null,
        @SerializedName("notifications_comments_to_my_posts") var notificationsCommentsToMyPosts: Int? = null,
        @SerializedName("notifications_new_posts") var notificationsNewPosts: Int? = null,
        @SerializedName("notifications_private_messages") var notificationsPrivateMessages: Int? = null,
        @SerializedName("notifications_likes_to_my_posts") var notificationsLikesToMyPosts: Int? = null,
        @SerializedName("notifications_weekly_digest") var notificationsWeeklyDigest: Int? = null,
        @SerializedName("notifications_daily_digest") var notificationsDailyDigest: Int? = null,
        @SerializedName("notifications_moment_updates") var notificationsMomentUpdates: Int? = null,
        @SerializedName("notifications_important_posts") var notificationsImportantPosts: Int? = null,
        @SerializedName("notifications_calendar_event_updates") var notificationsCalendarEventUpdates: Int? = null,
        @SerializedName("notifications_calendar_event_reminders") var notificationsCalendarEventReminders: Int? = null,
        @SerializedName("background_image") var backgroundImage: String? = null,
        @SerializedName("families") var families: List<Family>? = null
) : Parcelable {

    // A null name part is rendered as the text "null": firstName "Ann" with a null lastName gives
    // "Ann null".
    fun getFullName() = "$firstName $lastName"

    // The nullable avatar is passed straight to the mediumImageUrl extension, so that extension
    // decides what a null avatar yields.
    fun getMediumAvatar() = avatar.mediumImageUrl()

    // Uses the largeCroppedImageUrl extension on the nullable background image.
    fun getMediumBackgroundImage() = backgroundImage.largeCroppedImageUrl()

    // Nullable values are written with a leading presence flag: 1 followed by the value, or 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // Parcel.writeString accepts null and readString returns it as null, so string fields need
        // no presence flag.
        parcel.writeString(token)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeString(lastName)
        parcel.writeString(avatar)
        parcel.writeString(firstName)
        // For example, a value of 3 writes 1 and then 3, while null writes only 0. The reader
        // takes the second int only after a nonzero flag. The !! is needed because a var property
        // cannot be smart-cast after the null check.
        if (notificationsCommentsToMyPosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsCommentsToMyPosts!!)
        } else parcel.writeInt(0)

        if (notificationsNewPosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsNewPosts!!)
        } else parcel.writeInt(0)

        if (notificationsPrivateMessages != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsPrivateMessages!!)
        } else parcel.writeInt(0)

        if (notificationsLikesToMyPosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsLikesToMyPosts!!)
        } else parcel.writeInt(0)

        if (notificationsWeeklyDigest != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsWeeklyDigest!!)
        } else parcel.writeInt(0)

        if (notificationsDailyDigest != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsDailyDigest!!)
        } else parcel.writeInt(0)

        if (notificationsMomentUpdates != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsMomentUpdates!!)
        } else parcel.writeInt(0)

        if (notificationsImportantPosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsImportantPosts!!)
        } else parcel.writeInt(0)

        if (notificationsCalendarEventUpdates != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsCalendarEventUpdates!!)
        } else parcel.writeInt(0)

        if (notificationsCalendarEventReminders != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationsCalendarEventReminders!!)
        } else parcel.writeInt(0)

        parcel.writeString(backgroundImage)

        // A list is written as flag 1, then its size, then each Family in order. An empty list
        // writes 1 and 0, so it is read back as an empty list rather than null.
        if (families != null) {
            parcel.writeInt(1)
            parcel.writeInt(families!!.size)
            families!!.forEach {
                // Family's own createFromParcel must consume exactly what this call writes, or the
                // next family starts at the wrong position.
                it.writeToParcel(parcel, 0)
            }
        } else parcel.writeInt(0)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds the creator through this static CREATOR field, so the companion object must
    // keep that name.
    companion object CREATOR : Parcelable.Creator<Me> {
        override fun createFromParcel(parcel: Parcel): Me {
            // Arguments follow the constructor's positional order, which is the write order above.
            // Each readInt()==0 check consumes the flag, and a second int is consumed only when
            // the flag was nonzero.
            return Me(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else ArrayList<Family>().apply {
                        // Reads the size written before the families, then builds that many Family
                        // objects from consecutive parcel data.
                        repeat(parcel.readInt()) {
                            this.add(Family.CREATOR.createFromParcel(parcel))
                        }
                    }
            )
        }

        /**
         * Returns a null-filled array of the requested size, which the platform fills when it
         * unparcels arrays of Me.
         */
        override fun newArray(size: Int): Array<Me?> {
            return arrayOfNulls(size)
        }
    }
}
