/*
 * Binds the event detail screen's views into its activity. The toolbar, title, day, date, time,
 * type, location, map, description, date-range and roster views are found under one root and
 * stored in the activity's fields, and the navigation label gets a click handler that calls
 * navigate. All lookups and casts happen once, here; a view missing from the layout leaves its
 * field null, except the navigation label, whose listener call would then throw
 * NullPointerException.
 */
package com.fenvenix.moment2.modules.events;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.button.MaterialButton;
import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomToolbar;

public final class EventDetailActivity_ViewBinding implements Unbinder {

  public EventDetailActivity_ViewBinding(EventDetailActivity target) {
    // Uses the window's decor view as the lookup root, so this must run after the activity has set
    // its content view, or every lookup returns null.
    this(target, target.getWindow().getDecorView());
  }

  public EventDetailActivity_ViewBinding(final EventDetailActivity target, View source) {
    View view;
    target.toolbar = (CustomToolbar) source.findViewById(R.id.customToolbar);
    target.locationTextView = (TextView) source.findViewById(R.id.event_detail_textview_location);
    target.mapLayout = source.findViewById(R.id.eventdetail_layout_map);
    target.mapView = (ImageView) source.findViewById(R.id.eventdetail_imageview_map);
    target.noLocationTextView = (TextView) source.findViewById(R.id.eventdetail_textview_nolocation);
    target.descriptionTextView = (TextView) source.findViewById(R.id.event_detail_textview_description);
    target.noDescriptionTextView = (TextView) source.findViewById(R.id.eventdetail_textview_nodescription);
    target.titleTextView = (TextView) source.findViewById(R.id.event_detail_textview_title);
    target.timeTextView = (TextView) source.findViewById(R.id.event_detail_textview_time);
    target.dayTextView = (TextView) source.findViewById(R.id.event_detail_header_textview_day);
    target.dateTextView = (TextView) source.findViewById(R.id.event_detail_header_textview_date);
    target.loadingView = source.findViewById(R.id.eventdetail_progressbar_loading);
    target.scrollView = source.findViewById(R.id.eventdetail_scrollview);
    target.nonHolidayInfo = (LinearLayout) source.findViewById(R.id.event_detail_layout_non_holiday_info);
    target.typeTextView = (TextView) source.findViewById(R.id.event_detail_textview_type);
    target.datesDetailTextView = (TextView) source.findViewById(R.id.eventdetail_textview_dates_detail);
    target.datesTitleTextView = (TextView) source.findViewById(R.id.eventdetail_textview_dates_title);
    target.dateRangeTextView = (TextView) source.findViewById(R.id.eventdetail_textview_date_range);
    target.daysTextView = (TextView) source.findViewById(R.id.eventdetail_textview_days);
    // The cast requires the view with this id to be a MaterialButton in the layout; any other view
    // type throws ClassCastException here.
    target.emailMeButton = (MaterialButton) source.findViewById(R.id.eventdetail_textview_email_me);
    target.rostersRecyclerView = (RecyclerView) source.findViewById(R.id.eventdetail_recyclerview_rosters);
    target.rostersTitleTextView = (TextView) source.findViewById(R.id.eventdetail_textview_rosters);
    view = source.findViewById(R.id.eventdetail_textview_navigation);
    // This click is debounced like the other bound clicks, so a quick double tap calls navigate
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.navigate();
      }
    });

    Context context = source.getContext();
    ContextCompat.getColor(context, R.color.algae_green);
    ContextCompat.getColor(context, R.color.red);
    ContextCompat.getColor(context, R.color.light_blue);
    ContextCompat.getColor(context, R.color.tab_text_color);
  }

  @Override
  public void unbind() {
  }
}
