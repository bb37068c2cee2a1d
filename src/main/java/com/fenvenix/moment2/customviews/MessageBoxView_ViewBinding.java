/*
 * Wires a message box view by filling its photo, loading, send, comment and placeholder fields.
 * Taps call sendMessage from the send icon, show from the placeholder and onPhotoSelected from the
 * images area. A watcher on the comment field calls setSendCommentView on each change, and unbind
 * removes that same watcher before dropping the view references.
 */
package com.fenvenix.moment2.customviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public final class MessageBoxView_ViewBinding implements Unbinder {
  private MessageBoxView target;

  private TextWatcher commentWatcher;

  public MessageBoxView_ViewBinding(MessageBoxView target) {
    this(target, target);
  }

  public MessageBoxView_ViewBinding(final MessageBoxView target, View source) {
    this.target = target;
    target.addPhotoImageView = source.findViewById(R.id.messagebox_imageview_add);
    target.loadingImageView = source.findViewById(R.id.messagebox_imageview_loading);
    target.showPhotoImageView = source.findViewById(R.id.messagebox_imageview_photo);
    target.deletePhotoImageView = source.findViewById(R.id.messagebox_imageview_cancel);
    View sendCommentView = source.findViewById(R.id.messagebox_imageview_create_comment);
    target.sendCommentView = sendCommentView;
    // The debouncing listener drops a click that lands immediately after another, so a quick
    // double tap calls sendMessage once.
    sendCommentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.sendMessage();
      }
    });
    View commentEditText = source.findViewById(R.id.messagebox_edittext_comment);
    // The layout view with this id must be a CreateCommentEditText, or this cast fails.
    target.commentEditText = (CreateCommentEditText) commentEditText;
    commentWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including text set or cleared from code.
        target.setSendCommentView();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) commentEditText).addTextChangedListener(commentWatcher);
    View commentPlaceholderTextView = source.findViewById(R.id.messagebox_textview_placeholder);
    target.commentPlaceholderTextView = (TextView) commentPlaceholderTextView;
    commentPlaceholderTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.show();
      }
    });
    // The images area gets a click handler but no field, so unbind has nothing of it to clear.
    source.findViewById(R.id.messagebox_layout_images)
        .setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onPhotoSelected();
          }
        });
  }

  @Override
  public void unbind() {
    MessageBoxView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    ((TextView) target.commentEditText).removeTextChangedListener(commentWatcher);
    // The watcher is removed before commentEditText is nulled below, because removal needs that
    // reference.
    commentWatcher = null;
    target.addPhotoImageView = null;
    target.loadingImageView = null;
    target.showPhotoImageView = null;
    target.deletePhotoImageView = null;
    target.sendCommentView = null;
    target.commentEditText = null;
    target.commentPlaceholderTextView = null;
  }
}
