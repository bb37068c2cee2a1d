/*
 * Shows up to three attendee avatars from an inflated layout, each marked by that attendee's
 * reply. setProfilePictures walks the three bound avatar views in list order and gives each one
 * its attendee, a reply code from approvalType and one shared circle transformation for Picasso.
 * Only the two-argument constructor inflates and binds the avatars that setProfilePictures relies
 * on.
 */
package com.fenvenix.moment2.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.fenvenix.moment2.CircleTransformation;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.datatypes.Attendee;

import java.util.List;

public class AttendeesView extends FrameLayout {
    private int avatarSize;
    private com.squareup.picasso.Transformation picasso;

    @BindViews({R.id.attendees_imageview3, R.id.attendees_imageview2, R.id.attendees_imageview1})
    List<AttendeeImageView> profileImageViews;

    protected AttendeesView() {
        super(null);
    }

    public AttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this view the parent, so bind can find the three
        // avatar ids among its own children.
        LayoutInflater.from(context).inflate(R.layout.layout_attendees, this, true);
        ButterKnife.bind(this);
        picasso = new CircleTransformation();
    }

    public void setProfilePictures(List<Attendee> attendees) {
        // Always fills exactly three slots, so attendees must be non-null and slots past its size
        // get a null attendee. For example, with two attendees, accepted then declined, slot 0
        // gets code 0, slot 1 gets code 1, and slot 2 gets null with code 2.
        for (int i = 0; i < 3; i++) {
            Attendee attendee = i < attendees.size() ? attendees.get(i) : null;
            // Slot 0 is imageview3, because that is the order in the @BindViews list.
            profileImageViews.get(i).bindAttendee(approvalType(attendee), attendee, picasso);
        }
    }

    /** The 0/1/2 code of bindAttendee: accepted, declined, and any other answer as maybe. */
    private static int approvalType(Attendee attendee) {
        // An empty slot gets the maybe code.
        if (attendee == null) return 2;
        if (Attendee.Status.STATUS_ACCEPTED.equals(attendee.getResponseStatus())) return 0;
        return Attendee.Status.STATUS_DECLINED.equals(attendee.getResponseStatus()) ? 1 : 2;
    }
}
