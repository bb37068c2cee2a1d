/*
 * Binds the roster selection screen. A recycler view and a class-count label are stored on the
 * activity, and the select-all label and done button are stored and given click handlers that call
 * selectAll and done. The select-all and clear-all strings are loaded so the activity can swap the
 * label's text between them.
 */
package com.fenvenix.moment2.modules.createpost;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomButton;

public final class CreatePostRosterSelectionActivity_ViewBinding implements Unbinder {
  public CreatePostRosterSelectionActivity_ViewBinding(CreatePostRosterSelectionActivity target) {
    // Looks views up under the window's decor view, so the activity must have set its content view
    // first, or the listener calls below hit null.
    this(target, target.getWindow().getDecorView());
  }

  public CreatePostRosterSelectionActivity_ViewBinding(final CreatePostRosterSelectionActivity target,
      View source) {
    View view;
    target.recyclerView = (RecyclerView) source.findViewById(R.id.rosterselection_recyclerview);
    target.classCountTextView = (TextView) source.findViewById(R.id.rosterfilter_textview_classcount);
    view = source.findViewById(R.id.rosterfilter_textview_selectall);
    target.selectAllTextView = (TextView) view;
    // Clicks are debounced, so a rapid double tap on the label triggers selectAll only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectAll();
      }
    });
    view = source.findViewById(R.id.rosterfilter_done);
    target.doneView = (CustomButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.done();
      }
    });

    Context context = source.getContext();
    Resources resources = context.getResources();
    target.selectAll = resources.getString(R.string.select_all);
    target.deselectAll = resources.getString(R.string.clear_all);
  }

  @Override
  public void unbind() {
  }
}
