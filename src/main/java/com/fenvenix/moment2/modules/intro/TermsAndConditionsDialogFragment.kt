/*
 * Shows a full-screen terms dialog: a web page with the terms, a checkbox the user must tick, an
 * agree button and a close button. onCreateView inflates the layout, and onViewCreated then wires
 * the web view and the listeners. Every view lookup goes through findCachedView, which memoizes
 * findViewById results by id. onDestroyView empties that cache, so a later view hierarchy never
 * reuses views from a destroyed one.
 */
package com.fenvenix.moment2.modules.intro

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds

class TermsAndConditionsDialogFragment : DialogFragment() {

    companion object FACTORY {
        fun create(): TermsAndConditionsDialogFragment {
            return TermsAndConditionsDialogFragment()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun onStart() {
        super.onStart()

        // Setting the layout in onStart means the dialog's window already exists; the transparent
        // background lets the inflated layout supply its own look.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup WebView
        val webViewSettings = (findCachedView(ViewIds.termsContentWebView) as WebView).settings
        webViewSettings.javaScriptEnabled = true
        (findCachedView(ViewIds.termsContentWebView) as WebView).loadUrl("https://app.example/terms?source=mobile")

        // Recolor agree button with the checkbox state
        (findCachedView(ViewIds.termsAcceptCheckBox) as AppCompatCheckBox).setOnCheckedChangeListener { compoundButton, isChecked ->

            val drawableColor = if (isChecked) {
                R.color.dusty_orange
            } else {
                R.color.warm_grey
            }
            (findCachedView(ViewIds.termsAgreeButton) as Button).setTextColor(ContextCompat.getColor(context!!, drawableColor))
        }

        // Agree button
        (findCachedView(ViewIds.termsAgreeButton) as Button).setOnClickListener {
            // Taps are ignored while the box is unticked. When it is ticked, sign-up is submitted
            // only if the host activity is an IntroActivity, but the dialog is dismissed in either
            // case.
            if ((findCachedView(ViewIds.termsAcceptCheckBox) as CheckBox).isChecked) {
                val fragmentActivity = activity
                if(fragmentActivity is IntroActivity) fragmentActivity.submitSignUp()
                dismiss()
            }
        }

        // Close button
        (findCachedView(ViewIds.termsCloseButton) as AppCompatImageButton).setOnClickListener {
            // Closing dismisses the dialog without submitting sign-up.
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_terms_and_conditions, container, false)
    }

    /**
     * Clears the view reference cache.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns a view reference.
     *
     * @param id the id of the view to return.
     */
    fun findCachedView(id: Int): View? {

        // The cache is created lazily on first lookup.
        if (viewCache == null) viewCache = HashMap()

        var view = viewCache!![id]
        if (view == null) {
            // With no view yet (before onCreateView or after onDestroyView), the method returns
            // null without caching anything. A null lookup result is stored, but it is looked up
            // again on the next call.
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
