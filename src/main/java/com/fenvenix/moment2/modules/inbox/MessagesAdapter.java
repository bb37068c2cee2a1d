/*
 * Shows a chat thread in a RecyclerView with two kinds of row: messages from other users and
 * messages from the current user. getItemViewType picks 0 or 1 by comparing the sender's id with
 * the logged-in user's. onCreateViewHolder inflates the matching layout and wires an image click,
 * and onBindViewHolder routes each Message to bindReceivedMessage or bindSentMessage. Both bind
 * paths size the bubble, load or hide an image, and set the body and date; received rows also get
 * an avatar and a name. Image taps reach the OnItemClickListener with the row's current adapter
 * position.
 */
package com.fenvenix.moment2.modules.inbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.ProfileImageView;
import com.fenvenix.moment2.datatypes.Message;
import com.fenvenix.moment2.utils.AppPreferencesKt;
import com.fenvenix.moment2.utils.ColorThemes;
import com.fenvenix.moment2.utils.DateUtilsKt;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.joda.time.LocalDateTime;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The caller's list, used directly and read on every count, type and bind call, so the caller
   * must notify the adapter after changing it.
   */
  private final List<Message> messages;
  private final Context context;
  /**
   * May be null; isClickable checks it before any image click is forwarded.
   */
  private final OnItemClickListener listener;

  public interface OnItemClickListener {
    void onItemClick(int position);
  }

  public MessagesAdapter(Context context, List<Message> messages, OnItemClickListener listener) {
    this.messages = messages;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is a message from someone else and 1 is the current user's own. Example: if getMe()
    // has id 7 and the sender's id is 7, the row is type 1 and uses the sent layout.
    if (AppPreferencesKt.getMe().getId() != messages.get(position).getSender().getId()) {
      return 0;
    } else {
      return 1;
    }
  }

  //region Bind methods

  private void bindReceivedMessage(ViewHolderReceived holder, Message message) {
    /*
        Image message handling
     */
    if (message.getImage() != null && !TextUtils.isEmpty(message.getImage().getUrl())) {
      Picasso.get().load(message.getLargeImage()).into(holder.image);
      // Make the layout wide for images
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Layout params are set in both branches because holders are recycled. Without the reset in
      // the else branch, a text message bound into a row that last held an image would keep the
      // MATCH_PARENT width.
      holder.messageLayout.setLayoutParams(params);
      holder.image.setVisibility(View.VISIBLE);
    } else {
      // Reset the layout to wrap contents for text messages
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      holder.messageLayout.setLayoutParams(params);
      holder.image.setVisibility(View.GONE);
    }

    /*
        Text message handling
     */
    setTextOrHide(holder.message, message.getBody());

    // Profile Picture
    holder.profilePicture.bindUrl(message.getSender().getSmallAvatar(), message.getSender().getFullName(),
        ColorThemes.getDefaultTheme());

    LocalDateTime date = message.getCreateTime();
    holder.dateTextView.setText(DateUtilsKt.formatSmartDate(date));

    // Name
    holder.profileName.setText(message.getSender().getFullName());
  }

  private void bindSentMessage(ViewHolderSent holder, Message message) {
    /*
        Image message handling
     */
    if (message.getImage() != null && !TextUtils.isEmpty(message.getImage().getUrl())) {
      Picasso.get().load(message.getLargeImage()).into(holder.image);
      // Make the layout wide for images
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);

      holder.messageLayout.setLayoutParams(params);
      holder.image.setVisibility(View.VISIBLE);
    } else {
      // Reset the layout to wrap contents for text messages
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      holder.messageLayout.setLayoutParams(params);
      holder.image.setVisibility(View.GONE);
    }

    /*
        Text message handling
     */
    setTextOrHide(holder.message, message.getBody());

    LocalDateTime date = message.getCreateTime();
    holder.dateTextView.setText(DateUtilsKt.formatSmartDate(date));
  }

  /**
   * TextUtils.isEmpty treats null and "" alike, so an image-only message hides its body view
   * instead of showing a blank line. Visibility is set on every call because a recycled view may
   * have been hidden by an earlier bind.
   */
  private void setTextOrHide(TextView textView, String text) {
    if (!TextUtils.isEmpty(text)) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(text);
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  //endregion

  //region RecyclerView callbacks

  @Override public int getItemCount() {
    return messages.size();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.item_message_received
        : R.layout.item_message_sent, parent, false);

    if (viewType == 0) {
      ViewHolderReceived received = new ViewHolderReceived(v);
      // The listener is attached once per holder, not once per bind. Because it captures the
      // holder, the position is read at click time rather than fixed when the row was created.
      received.image.setOnClickListener(v1 -> onReceivedImageClick(received, v1));
      return received;
    } else if (viewType == 1) {
      ViewHolderSent sent = new ViewHolderSent(v);
      sent.image.setOnClickListener(v12 -> onSentImageClick(sent, v12));
      return sent;
    }

    // Reached only for a view type other than 0 or 1, and getItemViewType returns neither.
    return null;
  }


  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Message message = messages.get(position);
    if (holder.getItemViewType() == 0) {
      bindReceivedMessage((ViewHolderReceived) holder, message);
    } else if (holder.getItemViewType() == 1) {
      bindSentMessage((ViewHolderSent) holder, message);
    }
  }

  private void onReceivedImageClick(ViewHolderReceived holder, View v) {
    if (isClickable(holder)) {
      listener.onItemClick(holder.getAdapterPosition());
    }
  }

  private void onSentImageClick(ViewHolderSent holder, View v) {
    if (isClickable(holder)) {
      listener.onItemClick(holder.getAdapterPosition());
    }
  }

  private boolean isClickable(RecyclerView.ViewHolder holder) {
    // NO_POSITION means the row is being removed, or the data changed before layout ran. In that
    // case the listener would otherwise receive -1.
    return holder.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null;
  }

  //endregion

  //region ViewHolders

  static class ViewHolderReceived extends RecyclerView.ViewHolder {
    @BindView(R.id.message_textview_name) TextView profileName;
    @BindView(R.id.message_imageview_profile) ProfileImageView profilePicture;
    @BindView(R.id.message_imageview_image) ImageView image;
    @BindView(R.id.message_textview_message) TextView message;
    @BindView(R.id.message_textview_date) TextView dateTextView;
    @BindView(R.id.message_layout_message) LinearLayout messageLayout;

    /**
     * Private but reachable from the enclosing adapter. ButterKnife.bind fills the annotated
     * fields from itemView before the adapter uses them.
     */
    private ViewHolderReceived(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  static class ViewHolderSent extends RecyclerView.ViewHolder {
    @BindView(R.id.sentmessage_imageview_image) ImageView image;
    @BindView(R.id.message_textview_message) TextView message;
    @BindView(R.id.message_textview_date) TextView dateTextView;
    @BindView(R.id.message_layout_message) LinearLayout messageLayout;

    private ViewHolderSent(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  //endregion
}
