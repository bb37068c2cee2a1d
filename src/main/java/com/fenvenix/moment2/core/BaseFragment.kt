package com.fenvenix.moment2.core

import androidx.fragment.app.Fragment

/**
 * Every helper is a no-op when the host activity is not a BaseActivity, because the safe cast
 * yields null.
 */
abstract class BaseFragment : Fragment() {

    abstract fun initViews()

    // Fragment lifecycle callback: set up the views
    override fun p0() {
        super.p0()
        // initViews runs only after the superclass call returns.
        initViews()
    }

    // k() gives the host activity
    fun dismissLoadingDialog() {
        (k() as? BaseActivity)?.dismissLoadingDialog()
    }

    fun openLink(url: String) {
        (k() as? BaseActivity)?.openLink(url)
    }

    /**
     * Sends with empty message and subject.
     */
    fun sendMailTo(mail: String) {
        (k() as? BaseActivity)?.sendMail(mail)
    }

    fun sendMail(mail: String, message: String, subject: String) {
        (k() as? BaseActivity)?.sendMail(mail, message, subject)
    }

    fun showLoadingDialog() {
        (k() as? BaseActivity)?.showLoadingDialog()
    }

    fun showActionMenu(postId: Int, type: String) {
        (k() as? BaseActivity)?.showActionMenuFor(postId, type)
    }

    fun trackAction(trackingTag: String, properties: Map<String, Any>?) {
        (k() as? BaseActivity)?.trackAction(trackingTag, properties)
    }

    fun trackScreen(trackingTag: String, properties: Map<String, Any>? = null) {
        (k() as? BaseActivity)?.trackScreen(trackingTag, properties)
    }
}
