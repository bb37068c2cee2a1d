/*
 * Fills a selected-classes view's fields, routes taps on its cancel icon to removeSelectedClasses,
 * and nulls all four fields on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public final class SelectedClassesView_ViewBinding implements Unbinder {
  private SelectedClassesView target;

  public SelectedClassesView_ViewBinding(SelectedClassesView target) {
    this(target, target);
  }

  public SelectedClassesView_ViewBinding(final SelectedClassesView target, View source) {
    this.target = target;
    target.selectedClassesView = source.findViewById(R.id.selectedclasses_layout_classselected);
    View cancelImageView = source.findViewById(R.id.selectedclasses_imageview_cancel);
    // The cancel icon must exist, since its listener is attached directly.
    target.cancelImageView = cancelImageView;
    cancelImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Debounced, so a quick double tap calls removeSelectedClasses only once.
        target.removeSelectedClasses();
      }
    });
    target.selectedClassCountTextView = source.findViewById(R.id.selectedclasses_textview_selectedclasscount);
    // A missing id for the count or filter view just leaves that field null.
    target.filterByClassView = source.findViewById(R.id.selectedclasses_textview_filterbyclass);
  }

  @Override
  public void unbind() {
    SelectedClassesView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.selectedClassesView = null;
    target.cancelImageView = null;
    target.selectedClassCountTextView = null;
    target.filterByClassView = null;
  }
}
