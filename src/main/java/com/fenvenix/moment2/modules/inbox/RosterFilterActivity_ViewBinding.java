/*
 * Binds a RosterFilterActivity's toolbar, class list, class-count label and select-all label, and
 * makes a tap on the select-all label call selectAll. The label is stored in selectAllTextView and
 * also serves as the click source, so the activity can change its text while the click keeps
 * working.
 */
package com.fenvenix.moment2.modules.inbox;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomToolbar;

public final class RosterFilterActivity_ViewBinding implements Unbinder {
  public RosterFilterActivity_ViewBinding(RosterFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RosterFilterActivity_ViewBinding(final RosterFilterActivity target, View source) {
    View view;
    target.toolbar = (CustomToolbar) source.findViewById(R.id.customToolbar);
    target.recyclerView = (RecyclerView) source.findViewById(R.id.rosterfilter_recyclerview);
    target.classCountTextView = (TextView) source.findViewById(R.id.rosterfilter_textview_classcount);
    view = source.findViewById(R.id.rosterfilter_textview_selectall);
    target.selectAllTextView = (TextView) view;
    // Debounced, so repeated taps within one frame call selectAll only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
