/*
 * Feeds a RecyclerView with a mixed roster of teachers, caregivers and students, plus an optional
 * footer row, and supplies sticky section headers for it. getItemViewType maps each item's runtime
 * type to an int code, with 3 for the slot just past the list. onCreateViewHolder inflates the
 * matching layout and wires taps to the listener, and onBindViewHolder fills the row through the
 * bind helpers. Header ids reuse the keys of headerTitles, so teachers share one header while
 * caregivers and students share another. selectedId and showFooter are read at bind and count
 * time, so callers must notify the adapter after changing them.
 */
package com.fenvenix.moment2.modules.group

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.OnIndexSelectedListener
import com.fenvenix.moment2.OnRefreshListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.datatypes.RosterItem
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.getFullName
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class RosterMembersAdapter(val context: Context, val items: List<RosterItem>,
    val groupListener: RosterMembersListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Receives row taps as list indices, chat taps as the tapped user, and an onRefresh call when
     * binding nears the end of the list.
     */
    interface RosterMembersListener : OnIndexSelectedListener, OnRefreshListener {
        fun onStudentEditClicked(position: Int)
        fun onChatClicked(user: MomentUser)
    }

    /**
     * Its text view is assigned in onCreateHeaderViewHolder rather than through an annotation.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var headerTextView: TextView
    }

    /**
     * The annotated fields are filled by ButterKnife.bind in init, so they can be used as soon as
     * the holder is constructed.
     */
    class ViewHolderStudent(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.rosterstudent_imageview_profile)
        lateinit var profileImageView: ProfileImageView

        @BindView(R.id.rosterstudent_textview_name)
        lateinit var nameTextView: TextView

        @BindView(R.id.rosterstudent_imageview_edit)
        lateinit var editImageView: ImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class ViewHolderCaregiver(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.rostercaregiver_textview_name)
        lateinit var nameTextView: TextView

        @BindView(R.id.rostercaregiver_imageview_chaticon)
        lateinit var chatImageView: AppCompatImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class ViewHolderTeacher(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.rosterteacher_textview_name)
        lateinit var nameTextView: TextView

        @BindView(R.id.rosterteacher_imageview_profile)
        lateinit var profileImageView: ProfileImageView

        @BindView(R.id.rosterteacher_imageview_chaticon)
        lateinit var chatImageView: AppCompatImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * When true and the list is non-empty, getItemCount adds one slot at index items.size, which
     * renders as the footer.
     */
    var showFooter = false
    /**
     * Id of the user whose chat icon is hidden; it is compared with a caregiver's profileId and
     * with a teacher's id.
     */
    var selectedId = 0
    /**
     * Keys 0 and 2 equal the values getHeaderId returns, so a header id doubles as the lookup key
     * for its title.
     */
    private val headerTitles = SparseArray<String>()

    init {
        headerTitles.put(0, context.getString(R.string.teachers_and_administrators))
        headerTitles.put(2, context.getString(R.string.roster_header))
    }


    /**
     * Resolved on first access and reused on each later bind.
     */
    private val dustyOrangeColor by lazy {
        ContextCompat.getColor(context, R.color.dusty_orange)
    }

    private val warmGreyColor by lazy {
        ContextCompat.getColor(context, R.color.warm_grey)
    }

    private fun bindCaregiver(caregiver: ViewHolderCaregiver, holderCaregiver: Caregiver) {
        caregiver.nameTextView.text = getFullName(holderCaregiver)
        // A profileId of 0 greys the name and makes the row unclickable; a null profileId gets the
        // orange, clickable case, because null is unequal to 0.
        caregiver.nameTextView.setTextColor(if (holderCaregiver.profileId == 0) warmGreyColor else dustyOrangeColor)
        caregiver.itemView.isClickable = holderCaregiver.profileId != 0
        // The chat icon shows only for a non-null, non-zero profileId that differs from
        // selectedId; for example, with selectedId 7 a caregiver whose profileId is 7 gets no
        // icon.
        caregiver.chatImageView.visibility = if (selectedId == holderCaregiver.profileId || holderCaregiver.profileId == null || holderCaregiver.profileId == 0)
            View.GONE else View.VISIBLE
    }

    private fun bindStudent(student: ViewHolderStudent, holderStudent: Student) {
        student.profileImageView.bind(holderStudent)
        student.nameTextView.text = holderStudent.firstName + " " + holderStudent.lastName
        student.editImageView.visibility = if (holderStudent.canAuthenticatedUserUpdate) View.VISIBLE else View.GONE
        // The row can stay tappable for managers even when the edit icon is hidden; comparing with
        // true treats a null manage flag as false.
        student.itemView.isClickable = holderStudent.canAuthenticatedUserUpdate || AppPreferences.roster.canAuthenticatedUserManage == true
    }

    private fun bindTeacher(teacher: ViewHolderTeacher, holderTeacher: Teacher) {
        teacher.nameTextView.text = getFullName(holderTeacher)
        teacher.profileImageView.bind(holderTeacher)
        // Hidden for the selected user and for a teacher id of 0.
        teacher.chatImageView.visibility = if (selectedId == holderTeacher.id || holderTeacher.id == 0) View.GONE else View.VISIBLE
    }

    /**
     * Checks only the upper bound; the footer slot at index items.size is the position that fails
     * it.
     */
    private fun isValidPosition(position: Int): Boolean {
        return position < items.size
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_orange_header, parent, false)
        return HeaderViewHolder(view).apply {
            headerTextView = view.findViewById<TextView>(R.id.header_textview)
        }
    }

    /**
     * Picks the title by item type; any other type leaves the header blank, and the footer
     * position binds nothing.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isValidPosition(position)) {
            var headerText = ""
            val item = items[position]

            if (item is Teacher) {
                headerText = headerTitles.get(0)
            } else if (item is Student || item is Caregiver) {
                headerText = headerTitles.get(2)
            }
            (holder as HeaderViewHolder).headerTextView.text = headerText
        }
    }

    /**
     * Consecutive rows with equal ids share one sticky header; for example, items [Teacher,
     * Teacher, Student, Caregiver] give ids 0, 0, 2, 2, so two headers appear.
     */
    override fun getHeaderId(position: Int): Long {
        return if (isValidPosition(position)) {
            val item = items[position]
            when (item) {
                is Teacher -> 0
                is Caregiver, is Student -> 2
                else -> -1
            }
        } else {
            -1
        }
    }



    /**
     * The footer is never added to an empty list, so an empty roster has zero rows; 10 items with
     * showFooter true give 11.
     */
    override fun getItemCount() = items.size + if (showFooter && items.isNotEmpty()) 1 else 0

    /**
     * Codes are 0 for a teacher, 1 for a caregiver, 2 for a student, 3 for the footer slot and -1
     * for any other RosterItem type; onCreateViewHolder branches on the same codes.
     */
    override fun getItemViewType(position: Int): Int {
        var viewTypeNumber = -1

        if (isValidPosition(position)) {
            val item = items[position]

            viewTypeNumber = when (item) {
                is Teacher -> 0
                is Caregiver -> 1
                is Student -> 2
                else -> -1
            }
        } else {
            viewTypeNumber = 3
        }

        return viewTypeNumber
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isValidPosition(position)) {
            val item = items[position]

            // Branches on the holder's view type, which getItemViewType derived from this item's
            // type, so each cast pairs the matching holder and item; footer and -1 holders fall
            // through unbound.
            when (holder.itemViewType) {
                0 -> bindTeacher(holder as ViewHolderTeacher, item as Teacher)
                1 -> bindCaregiver(holder as ViewHolderCaregiver, item as Caregiver)
                2 -> bindStudent(holder as ViewHolderStudent, item as Student)
            }
        }
        // Notify the listener when binding the item five positions before the end
        if (position + 5 == items.size) {
            // With 20 items this fires while binding position 15; a list shorter than five items
            // never triggers it, and it fires again whenever that row is rebound.
            groupListener.onRefresh()
        }
    }

    /**
     * Listeners are attached once per holder and read adapterPosition at tap time, so a recycled
     * holder reports the row it currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_roster_teacher, parent, false)
                return ViewHolderTeacher(view).apply {
                    itemView.setOnClickListener {
                        groupListener.onIndexSelected(adapterPosition)
                    }

                    // The item is looked up at tap time and cast to Teacher, which matches because
                    // this holder type is created only for Teacher rows.
                    chatImageView.setOnClickListener {
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            groupListener.onChatClicked(items[adapterPosition] as Teacher)
                        }
                    }
                }
            }

            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_roster_caregiver, parent, false)
                return ViewHolderCaregiver(view).apply {
                    itemView.setOnClickListener {
                        groupListener.onIndexSelected(adapterPosition)
                    }

                    chatImageView.setOnClickListener {
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            groupListener.onChatClicked(items[adapterPosition] as Caregiver)
                        }
                    }
                }
            }

            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_roster_student, parent, false)
                return ViewHolderStudent(view).apply {
                    itemView.setOnClickListener {
                        groupListener.onIndexSelected(adapterPosition)
                    }

                    // Passes the position rather than the Student, so the listener resolves the
                    // item itself.
                    editImageView.setOnClickListener {
                        groupListener.onStudentEditClicked(adapterPosition)
                    }
                }
            }

            // The footer gets no click handling and is never bound.
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_roster_footer, parent, false)
                return FooterViewHolder(view)
            }

            else -> {
                // Items of any other type, view type -1, reuse the caregiver layout with no
                // listeners and are left unbound.
                val view = LayoutInflater.from(context).inflate(R.layout.item_roster_caregiver, parent, false)
                return ViewHolderCaregiver(view)
            }
        }
    }
}
