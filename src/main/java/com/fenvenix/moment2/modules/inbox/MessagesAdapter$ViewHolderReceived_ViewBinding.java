/*
 * Looks up the six views of a received-message row inside the row's root view and stores them in
 * the ViewHolderReceived fields that MessagesAdapter fills for each message. It runs once per
 * holder, when ButterKnife.bind is called from the holder's constructor, so rebinding a recycled
 * row never repeats these lookups.
 */
package com.fenvenix.moment2.modules.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.ProfileImageView;

public class MessagesAdapter$ViewHolderReceived_ViewBinding implements Unbinder {
  public MessagesAdapter$ViewHolderReceived_ViewBinding(final MessagesAdapter.ViewHolderReceived viewHolderReceived_, View source) {
    viewHolderReceived_.image = (ImageView) source.findViewById(R.id.message_imageview_image);
    viewHolderReceived_.profilePicture = (ProfileImageView) source.findViewById(R.id.message_imageview_profile);
    viewHolderReceived_.profileName = (TextView) source.findViewById(R.id.message_textview_name);
    viewHolderReceived_.message = (TextView) source.findViewById(R.id.message_textview_message);
    viewHolderReceived_.dateTextView = (TextView) source.findViewById(R.id.message_textview_date);
    viewHolderReceived_.messageLayout = (LinearLayout) source.findViewById(R.id.message_layout_message);
  }

  @Override
  public void unbind() {
  }
}
