package com.fenvenix.moment2.modules.profile.studentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.modules.profile.ClassInfoLayout

class MembershipBottomSheet : BottomSheetDialogFragment() {

    // The listener set by create() when this sheet was built
    private val sheetListener = listener


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds one ClassInfoLayout per membership to the class layout. A null list leaves the
        // sheet empty.
        memberships?.forEach { membership ->
            val classInfoLayout = ClassInfoLayout(context!!)
            classInfoLayout.bind(membership, true, object : ClassInfoLayout.ClassSelectListener {
                override fun onClassSelected(classId: Int) {
                    // Reports the chosen class before the sheet is dismissed.
                    sheetListener?.onMembershipSelected(classId)
                    dismiss()
                }
            })
            this.view!!.findViewById<LinearLayout>(ViewIds.membershipBottomSheetClassLayout)
                .addView(classInfoLayout)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_student_detail_class, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (listener === sheetListener) listener = null
    }

    interface OnMembershipSelectedListener {
        fun onMembershipSelected(classId: Int)
    }

    companion object {
        // Held statically so the instance returned by create() can read them
        private var memberships: List<Membership>? = null
        private var listener: OnMembershipSelectedListener? = null

        /**
         * Replaces the shared memberships and listener, so the latest call decides what any sheet
         * shows and notifies. The listener is released when the sheet's view is destroyed.
         */
        fun create(memberships: List<Membership>?, listener: OnMembershipSelectedListener): MembershipBottomSheet {
            this.memberships = memberships
            this.listener = listener
            return MembershipBottomSheet()
        }
    }
}
