/*
 * Stores the invitations RecyclerView and the CustomToolbar of a ClassInvitationsActivity. The
 * views are looked up from the window decor view by default, or from a given root view.
 */
package com.fenvenix.moment2.modules.intro;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomToolbar;

public final class ClassInvitationsActivity_ViewBinding implements Unbinder {
  public ClassInvitationsActivity_ViewBinding(ClassInvitationsActivity target) {
    // Requires the content view to be set first; otherwise both fields end up null.
    this(target, target.getWindow().getDecorView());
  }

  public ClassInvitationsActivity_ViewBinding(ClassInvitationsActivity target, View source) {
    target.recyclerView = (RecyclerView) source.findViewById(R.id.invitations_recyclerview);
    target.toolbar = (CustomToolbar) source.findViewById(R.id.customToolbar);
  }

  @Override
  public void unbind() {
  }
}
