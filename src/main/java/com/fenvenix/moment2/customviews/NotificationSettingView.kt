/*
 * Shows one notification setting built from a NotificationItem, whose type picks the layout and
 * whether an icon or push and mail switches appear. The item's status is decoded into two flags
 * that drive the switches. A click flips one flag and tells the optional listener, and getStatus
 * packs the flags back into one number. Both constructors store their arguments before calling
 * setupViews, which reads them.
 */
package com.fenvenix.moment2.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.NotificationItem

@SuppressLint("ViewConstructor")
class NotificationSettingView: RelativeLayout {

    /**
     * Each lookup is resolved lazily on first use, which happens after inflation in setupViews; a
     * lookup made before inflation would cache null.
     */
    private val titleTextView by lazy { findViewById<TextView>(R.id.notification_setting_textview_title) }

    private val pushSwitch by lazy { findViewById<SwitchCompat>(R.id.notification_setting_imageview_push) }

    private val mailSwitch by lazy { findViewById<SwitchCompat>(R.id.notification_setting_imageview_mail) }

    private val notificationsLayout by lazy { findViewById<LinearLayout>(R.id.notification_setting_layout_notifications) }

    private val iconImageView by lazy { findViewById<AppCompatImageView>(R.id.notification_setting_imageview_icon) }

    /**
     * These flags drive the switches: the code sets each switch from its flag and never reads a
     * switch back, and getStatus reads only the flags.
     */
    private var pushEnabled: Boolean = false
    private var mailEnabled: Boolean = false
    private var notificationItem: NotificationItem? = null
    private var listener: NotificationSettingListener? = null

    constructor(context: Context, notificationItem: NotificationItem): super(context) {
        this.notificationItem = notificationItem
        setupViews(context)
    }

    constructor(context: Context, notificationItem: NotificationItem, listener: NotificationSettingListener): super(context) {
        this.notificationItem = notificationItem
        this.listener = listener
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(
                when (notificationItem?.type) {
                    4 -> R.layout.layout_notification_setting_with_icon
                    else -> R.layout.layout_notification_setting
                },
                this,
                true
        )

        notificationItem?.let {
            titleTextView.text = it.label

            // Type 4 items show an icon; the others show their notification status
            when (it.type) {
                4 -> {
                    if (null != it.icon) {
                        iconImageView.setImageDrawable(ContextCompat.getDrawable(context, it.icon!!))
                    }
                }
                else -> {
                    // Status must be non-null here or the !! throws; type 4 items skip this
                    // branch, so their flags stay false and getStatus reports 0 until a switch is
                    // toggled.
                    setNotification(it.status!!)
                    setIconVisibilities(it.type)
                }
            }

            pushSwitch?.setOnClickListener {
                togglePush()
            }

            mailSwitch?.setOnClickListener {
                toggleMail()
            }
        }
    }

    private fun toggleMail() {
        // The listener runs before the flag flips, so a getStatus call inside onToggled still sees
        // the state from before this click.
        listener?.onToggled()
        mailEnabled = !mailEnabled
        mailSwitch?.isChecked = mailEnabled
    }

    private fun togglePush() {
        listener?.onToggled()
        pushEnabled = !pushEnabled
        pushSwitch?.isChecked = pushEnabled
    }

    /**
     * Types other than 0, 1 and 2 leave both switches at the layout's default visibility; type 0
     * hides the whole switch row.
     */
    private fun setIconVisibilities(notificationType: Int) {
        if (0 == notificationType) {
            // State for no notifications at all
            notificationsLayout.visibility = GONE
        } else if (1 == notificationType) {
            // State for only email notifications
            pushSwitch?.visibility = INVISIBLE
            mailSwitch?.visibility = VISIBLE
        } else if (2 == notificationType) {
            // State for only push notifications
            pushSwitch?.visibility = VISIBLE
            mailSwitch?.visibility = INVISIBLE
        }
    }

    /**
     * Status is read as two bits, with 2 for push and 1 for mail, so 3 turns both on; a value
     * outside 0 to 3 leaves the flags unchanged but still copies them to the switches.
     */
    private fun setNotification(status: Int) {
        when (status) {
            0 -> {
                pushEnabled = false
                mailEnabled = false
            }
            1 -> {
                pushEnabled = false
                mailEnabled = true
            }
            2 -> {
                pushEnabled = true
                mailEnabled = false
            }
            3 -> {
                pushEnabled = true
                mailEnabled = true
            }
        }
        pushSwitch?.isChecked = pushEnabled
        mailSwitch?.isChecked = mailEnabled
    }

    /**
     * This is the inverse of setNotification, with push counting 2 and mail 1: push on with mail
     * off gives 2, and both on gives 3.
     */
    fun getStatus(): Int {
        return when {
            pushEnabled -> {
                when (mailEnabled) {
                    true -> 3
                    false -> 2
                }
            }
            mailEnabled -> 1
            else -> 0
        }
    }

    interface NotificationSettingListener {
        fun onToggled()
    }
}
