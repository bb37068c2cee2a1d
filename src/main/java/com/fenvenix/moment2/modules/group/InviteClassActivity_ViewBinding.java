/*
 * Connects an InviteClassActivity to its views. Every text change in the message EditText calls
 * onMessageChanged, and the send Button calls send through a debouncing click listener. Each view
 * is looked up once by id, so both must exist in the source tree when the constructor runs.
 */
package com.fenvenix.moment2.modules.group;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public final class InviteClassActivity_ViewBinding implements Unbinder {
  /**
   * Held for the life of this binding; this same instance is the one registered on the message
   * field.
   */
  private TextWatcher textWatcher;

  public InviteClassActivity_ViewBinding(InviteClassActivity target) {
    // Binds against the window's decor view, so setContentView must already have been called;
    // otherwise the lookup yields null and registering the watcher throws.
    this(target, target.getWindow().getDecorView());
  }

  public InviteClassActivity_ViewBinding(final InviteClassActivity target, View source) {
    View view;
    view = source.findViewById(R.id.inviteclass_edittext_message);
    target.messageEditText = (EditText) view;
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onMessageChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = source.findViewById(R.id.inviteclass_button_send);
    target.sendButton = (Button) view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap calls send only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.send();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
