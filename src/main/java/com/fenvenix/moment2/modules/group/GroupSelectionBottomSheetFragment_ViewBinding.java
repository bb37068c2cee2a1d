/*
 * Wires a GroupSelectionBottomSheetFragment to its inflated view. The constructor stores the
 * LinearLayout with id root and resolves two colour resources into the fragment's colour fields.
 */
package com.fenvenix.moment2.modules.group;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class GroupSelectionBottomSheetFragment_ViewBinding implements Unbinder {
  public GroupSelectionBottomSheetFragment_ViewBinding(GroupSelectionBottomSheetFragment fragment, View view) {
    fragment.rootView = (LinearLayout) view.findViewById(R.id.root);
    Context context = view.getContext();
    // ContextCompat.getColor returns a packed ARGB int and also works on API levels that lack
    // Context.getColor.
    fragment.selectedColor = androidx.core.content.ContextCompat.getColor(context, R.color.light_blue);
    fragment.unSelectedColor = androidx.core.content.ContextCompat.getColor(context, R.color.dusty_orange);
  }

  @Override
  public void unbind() {
  }
}
