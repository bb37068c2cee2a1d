package com.fenvenix.moment2.modules.profile

import android.view.View
import androidx.core.content.ContextCompat
import butterknife.Unbinder
import com.fenvenix.moment2.R

/** @suppress*/
class ProfileFragment_ViewBinding(target: ProfileFragment, source: View) : Unbinder {
    init {
        // Loads the three drawables the fragment declares with @BindDrawable.
        val context = source.context
        target.messageIcon = ContextCompat.getDrawable(context, R.drawable.ic_connect_edgeless)!!
        target.settingsIcon = ContextCompat.getDrawable(context, R.drawable.ic_settings)!!
        target.defaultProfilePicture = ContextCompat.getDrawable(context, R.drawable.ic_avatar_default)!!
    }

    /**
     * Does nothing, so the drawables stay assigned.
     */
    override fun unbind() {
    }
}
