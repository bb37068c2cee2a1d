/*
 * Fills a recipients view's flexbox container and recipient input fields from its children, and
 * nulls both on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class RecipientsView_ViewBinding implements Unbinder {
  private RecipientsView target;

  public RecipientsView_ViewBinding(RecipientsView target) {
    this(target, target);
  }

  /**
   * Ids that are not found leave these fields null here, with no error raised.
   */
  public RecipientsView_ViewBinding(RecipientsView target, View source) {
    this.target = target;
    target.flexboxLayout = source.findViewById(R.id.recipientsview_flexboxlayout);
    target.recipientEditText = source.findViewById(R.id.recipientsview_edittext);
  }

  @Override
  public void unbind() {
    RecipientsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.flexboxLayout = null;
    target.recipientEditText = null;
  }
}
