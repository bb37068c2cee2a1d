/*
 * Puts the RecyclerView with id recyclerView from the sheet's inflated view into
 * FamilySelectionBottomSheet; the lookup searches only that view's subtree.
 */
package com.fenvenix.moment2.modules.intro;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class FamilySelectionBottomSheet_ViewBinding implements Unbinder {
  public FamilySelectionBottomSheet_ViewBinding(FamilySelectionBottomSheet sheet, View view) {
    sheet.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
  }

  @Override
  public void unbind() {
  }
}
