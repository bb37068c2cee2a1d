/*
 * Shows a list of users as selectable recipient rows. A new list is merged in through insert, move
 * and remove notifications rather than a full refresh. Selection is a separate list of users, and
 * a row shows a ticked box when a selected user has the same key from getRecipientId. Row taps
 * only report the adapter position to the listener, which is expected to call the select or
 * deselect methods; those methods then refresh the touched row.
 */
package com.fenvenix.moment2.modules.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvenix.moment2.OnIndexSelectedListener
import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.datatypes.Teacher

class RecipientAdapter(
  dataset: MutableList<MomentUser>,
  private val listener: RecipientListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Users picked by the caller; add and remove here use the users' equality, while the row
   * checkboxes match by getRecipientId.
   */
  private var selectedRecipients: MutableList<MomentUser> = mutableListOf()
  /**
   * The same list object that was passed in as dataset, so the updates below also change the
   * caller's list.
   */
  private val recipients: MutableList<MomentUser> = dataset

  // ---------- Public ----------

  fun getSelectedRecipients() = this.selectedRecipients

  /**
   * Order matters: removing first leaves only users that are in models, adding then puts each
   * missing one at its target index, and the last pass moves the rest into the order of models.
   * Example: rows [A, B, C] and models [C, A, D] give: remove B → [A, C], add D at 2 → [A, C, D],
   * move A from 0 to 1 → [C, A, D].
   */
  fun updateRecipients(models: List<MomentUser>) {
    removeAbsentRecipients(models)
    addMissingRecipients(models)
    reorderRecipients(models)
  }

  fun selectRecipient(familyMember: MomentUser, adapterPosition: Int) {
    this.selectedRecipients.add(familyMember)
    notifyItemChanged(adapterPosition)
  }

  /**
   * Removes by equality, then refreshes only the first row whose key matches. The return leaves
   * the whole function, because forEachIndexed is inline.
   */
  fun deselectRecipient(familyMember: MomentUser) {
    this.selectedRecipients.remove(familyMember)
    this.recipients.forEachIndexed { index, recipient ->
      if (this.getRecipientId(recipient) == this.getRecipientId(familyMember)) {
        this.notifyItemChanged(index)
        return
      }
    }
  }

  fun deselectRecipientAt(familyMember: MomentUser, adapterPosition: Int) {
    this.selectedRecipients.remove(familyMember)
    this.notifyItemChanged(adapterPosition)
  }

  /**
   * Unlike the checkbox drawing, this tests membership by equality, not by key.
   */
  fun isSelected(familyMember: MomentUser): Boolean {
    return if (this.selectedRecipients.size == 0) {
      false
    } else {
      this.selectedRecipients.contains(familyMember)
    }
  }

  /**
   * Caregivers are keyed by profileId and fall back to id when it is null; other users use id. A
   * Caregiver with profileId 7 and id 3 gives 7; with profileId null it gives 3.
   */
  private fun getRecipientId(recipient: MomentUser): Int? {
    val recipientId = if (recipient is Caregiver) recipient.profileId else recipient.id
    return recipientId ?: recipient.id
  }

  /**
   * Two users whose keys are both null also count as a match.
   */
  private fun isSelectedById(recipient: MomentUser): Boolean {
    this.selectedRecipients.forEach {
      if (this.getRecipientId(it) == getRecipientId(recipient)) {
        return true
      }
    }
    return false
  }

  override fun getItemCount() = this.recipients.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val recipient = this.recipients[position]
    this.bindRecipient(holder as ViewHolder, recipient)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recipient, parent, false)
    val holder = ViewHolder(view)

    holder.itemView.setOnClickListener {
      // Taps on a row that no longer has a position, such as one just removed, send no callback.
      if (holder.adapterPosition != RecyclerView.NO_POSITION) {
        listener.onIndexSelected(holder.adapterPosition)
      }
    }
    return holder
  }

  // ---------- Check State ----------

  private fun addMissingRecipients(models: List<MomentUser>) {
    // The index ascends, so the models before each index are already present and every insert
    // lands at its final slot.
    for (index in 0 until models.size) {
      val model = models[index]
      if (!this.recipients.contains(model)) {
        this.addRecipient(index, model)
      }
    }
  }

  private fun reorderRecipients(models: List<MomentUser>) {
    // Walks from the end so the tail settles first; later moves only take items from before the
    // target index, which leaves the settled tail alone.
    for (index in models.size - 1 downTo 0) {
      val model = models[index]
      val fromPosition = this.recipients.indexOf(model)
      if (fromPosition >= 0 && fromPosition != index) {
        this.moveRecipient(fromPosition, index)
      }
    }
  }

  private fun removeAbsentRecipients(models: List<MomentUser>) {
    // Walks backwards so that removing a row doesn't shift the indexes still to be visited.
    for (index in this.recipients.size - 1 downTo 0) {
      val recipient = this.recipients[index]
      if (!models.contains(recipient)) {
        this.removeRecipient(index)
      }
    }
  }

  // ---------- Update Recycler View ----------

  private fun addRecipient(position: Int, recipient: MomentUser) {
    // Each change to recipients is followed by the matching notify call, so RecyclerView stays in
    // step with the list.
    this.recipients.add(position, recipient)
    this.notifyItemInserted(position)
  }

  private fun moveRecipient(fromPosition: Int, toPosition: Int) {
    val recipient = this.recipients.removeAt(fromPosition)
    this.recipients.add(toPosition, recipient)
    this.notifyItemMoved(fromPosition, toPosition)
  }

  private fun removeRecipient(position: Int): MomentUser {
    val recipient = this.recipients.removeAt(position)
    this.notifyItemRemoved(position)
    return recipient
  }

  // ---------- View ----------

  private fun bindRecipient(viewHolder: ViewHolder, model: MomentUser) {
    viewHolder.profileImageView.bind(model)

    val name = model.firstName
    // Only Caregiver and Teacher carry roster and member names; other users get empty lists.
    // joinToString joins with ", ", so ["Ana", "Ben"] gives "Ana, Ben".
    val rosters = if (model is Caregiver) model.commonRosterNames else if (model is Teacher) model.commonRosterNames else listOf()
    val description = rosters?.joinToString()

    val students = if (model is Caregiver) model.knownMemberNames else if (model is Teacher) model.knownMemberNames else listOf()
    val studentNames = students?.joinToString()

    viewHolder.nameTextView.text = name
    // Member names follow the first name after a dash, as in " - Ana, Ben". Null or empty names
    // clear the text, so a recycled row shows nothing stale.
    if (studentNames != null && studentNames.isNotEmpty()) {
      viewHolder.studentsTextView.text = " - $studentNames"
    } else {
      viewHolder.studentsTextView.text = ""
    }

    if (description != null) {
      viewHolder.descriptionTextView.text = description
    } else {
      viewHolder.descriptionTextView.text = ""
    }

    // Both branches set an image, because recycled holders keep the previous row's checkbox.
    if (this.selectedRecipients.size == 0 || !this.isSelectedById(model)) {
      viewHolder.checkImageView.setImageResource(R.drawable.ic_square_checkbox_unselected)
    } else if (this.isSelectedById(model)) {
      viewHolder.checkImageView.setImageResource(R.drawable.ic_square_checkbox_selected)
    }
  }

  // ---------- ViewHolder ----------

  class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.recipientAvatarImageView)
    lateinit var profileImageView: ProfileImageView
    @BindView(R.id.recipientNameTextView)
    lateinit var nameTextView: TextView
    @BindView(R.id.recipientStudentsTextView)
    lateinit var studentsTextView: TextView
    @BindView(R.id.recipientDescriptionTextView)
    lateinit var descriptionTextView: TextView
    @BindView(R.id.recipientCheckImageView)
    lateinit var checkImageView: AppCompatImageView

    // No ViewBinding class exists for this holder, so the views are looked up here.
    init {
      profileImageView = itemView.findViewById(R.id.recipientAvatarImageView)
      nameTextView = itemView.findViewById(R.id.recipientNameTextView)
      studentsTextView = itemView.findViewById(R.id.recipientStudentsTextView)
      descriptionTextView = itemView.findViewById(R.id.recipientDescriptionTextView)
      checkImageView = itemView.findViewById(R.id.recipientCheckImageView)
    }
  }

  interface RecipientListener : OnIndexSelectedListener
}
