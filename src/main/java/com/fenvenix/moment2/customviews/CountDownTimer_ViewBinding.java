/*
 * Fills a countdown timer view's text, clock image, clock layout and divider fields from its
 * children, and nulls them again on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class CountDownTimer_ViewBinding implements Unbinder {
  private CountDownTimer target;

  /**
   * Binds against the timer's own children, since the timer is itself the View that is searched.
   */
  public CountDownTimer_ViewBinding(CountDownTimer target) {
    this(target, target);
  }

  public CountDownTimer_ViewBinding(CountDownTimer target, View source) {
    this.target = target;
    target.countDownTextView = source.findViewById(R.id.countdowntimer_textview);
    target.clockImageView = source.findViewById(R.id.countdowntimer_imageview);
    target.clockLayout = source.findViewById(R.id.countdowntimer_layout_clock);
    target.divider = source.findViewById(R.id.countdowntimer_divider);
  }

  @Override
  public void unbind() {
    CountDownTimer target = this.target;
    // Because target is nulled before the fields, a second unbind throws rather than running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.countDownTextView = null;
    target.clockImageView = null;
    target.clockLayout = null;
    target.divider = null;
  }
}
