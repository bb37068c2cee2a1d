/*
 * Screen with a close button and, when admin emails came in the intent, a button that mails them.
 * createIntent stores the addresses under ADMIN_EMAILS, and onCreate reads them back. setupViews
 * then hides the mail button for a null or blank value.
 */
package com.fenvenix.moment2.modules.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.customviews.CustomToolbar.ToolbarClickListener
import com.fenvenix.moment2.utils.setVisible

class NoCommunicationActivity : BaseActivity() {

    private var adminEmails: String? = null

    /**
     * Closing from the toolbar runs the default back handling, then finishes this screen.
     */
    private val toolbarListener: ToolbarClickListener by lazy {
        object : ToolbarClickListener {
            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        }
    }

    private fun setupViews() {
        findViewById<CustomToolbar>(ViewIds.toolbar).apply {
            setLeftAction(R.drawable.ic_close)
            setClickListener(toolbarListener)
            setToolbarTitle("")
        }
        findViewById<MaterialButton>(ViewIds.sendEmailButton).apply {
            setVisible(adminEmails.isNullOrBlank().not())
            setOnClickListener {
                adminEmails?.let {
                    this@NoCommunicationActivity.contactSupport(it)
                }
            }
        }
    }

    /**
     * Mails the class's admins; several addresses go comma-separated in one mailto.
     */
    private fun contactSupport(adminEmails: String) = sendMail(adminEmails)

    //region Activity life-cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_communication)
        // Must run before setupViews, which reads adminEmails to decide whether the button is
        // visible.
        adminEmails = intent.extras?.getString(ADMIN_EMAILS)
        setupViews()
    }
    //endregion

    companion object {
        private const val ADMIN_EMAILS = "adminEmails"

        /**
         * A null adminEmails is still put as an extra and reads back as null in onCreate.
         */
        fun createIntent(context: Context, adminEmails: String?) =
            Intent(context, NoCommunicationActivity::class.java).apply {
                putExtra(ADMIN_EMAILS, adminEmails)
            }
    }

}
