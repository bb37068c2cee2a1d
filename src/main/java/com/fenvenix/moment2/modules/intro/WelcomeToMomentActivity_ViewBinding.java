/*
 * Binds a WelcomeToMomentActivity's group container, view flipper, description, name and
 * get-started labels, content layout and progress view; no listeners are set. contentLayout and
 * loadingView are typed as plain View, so the activity can use only View methods on them, such as
 * visibility, without a cast.
 */
package com.fenvenix.moment2.modules.intro;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class WelcomeToMomentActivity_ViewBinding implements Unbinder {
  public WelcomeToMomentActivity_ViewBinding(WelcomeToMomentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeToMomentActivity_ViewBinding(WelcomeToMomentActivity target, View source) {
    target.groupsContainer = (LinearLayout) source.findViewById(R.id.welcome_layout_groupscontainer);
    target.viewFlipper = (ViewFlipper) source.findViewById(R.id.welcome_viewflipper);
    target.descriptionTextView = (TextView) source.findViewById(R.id.welcome_textview_description);
    target.nameTextView = (TextView) source.findViewById(R.id.welcome_textview_name);
    // The view with this id must be a TextView, or the cast throws ClassCastException during
    // construction.
    target.getStartedTextView = (TextView) source.findViewById(R.id.welcome_view_getstarted);
    target.contentLayout = source.findViewById(R.id.welcome_layout_content);
    target.loadingView = source.findViewById(R.id.welcome_progressbar);
  }

  @Override
  public void unbind() {
  }
}
