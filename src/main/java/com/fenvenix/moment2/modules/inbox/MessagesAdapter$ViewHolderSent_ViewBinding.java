/*
 * Resolves the four views of a sent-message row into ViewHolderSent once, when the holder is
 * created. Only the image id differs from the received row. The message, date and bubble layout
 * share their ids, and there is no name or avatar view to bind.
 */
package com.fenvenix.moment2.modules.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public class MessagesAdapter$ViewHolderSent_ViewBinding implements Unbinder {
  public MessagesAdapter$ViewHolderSent_ViewBinding(final MessagesAdapter.ViewHolderSent viewHolderSent_, View source) {
    viewHolderSent_.image = (ImageView) source.findViewById(R.id.sentmessage_imageview_image);
    viewHolderSent_.message = (TextView) source.findViewById(R.id.message_textview_message);
    viewHolderSent_.dateTextView = (TextView) source.findViewById(R.id.message_textview_date);
    viewHolderSent_.messageLayout = (LinearLayout) source.findViewById(R.id.message_layout_message);
  }

  @Override
  public void unbind() {
  }
}
