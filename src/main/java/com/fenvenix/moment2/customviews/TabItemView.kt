/*
 * Inflates the tab layout into this FrameLayout and fills it from a TabItem: the divider shows
 * only for a selected tab, the title comes from the label, and the icon is a vector drawable
 * loaded from tabItem.index. Child views and the two tint colours are looked up lazily, so none
 * may be read before root is set during init. Afterwards, callers update the tab through setState,
 * setNotificationCount and setNewPostBadgeVisible.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.fenvenix.moment2.R
import com.fenvenix.moment2.modules.main.TabItem

class TabItemView internal constructor(context: Context, tabItem: TabItem) : FrameLayout(context) {

    /**
     * Set once by initView; every lazy view lookup below reads it, so touching any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    private val iconImageView: AppCompatImageView by lazy { root.findViewById<AppCompatImageView>(R.id.tab_imageview_icon) }
    private val titleTextView: TextView by lazy {
        root.findViewById<TextView>(R.id.tab_textview_title)
    }
    private val notificationTextView: TextView by lazy { root.findViewById<TextView>(R.id.tab_textview_notificationcount) }
    private val divider: View by lazy { root.findViewById<View>(R.id.tab_view_divider) }
    private val newPostNotificationBadge: View by lazy {
        root.findViewById<View>(R.id.tab_textview_newpost)
    }
    private var icon: Drawable? = null
    private val selectedColor by lazy { ContextCompat.getColor(context, R.color.light_blue) }
    private val unselectedColor by lazy {
        ContextCompat.getColor(context, R.color.tab_text_color)
    }

    init {
        initView(context, tabItem)
    }

    private fun initView(context: Context, tabItem: TabItem) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_tab, this, true)
        if (tabItem.selected) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.INVISIBLE
        }
        titleTextView.text = tabItem.label
        // tabItem.index is passed as a drawable resource id; if create returns null, icon stays
        // null and the image view is left empty.
        icon = VectorDrawableCompat.create(resources, tabItem.index, null)
        icon?.let {
            // icon keeps the wrapped drawable that setState later tints, while the image view is
            // given the unwrapped one for now.
            icon = DrawableCompat.wrap(it)
            iconImageView.setImageDrawable(it)
        }
    }

    fun setNewPostBadgeVisible(isVisible: Boolean) {
        newPostNotificationBadge.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setNotificationCount(notificationCount: Int) {
        // A zero count hides the badge entirely rather than showing "0".
        if (notificationCount == 0) {
            notificationTextView.visibility = View.GONE
        } else {
            notificationTextView.visibility = View.VISIBLE
            // For example, 42 shows "42", while 150 shows the max_notification_count string
            // instead.
            notificationTextView.text = if (notificationCount <= 99) {
                notificationCount.toString()
            } else {
                context.getString(R.string.max_notification_count)
            }
        }
    }

    fun setState(isSelected: Boolean) {
        titleTextView.isEnabled = isSelected
        // Relies on initView having loaded an icon; a null icon throws here.
        DrawableCompat.setTint(icon!!, if (isSelected) selectedColor else unselectedColor)
        iconImageView.setImageDrawable(icon)
    }

}
