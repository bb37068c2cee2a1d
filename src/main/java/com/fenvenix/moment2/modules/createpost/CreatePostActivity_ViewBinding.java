/*
 * Wires the post-creation screen's views and resources into its activity. It finds the
 * important-post checkbox, its layout and a help icon under one root view, stores them in the
 * activity's fields, and routes checkbox changes to checkChanged and icon clicks to
 * importantPostQuestion. A gray color and a prompt string are read once, at bind time.
 */
package com.fenvenix.moment2.modules.createpost;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public final class CreatePostActivity_ViewBinding implements Unbinder {
  public CreatePostActivity_ViewBinding(CreatePostActivity target) {
    // Uses the window's decor view as the lookup root, so this must run after the activity has set
    // its content view; otherwise the lookups return null and the listener calls below throw
    // NullPointerException.
    this(target, target.getWindow().getDecorView());
  }

  public CreatePostActivity_ViewBinding(final CreatePostActivity target, View source) {
    View view;
    view = source.findViewById(R.id.createpost_checkbox_importantpost);
    target.importantPostCheckBox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkChanged();
      }
    });
    target.importantPostLayout = source.findViewById(R.id.createpost_layout_importantpost);
    view = source.findViewById(R.id.createpost_imageview_importantpostquestion);
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled, so a fast double tap calls importantPostQuestion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.importantPostQuestion();
      }
    });

    Context context = source.getContext();
    Resources resources = context.getResources();
    ContextCompat.getColor(context, R.color.algae_green);
    ContextCompat.getColor(context, R.color.white_two);
    target.gray = ContextCompat.getColor(context, R.color.textColorGray);
    target.pleaseSelectClass = resources.getString(R.string.please_select_class);
  }

  @Override
  public void unbind() {
  }
}
