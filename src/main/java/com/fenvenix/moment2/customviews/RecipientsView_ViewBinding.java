package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class RecipientsView_ViewBinding implements Unbinder {
  public RecipientsView_ViewBinding(RecipientsView target) {
    this(target, target);
  }

  public RecipientsView_ViewBinding(RecipientsView target, View source) {
    // Both fields stay null if the layout lacks these ids.
    target.flexboxLayout = source.findViewById(R.id.recipientsview_flexboxlayout);
    target.recipientEditText = source.findViewById(R.id.recipientsview_edittext);
  }
}
