/*
 * Full-screen dialog that dims the screen, leaves a highlighted rectangle clear and shows a
 * TutorialBubble explaining it. create packs the TutorialType name and the rectangle into the
 * arguments, and onViewCreated reads them back and calls setupTutorial. setupTutorial binds the
 * bubble and the overlay, then waits until the bubble has been measured before setting its top
 * margin and horizontal centring from the type's arrow drawable. Tapping the overlay dismisses the
 * dialog.
 */
package com.fenvenix.moment2.modules.main

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.utils.dpToPx
import com.fenvenix.moment2.utils.setMargins

class TutorialDialog : DialogFragment() {

    /**
     * Both fields are read from the arguments in onViewCreated and must be set before
     * setupTutorial runs.
     */
    private var rect : Rect? = null
    private lateinit var type: TutorialType

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Do not add a dim over our tutorial overlay, instead we do it ourselves
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested in onCreateDialog, before any content view is set, as Window.requestFeature
        // requires.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            type = TutorialType.valueOf(args.getString("type", null)!!)
            rect = args.getParcelable("rectangle")
        }
        setupTutorial()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tutorial,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupTutorial() {
        val rect = this.rect
        // Without a rectangle nothing is bound, and the inflated layout is shown as it is.
        if (type != null && rect != null) {
            // This setType method sets the arrow and texts.
            requireView().findViewById<TutorialBubble>(ViewIds.tutorialBubble).setType(type)
            requireView().findViewById<OverlayWithHoleView>(ViewIds.overlayWithHole).apply {
                setOnClickListener { dismiss() }
                setRect(rect)
            }
            // Adding a global layout listener to position the bubble at the right position the instant it is created.
            requireView().findViewById<TutorialBubble>(ViewIds.tutorialBubble).apply {
                var yPosition = 0
                val EXTRA_MARGIN_TOP = 10.dpToPx()
                val EXTRA_MARGIN_SIDES = 16.dpToPx()
                var isCentre = false
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The bubble's height is needed when it sits above the rectangle, so the
                        // work waits for a non-zero measure, and the listener removes itself so it
                        // runs only once.
                        if (measuredWidth > 0 && measuredHeight > 0) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // Top arrows put the bubble below the rectangle and bottom arrows put
                            // it above. For example, with rect.bottom 400 and EXTRA_MARGIN_TOP 30,
                            // a top arrow gives 430. With rect.top 800 and a bubble height of 200,
                            // a bottom-centre arrow gives 570 and a bottom-left arrow gives 600.
                            // Any other drawable leaves yPosition at 0.
                            when (type.arrowRes) {
                                R.drawable.bubble_with_top_center_arrow -> {
                                    yPosition = rect.bottom + EXTRA_MARGIN_TOP
                                    isCentre = true
                                }
                                R.drawable.bubble_with_top_left_arrow -> {
                                    yPosition = rect.bottom + EXTRA_MARGIN_TOP
                                }
                                R.drawable.bubble_with_bottom_center_arrow -> {
                                    yPosition = rect.top - requireView().findViewById<RelativeLayout>(ViewIds.tutorialBubble).height - EXTRA_MARGIN_TOP
                                    isCentre = true
                                }
                                R.drawable.bubble_with_bottom_left_arrow -> {
                                    yPosition = rect.top - requireView().findViewById<RelativeLayout>(ViewIds.tutorialBubble).height
                                }
                            }
                            // Centred bubbles get no side margin; left-arrow bubbles are inset by
                            // EXTRA_MARGIN_SIDES.
                            requireView().findViewById<TutorialBubble>(ViewIds.tutorialBubble).setMargins(if (isCentre) 0 else EXTRA_MARGIN_SIDES,yPosition,0,0)
                            with((requireView().findViewById<RelativeLayout>(ViewIds.tutorialBubble).layoutParams as RelativeLayout.LayoutParams)) {
                                // A subject of 0 clears CENTER_HORIZONTAL, so the rule always
                                // matches isCentre.
                                addRule(RelativeLayout.CENTER_HORIZONTAL,if (isCentre) RelativeLayout.TRUE else 0)
                            }
                        }
                    }
                })
            }
        }
    }

    companion object Factory {
        /**
         * Keeps both values in the arguments Bundle so the fragment can read them again after
         * being recreated; transRect is drawn and measured against in the overlay's coordinates.
         */
        fun create(type: TutorialType, transRect: Rect): TutorialDialog {
            return TutorialDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("rectangle", transRect)
                    putString("type",type.name)
                }
            }
        }
    }
}
