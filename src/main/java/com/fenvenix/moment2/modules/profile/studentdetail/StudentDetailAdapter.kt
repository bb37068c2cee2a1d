/*
 * Fills a RecyclerView with a student's detail rows. Each StudentItem supplies its own viewType,
 * and onCreateViewHolder maps 0 to 3 to header, caregiver, pickup and contact holders, with any
 * other value going to the add row. onBindViewHolder picks the branch by holder class and casts
 * the item at that position to the matching type, so an item's viewType must agree with its class.
 * Row appearance depends on the shared ProfilePermissions flags isDeleted and isEditable as they
 * stand at bind time. Clicks become AdapterListener calls: id rows read the Int id that bind
 * stored in a checkbox or radio button tag, and the add row calls onAddClicked.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.show

class StudentDetailAdapter(
    private val items: List<StudentItem>,
    private val listener: AdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * RecyclerView passes this value to onCreateViewHolder, so an item whose viewType is 2 is
     * shown by a PickupViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder built for viewType 1 is a CaregiverViewHolder, so the item at that position
        // must be a CaregiverItem or the cast throws ClassCastException.
        when (holder) {
            is HeaderViewHolder -> holder.bind(items[position] as HeaderItem)
            is CaregiverViewHolder -> holder.bind(items[position] as CaregiverItem)
            is PickupViewHolder -> holder.bind(items[position] as PickupItem)
            is ContactViewHolder -> holder.bind(items[position] as ContactItem)
            is AddViewHolder -> holder.bind(items[position] as AddItem)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only 0 to 3 are matched; any other value, such as 4 or -1, gets the add row. The header
        // is the only holder built without the listener, because it has nothing clickable.
        return when (viewType) {
            0 -> HeaderViewHolder.create(parent)
            1 -> CaregiverViewHolder.create(parent, listener)
            2 -> PickupViewHolder.create(parent, listener)
            3 -> ContactViewHolder.create(parent, listener)
            else -> AddViewHolder.create(parent, listener)
        }
    }

    /**
     * Shows two titles and has no click handling.
     */
    class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        companion object {
            fun create(parent: ViewGroup): HeaderViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_student_detail_header, parent, false)
                return HeaderViewHolder(itemView)
            }
        }

        fun bind(header: HeaderItem) {

            itemView.findViewById<TextView>(ViewIds.headerLeftTitleTextView).text = header.leftTitle
            itemView.findViewById<TextView>(ViewIds.headerRightTitleTextView).text = header.rightTitle


        }
    }

    /**
     * The holder is its own click listener for both the assign checkbox and the payment provider
     * radio button, and onClick tells them apart by which view was clicked.
     */
    class CaregiverViewHolder(
        itemView: View,
        private val listener: AdapterListener
    ) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        companion object {
            fun create(parent: ViewGroup, listener: AdapterListener): CaregiverViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_student_detail_caregiver, parent, false)

                return CaregiverViewHolder(itemView, listener)
            }
        }


        fun bind(item: CaregiverItem) {

            val caregiver = item.caregiver

            itemView.findViewById<TextView>(ViewIds.caregiverNameTextView).text =
                caregiver.getFullName()
            itemView.findViewById<AppCompatTextView>(ViewIds.caregiverEmailTextView).text =
                caregiver.email

            itemView.findViewById<TextView>(ViewIds.caregiverPhoneTextView).text =
                caregiver.phoneNumber
            // The == true check turns a null phone number into false, so the phone view is hidden
            // for both null and empty numbers.
            itemView.findViewById<TextView>(ViewIds.caregiverPhoneTextView).setVisible(
                caregiver.phoneNumber?.isNotEmpty() == true
            )
            itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox).isChecked =
                caregiver.isAssigned
            itemView.findViewById<AppCompatRadioButton>(ViewIds.caregiverPaymentProviderRadioButton).isChecked =
                caregiver.isPaymentProvider
            // Loads the large avatar through ProfileImageView, passing the full name and a
            // CircleTransformation with it.
            itemView.findViewById<ProfileImageView>(
                ViewIds.caregiverItemImageView
            ).bindUrl(
                caregiver.getLargeAvatar(),
                caregiver.getFullName(),
                CircleTransformation()
            )

            // The caregiver id travels with the views and is read back in onClick
            itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox).tag = caregiver.id
            itemView.findViewById<AppCompatRadioButton>(ViewIds.caregiverPaymentProviderRadioButton).tag =
                caregiver.id

            // isDeleted is tested before isEditable, so an unassigned caregiver with both flags
            // set is dimmed to 0.5 alpha and does not have its checkbox hidden.
            if (!caregiver.isAssigned && ProfilePermissions.isDeleted) {
                itemView.alpha = 0.5F
            } else if (!caregiver.isAssigned && ProfilePermissions.isEditable) {
                itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox).hide()
            } else {
                itemView.alpha = 1F
                itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox).show()
            }
            // The checkbox can be used only when both isEditable and isDeleted are false.
            itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox).isEnabled =
                !ProfilePermissions.isEditable && !ProfilePermissions.isDeleted

            // The radio button shows when the profile is not editable, or when this caregiver is
            // the payment provider. In editable mode, that leaves only the provider's button
            // visible.
            itemView.findViewById<AppCompatRadioButton>(ViewIds.caregiverPaymentProviderRadioButton)
                .setVisible(!ProfilePermissions.isEditable || caregiver.isPaymentProvider)
            itemView.findViewById<AppCompatRadioButton>(ViewIds.caregiverPaymentProviderRadioButton).isEnabled =
                !ProfilePermissions.isEditable && !ProfilePermissions.isDeleted

            // Listeners are set again on every bind; the target is this holder, which does not
            // change across rebinds.
            itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox)
                .findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox).setOnClickListener(this)
            itemView.findViewById<AppCompatRadioButton>(ViewIds.caregiverPaymentProviderRadioButton)
                .setOnClickListener(this)
        }

        /**
         * The clicked view is compared with the views found in itemView. Its tag holds the
         * caregiver id that bind stored, and that id is passed to the listener method for
         * whichever control was clicked.
         */
        override fun onClick(v: View?) {
            if (v == itemView.findViewById<AppCompatCheckBox>(ViewIds.caregiverCheckBox)) {
                val id = v?.tag as Int
                listener.onCaregiverAssigned(id)
            } else if (v == itemView.findViewById<AppCompatRadioButton>(ViewIds.caregiverPaymentProviderRadioButton)) {
                val id = v?.tag as Int
                listener.onPaymentProviderSelected(id)
            }
        }
    }

    /**
     * Works the same way as the caregiver row, but with a single checkbox whose tag carries the
     * contact id to onPickupSelected.
     */
    class PickupViewHolder(itemView: View, private val listener: AdapterListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        companion object {
            fun create(parent: ViewGroup, listener: AdapterListener): PickupViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_student_detail_pickup, parent, false)
                return PickupViewHolder(itemView, listener)
            }
        }

        fun bind(item: PickupItem) {
            val contact = item.contact
            itemView.findViewById<TextView>(ViewIds.pickupNameTextView).text = contact.fullName
            itemView.findViewById<TextView>(ViewIds.pickupPhoneTextView).text =
                contact.phoneNumber
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).isChecked =
                contact.isAssigned
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).tag =
                contact.id
            // The branch order matches the caregiver row. When an unassigned contact meets both
            // flags, it is dimmed rather than having its checkbox hidden.
            if (!contact.isAssigned && ProfilePermissions.isDeleted) {
                itemView.alpha = 0.5F
            } else if (!contact.isAssigned && ProfilePermissions.isEditable) {
                itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).hide()
            } else {
                itemView.alpha = 1F
                itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).show()
            }
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).isEnabled =
                !ProfilePermissions.isEditable && !ProfilePermissions.isDeleted
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox)
                .findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox)
                .setOnClickListener(this)
        }

        /**
         * Only the checkbox gets this listener, so the tag is the contact id set in bind, read as
         * an Int.
         */
        override fun onClick(v: View?) {
            val id = v?.tag as Int
            listener.onPickupSelected(id)
        }
    }

    /**
     * Inflates the pickup layout and reads the same view ids as PickupViewHolder. The only
     * difference is that a checkbox click calls onContactSelected.
     */
    class ContactViewHolder(itemView: View, private val listener: AdapterListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        companion object {
            fun create(parent: ViewGroup, listener: AdapterListener): ContactViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_student_detail_pickup, parent, false)

                return ContactViewHolder(itemView, listener)
            }
        }

        fun bind(item: ContactItem) {
            val contact = item.contact

            itemView.findViewById<TextView>(ViewIds.pickupNameTextView).text = contact.fullName
            itemView.findViewById<TextView>(ViewIds.pickupPhoneTextView).text =
                contact.phoneNumber
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).isChecked =
                contact.isAssigned
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).tag =
                contact.id
            // With the same rules as the pickup row, an unassigned contact is dimmed when
            // isDeleted is set and loses its checkbox when only isEditable is set.
            if (!contact.isAssigned && ProfilePermissions.isDeleted) {
                itemView.alpha = 0.5F
            } else if (!contact.isAssigned && ProfilePermissions.isEditable) {
                itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).hide()
            } else {
                itemView.alpha = 1F
                itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).show()
            }
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox).isEnabled =
                !ProfilePermissions.isEditable && !ProfilePermissions.isDeleted
            itemView.findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox)
                .findViewById<AppCompatCheckBox>(ViewIds.pickupCheckBox)
                .setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val id = v?.tag as Int
            listener.onContactSelected(id)
        }
    }

    /**
     * The whole row is clickable and carries no id, so onAddClicked gets no arguments.
     */
    class AddViewHolder(itemView: View, private val listener: AdapterListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        companion object {
            fun create(parent: ViewGroup, listener: AdapterListener): AddViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_add_member, parent, false)
                return AddViewHolder(itemView, listener)
            }
        }

        fun bind(item: AddItem) {
            itemView.findViewById<TextView>(ViewIds.itemAddTextView).text = item.title
            // The click listener is attached to the row's root view, not to a child, so a tap
            // anywhere on the row counts.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener.onAddClicked()
        }
    }

    /**
     * Caregiver, contact and pickup ids are Ints, matching what each holder stores in its view
     * tags.
     */
    interface AdapterListener {
        /**
         * Receives the id from a contact row's checkbox tag.
         */
        fun onContactSelected(id: Int)
        /**
         * Receives the id from a pickup row's checkbox tag.
         */
        fun onPickupSelected(id: Int)
        /**
         * The parameter is nullable, but CaregiverViewHolder always passes the non-null Int it
         * cast from the tag.
         */
        fun onCaregiverAssigned(id: Int?)
        fun onPaymentProviderSelected(id: Int?)
        /**
         * Called from any row created for a viewType outside 0 to 3.
         */
        fun onAddClicked()
    }
}
