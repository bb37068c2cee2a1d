/*
 * Wires an RSVP view's accept, decline and maybe buttons to the target's accept, decline and maybe
 * methods, and nulls the three button fields on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public final class RsvpView_ViewBinding implements Unbinder {
  private RsvpView target;

  public RsvpView_ViewBinding(RsvpView target) {
    this(target, target);
  }

  public RsvpView_ViewBinding(final RsvpView target, View source) {
    this.target = target;
    View acceptButton = source.findViewById(R.id.rsvp_button_accept);
    // Each button must exist and be a Button: another view type fails at the cast, and a missing
    // id fails at setOnClickListener.
    target.acceptButton = (Button) acceptButton;
    acceptButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.accept();
      }
    });
    View declineButton = source.findViewById(R.id.rsvp_button_decline);
    target.declineButton = (Button) declineButton;
    // The debouncing listener drops a tap that comes right after another, so decline runs once for
    // a quick double tap.
    declineButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.decline();
      }
    });
    View maybeButton = source.findViewById(R.id.rsvp_button_maybe);
    target.maybeButton = (Button) maybeButton;
    maybeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.maybe();
      }
    });
  }

  @Override
  public void unbind() {
    RsvpView target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.acceptButton = null;
    target.declineButton = null;
    target.maybeButton = null;
  }
}
