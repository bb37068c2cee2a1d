/*
 * Renders one attendee slot: a circular avatar loaded with Picasso, or coloured initials, together
 * with a status icon, or an add-attendee image when there is no attendee. Construction inflates
 * the layout into this FrameLayout and binds the three child views and three status colours, so
 * bindAttendee works only after init has run. The emptiness of the avatar string decides between
 * avatar and initials, and the approval code drives both the initials styling and the icon. Each
 * branch of bindAttendee sets the visibility of every view it uses, so the same view can be
 * rebound again and again.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Attendee
import com.fenvenix.moment2.utils.capitalizeInitials
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * Custom view to show an avatar image or a colored rounded initials to represent an attendee
 */
class AttendeeImageView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    @BindView(R.id.attendee_textview_initials)
    lateinit var initialsTextView: TextView
    @BindView(R.id.attendee_imageview_profile)
    lateinit var profileImageView: ImageView
    @BindView(R.id.attendee_imageview_icon)
    lateinit var iconImageView: ImageView
    @BindColor(R.color.algae_green)
    @JvmField
    var attending: Int = 0
    @BindColor(R.color.red)
    @JvmField
    var notAttending: Int = 0
    @BindColor(R.color.light_blue)
    @JvmField
    var maybe: Int = 0

    init {
        initView(context, attrs, defStyle = -1)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Inflating with attachToRoot true returns this view itself as the root, so binding
        // against it finds the child views now inside this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_attendee_imageview, this, true)
        ButterKnife.bind(this, view)
    }

    /**
     * Codes outside 0 to 2 still set the text but keep whatever background and text colour an
     * earlier binding left.
     */
    private fun showInitials(nameToUseForInitials: String, attendeeInto: Int) {
        initialsTextView.text = capitalizeInitials(nameToUseForInitials)

        // 0: attending, 1: not attending, 2: maybe
        when (attendeeInto) {
            0 -> {
                initialsTextView.setBackgroundResource(R.drawable.bg_attending)
                initialsTextView.setTextColor(attending)
            }
            1 -> {
                initialsTextView.setBackgroundResource(R.drawable.bg_notattending)
                initialsTextView.setTextColor(notAttending)
            }
            2 -> {
                initialsTextView.setBackgroundResource(R.drawable.bg_maybe)
                initialsTextView.setTextColor(maybe)
            }
        }
    }

    /**
     * approvalType uses the same codes as showInitials, and circleTransformation is applied only
     * to loaded avatars.
     */
    fun bindAttendee(approvalType: Int, attendee: Attendee?, circleTransformation: Transformation) {
        if (attendee != null) {

            if (TextUtils.isEmpty(attendee.avatar)) {
                profileImageView.visibility = View.GONE
                initialsTextView.visibility = View.VISIBLE


                // Falls back to the email whenever the display name is null or empty.
                val nameToUseForInitials = if (!TextUtils.isEmpty(attendee.displayName)) attendee.displayName else attendee.email

                showInitials(nameToUseForInitials, approvalType)

            } else {
                profileImageView.visibility = View.VISIBLE
                initialsTextView.visibility = View.GONE

                // The placeholder shows until the download finishes, and fit() waits until the
                // ImageView has been measured before scaling the result to its bounds.
                Picasso.get().load(attendee.avatar)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .transform(circleTransformation)
                        .fit()
                        .into(profileImageView)
            }

            iconImageView.visibility = View.VISIBLE

            // Any code other than 0 or 1 keeps the remind icon, including 2 for maybe; for example
            // 1 gives the close icon and 5 the remind icon.
            var resId = R.drawable.ic_remind
            when (approvalType) {
                0 -> {
                    resId = R.drawable.ic_tick
                }
                1 -> {
                    resId = R.drawable.ic_close
                }
            }
            iconImageView.setImageResource(resId)
        } else {
            // With no attendee the profile view is reused to show the add-attendee image, so the
            // initials and the icon are hidden.
            initialsTextView.visibility = View.GONE
            iconImageView.visibility = View.GONE
            profileImageView.visibility = View.VISIBLE

            profileImageView.setImageResource(R.drawable.ic_add_attendee)
        }
    }

}
