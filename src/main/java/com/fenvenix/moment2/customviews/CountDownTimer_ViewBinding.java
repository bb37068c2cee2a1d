package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class CountDownTimer_ViewBinding implements Unbinder {
  public CountDownTimer_ViewBinding(CountDownTimer target) {
    // The timer view searches its own children.
    this(target, target);
  }

  public CountDownTimer_ViewBinding(CountDownTimer target, View source) {
    // Each field stays null if its id is absent from the inflated layout.
    target.countDownTextView = source.findViewById(R.id.countdowntimer_textview);
    target.clockImageView = source.findViewById(R.id.countdowntimer_imageview);
    target.clockLayout = source.findViewById(R.id.countdowntimer_layout_clock);
    target.divider = source.findViewById(R.id.countdowntimer_divider);
  }
}
