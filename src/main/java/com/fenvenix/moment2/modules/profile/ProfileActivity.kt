/*
 * Shows one ProfileFragment for a profile id passed in the launching intent, titled and tracked
 * either as the signed-in user's own profile or as a caregiver's detail. createIntent stores the
 * id under "id", the key onCreate reads back.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.utils.AppPreferences

/**
 * Activity hosting ProfileFragment, either for the own profile or for a caregiver's detail.
 */
class ProfileActivity : BaseActivity() {

    /**
     * commit schedules the replace rather than running it at once.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.profile_framelayout, fragment)
            .commit()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // With no extras nothing is tracked and no fragment is added, leaving the container empty;
        // a missing "id" key reads as 0.
        intent?.extras?.let { extras ->
            val id = extras.getInt("id")
            // Throws if AppPreferences holds no current user.
            val me = AppPreferences.me!!
            val isMe = me.id == id
            val screenName = if (isMe) "Profile" else "Caregiver Detail"
            trackScreen(screenName, mapOf("profile id" to id))
            val titleId = if (isMe) R.string.your_profile else R.string.caregiver_detail
            findViewById<CustomToolbar>(ViewIds.profileToolbar).setToolbarTitle(titleId)
            replaceFragment(ProfileFragment.newInstance(id))
        }
    }

    companion object IntentFactory {
        fun createIntent(context: Context, id: Int): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }

}
