/*
 * Binds CaregiverDetailActivity's detail screen: the toolbar, initials, name, contact, role and
 * type views with their dividers are stored on the activity. The resend-invitation view is the
 * only tap target and calls resendInvitation. Each detail row is stored as a text view plus its
 * divider.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomToolbar;

public final class CaregiverDetailActivity_ViewBinding implements Unbinder {
  public CaregiverDetailActivity_ViewBinding(CaregiverDetailActivity target) {
    // The decor view is the lookup root, so the content layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public CaregiverDetailActivity_ViewBinding(final CaregiverDetailActivity target, View source) {
    View view;
    target.toolbar = source.findViewById(R.id.customToolbar);
    target.initialsTextView = source.findViewById(R.id.caregiverdetail_textview_initials);
    target.nameTextView = source.findViewById(R.id.caregiverdetail_textview_name);
    target.emailTextView = source.findViewById(R.id.caregiverdetail_textview_email);
    target.emailDivider = source.findViewById(R.id.caregiverdetail_divider_email);
    target.phoneTextView = source.findViewById(R.id.caregiverdetail_textview_phone);
    target.phoneDivider = source.findViewById(R.id.caregiverdetail_divider_phone);
    target.roleTextView = source.findViewById(R.id.caregiverdetail_textview_role);
    target.roleDivider = source.findViewById(R.id.caregiverdetail_divider_role);
    // findViewById infers its type from the field, so a layout view of another class fails here
    // with ClassCastException.
    target.caregiverTypeTextView = source.findViewById(R.id.caregiverdetail_textview_caregivertype);
    target.caregiverTypeDivider = source.findViewById(R.id.caregiverdetail_divider_caregivertype);
    view = source.findViewById(R.id.caregiverdetail_view_resendinvitation);
    target.sendInvitationTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendInvitation();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
