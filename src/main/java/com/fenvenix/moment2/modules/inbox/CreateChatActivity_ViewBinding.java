/*
 * Fills four view fields of a CreateChatActivity by id: the selected-classes strip, the select-all
 * row, the contact-count label and the contact list. No listeners are attached here.
 */
package com.fenvenix.moment2.modules.inbox;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.SelectedClassesView;

public final class CreateChatActivity_ViewBinding implements Unbinder {
  public CreateChatActivity_ViewBinding(CreateChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateChatActivity_ViewBinding(CreateChatActivity target, View source) {
    target.selectedClassesView = (SelectedClassesView) source.findViewById(R.id.createchat_selectedclasses);
    // selectedAllLayout is kept as a plain View, so only View methods are available on it without
    // a cast.
    target.selectedAllLayout = source.findViewById(R.id.createchat_layout_selectall);
    target.contactCountTextView = (TextView) source.findViewById(R.id.createchat_textview_contactcount);
    target.recyclerView = (RecyclerView) source.findViewById(R.id.create_chat_recyclerview);
  }

  @Override
  public void unbind() {
  }
}
