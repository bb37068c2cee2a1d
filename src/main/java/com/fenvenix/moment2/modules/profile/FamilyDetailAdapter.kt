/*
 * Turns a flat list of roster items into four kinds of rows and, through the sticky-header
 * methods, into two titled sections. getItemViewType maps each item class to a view-type number,
 * onCreateViewHolder inflates the matching layout and wires its tap to RosterListener, and
 * onBindViewHolder dispatches by item class to a bind method that fills the holder. getHeaderId
 * and onBindHeaderViewHolder use the same caregiver/student split, so each section's id and title
 * agree. The items list is held as given and the adapter never changes it.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.AddNewCaregiver
import com.fenvenix.moment2.datatypes.AddNewStudent
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Gender
import com.fenvenix.moment2.datatypes.RosterItem
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.utils.formatDateString
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.getQuantityString
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

/**
 * Lists caregivers, students and their add items from one flat list; the sticky-header methods group
 * consecutive items under a shared header.
 */
class FamilyDetailAdapter(
    private val context: Context,
    private val items: List<RosterItem>,
    private val listener: RosterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks for row taps; the click handlers set up in onCreateViewHolder are the only
     * callers.
     */
    interface RosterListener {
        fun onCaregiverClick(caregiverPosition: Int)
        fun onStudentClick(studentPosition: Int)
        fun onAddCaregiver()
        fun onAddStudent()
    }

    /**
     * Student and caregiver type values double as the header ids in getHeaderId(). The add types (99, 98)
     * must stay distinct from them so onCreateViewHolder can tell all four apart.
     */
    private val caregiverViewType = 1
    /**
     * Student is 0, the same value getHeaderId returns for unmatched items, so such items join the
     * students group.
     */
    private val studentViewType = 0
    private val addCaregiverViewType = 99
    private val addStudentViewType = 98
    /**
     * Resolved on the first caregiver bind and then reused, so each color is looked up at most
     * once per adapter.
     */
    private val warmGreyColor by lazy {
        ContextCompat.getColor(context, R.color.warm_grey)
    }
    private val dustyOrangeColor by lazy {
        ContextCompat.getColor(context, R.color.dusty_orange)
    }

    /** Header id: caregivers and students, each together with their add item, form one group. */
    override fun getHeaderId(position: Int): Long {
        // Example: items [Caregiver, AddNewCaregiver, Student, AddNewStudent] give ids 1, 1, 0, 0,
        // so two headers are drawn.
        return when (items[position]) {
            is Caregiver, is AddNewCaregiver -> caregiverViewType
            is Student, is AddNewStudent -> studentViewType
            else -> 0
        }.toLong()
    }

    /**
     * Every header uses the same layout; only its text changes in onBindHeaderViewHolder.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_orange_header, parent, false)
        return ViewHolderHeader(view)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateHeaderViewHolder only creates ViewHolderHeader.
        val headerViewHolder = viewHolder as ViewHolderHeader
        // Every item that is not caregiver-related gets the students title, matching the grouping
        // in getHeaderId().
        val text = when (items[position]) {
            is Caregiver,
            is AddNewCaregiver -> context.getString(R.string.caregivers_title)
            else -> context.getString(R.string.students_title)
        }
        headerViewHolder.headerTextView.text = text
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any item that is not a Student, Caregiver or AddNewCaregiver gets the add-student type, so
     * it becomes an add row whose tap calls onAddStudent.
     */
    override fun getItemViewType(position: Int): Int {

        return when (items[position]) {
            is Student -> studentViewType
            is Caregiver -> caregiverViewType
            is AddNewCaregiver -> addCaregiverViewType
            else -> addStudentViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These class checks mirror getItemViewType, so each cast matches the holder built for
        // that position. An item of any other class is not bound and keeps whatever the recycled
        // holder showed before.
        when (val item = items[position]) {
            is Student -> bindStudent(holder as ViewHolderStudent, item)
            is Caregiver -> bindCaregiver(holder as ViewHolderCaregiver, item)
            is AddNewCaregiver -> bindAddCaregiver(holder as AddMemberViewHolder, item)
            is AddNewStudent -> bindAddStudent(holder as AddMemberViewHolder, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Click listeners are attached once per holder, not per bind, and read adapterPosition at
        // tap time, so the position stays current after items move.
        if (viewType == caregiverViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_caregiver, parent, false)
            val holder = ViewHolderCaregiver(view)
            holder.itemView.setOnClickListener {
                // NO_POSITION occurs while the holder is being removed or the data is changing,
                // and such taps are ignored. The value passed is the index in the full items list;
                // sticky headers are not counted in it.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onCaregiverClick(holder.adapterPosition)
                }
            }
            return holder
        }
        if (viewType == studentViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false)
            val holder = ViewHolderStudent(view)
            holder.itemView.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onStudentClick(holder.adapterPosition)
                }
            }
            return holder
        }
        if (viewType == addCaregiverViewType || viewType == addStudentViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_add_member, parent, false)
            val holder = AddMemberViewHolder(view)
            holder.itemView.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    // viewType is captured by the lambda, so one layout serves both add rows and
                    // each tap still reaches the right callback.
                    if (addCaregiverViewType == viewType) {
                        listener.onAddCaregiver()
                    } else {
                        listener.onAddStudent()
                    }
                }
            }
            return holder
        }
        // Any other viewType gets an add row with no click handler.
        val view = LayoutInflater.from(context).inflate(R.layout.item_add_member, parent, false)
        return AddMemberViewHolder(view)
    }

    private fun bindAddCaregiver(holder: AddMemberViewHolder, item: AddNewCaregiver) {
        holder.addTextView.text = item.title
    }

    private fun bindAddStudent(holder: AddMemberViewHolder, item: AddNewStudent) {
        holder.addTextView.text = item.title
    }

    private fun bindCaregiver(holder: ViewHolderCaregiver, item: Caregiver) {
        // A non-empty role is formatted into the caregiver_title string; null or empty falls back
        // to the placeholder title.
        val title = if (!item.role.isNullOrEmpty()) {
            context.getString(R.string.caregiver_title, item.role)
        } else {
            context.getString(R.string.caregiver_placeholder_title)
        }
        holder.nameTextView.text = item.getFullName()
        holder.titleTextView.text = title
        holder.profileImageView.bind(item)

        // A non-null, non-zero profileId paints the name orange; null or 0 paints it grey. Both
        // branches set a color, so a recycled holder never keeps the previous row's color.
        if (item.profileId != null && item.profileId != 0) {
            holder.nameTextView.setTextColor(dustyOrangeColor)
        } else {
            holder.nameTextView.setTextColor(warmGreyColor)
        }
    }

    private fun bindStudent(holder: ViewHolderStudent, item: Student) {
        // Null memberships count as zero classes.
        val classCount = item.memberships?.size ?: 0
        val birthDateString = item.birthDate
        holder.nameTextView.text = "${item.firstName} ${item.lastName}"
        // Each field below is shown or hidden on every bind, because holders are recycled and
        // would otherwise keep an earlier student's visibility.
        if (birthDateString.isNullOrEmpty()) {
            holder.birthDateTextView.hide()
        } else {
            holder.birthDateTextView.text = formatDateString(birthDateString)
            holder.birthDateTextView.show()
        }
        // With zero classes the count line is hidden rather than showing a zero quantity.
        if (classCount > 0) {
            holder.classCountTextView.text = context.getQuantityString(R.plurals.classes_count, classCount)
            holder.classCountTextView.show()
        } else {
            holder.classCountTextView.hide()
        }
        if (item.gender.isNullOrEmpty()) {
            holder.genderTextView.hide()
        } else {
            holder.genderTextView.show()
            // If fromAbbr returns null, the gender field stays visible but empty.
            val gender = Gender.fromAbbr(item.gender)
            holder.genderTextView.text = gender?.fullName
        }
        holder.profileImageView.bind(item)
        // This divider follows the birth date. It needs a non-empty birth date plus a gender or a
        // class count after it.
        if (!birthDateString.isNullOrEmpty()) {
            // Example: birth date set, no gender, 2 classes; the class count passes this test, so
            // genderDivider shows, while classDivider below stays hidden because gender is empty.
            if (!item.gender.isNullOrEmpty() || classCount > 0) {
                holder.genderDivider.show()
            } else {
                holder.genderDivider.hide()
            }
        } else {
            holder.genderDivider.hide()
        }
        // classDivider sits between gender and class count, so it needs both; a gender with zero
        // classes hides it.
        if (!item.gender.isNullOrEmpty() && classCount > 0) {
            holder.classDivider.show()
        } else {
            holder.classDivider.hide()
        }
    }

    /**
     * Finds its text view directly by id at construction, without ButterKnife.
     */
    class AddMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addTextView = itemView.findViewById<TextView>(ViewIds.itemAddTextView)

    }

    class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.header_textview) lateinit var headerTextView: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class ViewHolderCaregiver(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.caregiver_textview_name) lateinit var nameTextView: TextView
        @BindView(R.id.caregiver_textview_title) lateinit var titleTextView: TextView
        @BindView(R.id.caregiver_imageview_profile) lateinit var profileImageView: ProfileImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class ViewHolderStudent(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.student_textview_name) lateinit var nameTextView: TextView
        @BindView(R.id.student_textview_classcount) lateinit var classCountTextView: TextView
        @BindView(R.id.student_textview_birthdate) lateinit var birthDateTextView: TextView
        @BindView(R.id.student_imageview_profile) lateinit var profileImageView: ProfileImageView
        @BindView(R.id.student_view_divider) lateinit var classDivider: View
        @BindView(R.id.student_divider_gender) lateinit var genderDivider: View
        @BindView(R.id.student_textview_gender) lateinit var genderTextView: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }
}
