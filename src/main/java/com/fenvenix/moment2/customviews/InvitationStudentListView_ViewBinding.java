/*
 * Wires an invitation student list view to its layout by filling its view fields. Taps on the
 * family row call familyListSelected, and every edit in the last-name or first-name field calls
 * the one shared onTextChanged handler. The two watchers are kept as fields so that unbind can
 * remove the very same instances before it drops the view references.
 */
package com.fenvenix.moment2.customviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public final class InvitationStudentListView_ViewBinding implements Unbinder {
  private InvitationStudentListView target;

  private TextWatcher lastNameWatcher;
  private TextWatcher firstNameWatcher;

  public InvitationStudentListView_ViewBinding(InvitationStudentListView target) {
    this(target, target);
  }

  public InvitationStudentListView_ViewBinding(final InvitationStudentListView target, View source) {
    this.target = target;
    target.addStudentView = source.findViewById(R.id.invitation_layout_addstudent);
    target.studentsContainer = source.findViewById(R.id.container);
    // The family row must exist, because a listener is attached to it directly and a missing view
    // fails here.
    View familyRow = source.findViewById(R.id.invitation_row_family);
    target.familyRow = familyRow;
    familyRow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.familyListSelected();
      }
    });
    target.familyNameTextView = source.findViewById(R.id.invitation_textview_familyname);
    View lastNameEditText = source.findViewById(R.id.invitation_edittext_lastname);
    // This cast requires the view with this id to be an EditText in the layout.
    target.lastNameEditText = (EditText) lastNameEditText;
    lastNameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change to the last name, including text set from code, and passes none of
        // the change details on.
        target.onTextChanged();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) lastNameEditText).addTextChangedListener(lastNameWatcher);
    View firstNameEditText = source.findViewById(R.id.invitation_edittext_name);
    target.firstNameEditText = (EditText) firstNameEditText;
    firstNameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Calls the same handler as the last-name field, so the target cannot tell which field
        // changed.
        target.onTextChanged();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) firstNameEditText).addTextChangedListener(firstNameWatcher);
  }

  @Override
  public void unbind() {
    InvitationStudentListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw.
    this.target = null;
    ((TextView) target.lastNameEditText).removeTextChangedListener(lastNameWatcher);
    // The watchers are removed before the edit text fields are nulled further down, because
    // removal needs those references.
    lastNameWatcher = null;
    ((TextView) target.firstNameEditText).removeTextChangedListener(firstNameWatcher);
    firstNameWatcher = null;
    target.addStudentView = null;
    target.studentsContainer = null;
    target.familyRow = null;
    target.familyNameTextView = null;
    target.lastNameEditText = null;
    target.firstNameEditText = null;
  }
}
