/*
 * Carries one event attendee, filled either by Gson from JSON or from an Android Parcel, and
 * exposes read-only getters. The Parcel constructor and writeToParcel must handle the same nine
 * fields in the same order, because a Parcel stores no field names. Android rebuilds instances
 * through CREATOR. getDisplayName prefers the explicit display name and otherwise joins the first
 * and last name.
 */
package com.fenvenix.moment2.datatypes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Attendee implements Parcelable {

    /**
     * Android looks up this static CREATOR by name when unparcelling; newArray only allocates an
     * array of the requested size whose slots are all null.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
    private final boolean       organizer;
    private final String        displayName;
    private final String        email;
    private final String        responseStatus;
    /**
     * Only avatar, first_name and last_name carry explicit JSON keys; the other fields take their
     * key from whatever field naming policy the Gson instance uses.
     */
    @SerializedName("avatar")
    private final String        avatar;
    private final String        title;
    private final int           id;
    @SerializedName("first_name")
    private final String        firstName;

    @SerializedName("last_name")
    private final String        lastName;

    /**
     * Reads in exactly the order writeToParcel writes: the boolean byte, four strings, the int id,
     * then the two name strings; a mismatch here shifts every later value.
     */
    protected Attendee(Parcel in) {
        // Any non-zero byte counts as true, while writeToParcel only ever writes 1 or 0.
        organizer = in.readByte() != 0;
        displayName = in.readString();
        email = in.readString();
        responseStatus = in.readString();
        avatar = in.readString();
        title = in.readString();
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
    }

    private String getFullName() {
        return firstName + " " + lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so with displayName "" and names "A" and
     * "B" the result is "A B".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else {
            return getFullName();
        }
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOrganizer() {
        return organizer;
    }

    @Override
    public String toString() {
        return "Attendee{" +
                "organizer=" + organizer +
                ", displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", responseStatus='" + responseStatus + '\'' +
                ", avatar='" + avatar + '\'' +
                ", title='" + title + '\'' +
                ", id=" + id +
                "', firstName=" + firstName +
                "', lastName=" + lastName +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (organizer ? 1 : 0));
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeString(responseStatus);
        dest.writeString(avatar);
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        String STATUS_NEEDS_ACTION = "needsAction";
        String STATUS_ACCEPTED = "accepted";
        String STATUS_DECLINED = "declined";
        String STATUS_TENTATIVE = "tentative";
    }
}
