/*
 * Gives fragments the same helpers as their host by forwarding each call to it when the host is a
 * BaseActivity. Under any other host, or when detached, the calls do nothing. Subclasses put view
 * setup in initViews.
 */
package com.fenvenix.moment2.core

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    open fun initViews() {}

    // Fragment lifecycle callback: set up the views
    override fun onStart() {
        super.onStart()
        // Runs on every start, not once, so view setup repeats each time the fragment becomes
        // visible again.
        initViews()
    }

    fun dismissLoadingDialog() {
        (activity as? BaseActivity)?.dismissLoadingDialog()
    }

    fun openLink(url: String) {
        (activity as? BaseActivity)?.openLink(url)
    }

    fun sendMailTo(mail: String) {
        (activity as? BaseActivity)?.sendMail(mail)
    }

    fun sendMail(mail: String, message: String, subject: String) {
        (activity as? BaseActivity)?.sendMail(mail, message, subject)
    }

    fun showLoadingDialog() {
        (activity as? BaseActivity)?.showLoadingDialog()
    }

    /**
     * userId becomes -1 through showActionMenuFor.
     */
    fun showActionMenu(postId: Int, type: String) {
        (activity as? BaseActivity)?.showActionMenuFor(postId, type)
    }

    fun trackAction(trackingTag: String, properties: Map<String, Any?>?) {
        (activity as? BaseActivity)?.trackAction(trackingTag, properties)
    }

    fun trackScreen(trackingTag: String, properties: Map<String, Any?>? = null) {
        (activity as? BaseActivity)?.trackScreen(trackingTag, properties)
    }

    fun setToolbarTitle(title: String) {
        (activity as? BaseActivity)?.setToolbarTitle(title)
    }
}
