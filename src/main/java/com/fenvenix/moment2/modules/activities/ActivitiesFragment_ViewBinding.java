/*
 * Binds views from an inflated layout into ActivitiesFragment fields. Each findViewById result is
 * cast and stored, the three empty-state views are gathered into one list, and a colour is
 * resolved through the view's context. unbind does nothing, so the fields keep their references
 * afterwards.
 */
package com.fenvenix.moment2.modules.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class ActivitiesFragment_ViewBinding implements Unbinder {

    public ActivitiesFragment_ViewBinding(ActivitiesFragment target, View source) {
        // A missing id leaves the field null, and an id that belongs to a view of another type
        // fails the cast with ClassCastException.
        target.activitiesSwipeRefreshLayout = (SwipeRefreshLayout) source.findViewById(R.id.inbox_swiperefreshlayout_activities);
        target.activitiesRecyclerView = (RecyclerView) source.findViewById(R.id.inbox_recyclerview_activities);
        target.activitiesLoadingView = (ProgressBar) source.findViewById(R.id.inbox_activities_progressbar);
        target.noNetworkStub = (ViewStub) source.findViewById(R.id.activities_stub_no_network);
        // listFilteringNull drops any id not found in this layout, so the list can hold fewer than
        // three views.
        target.activitiesEmptyStateViews = butterknife.internal.Utils.listFilteringNull(new View[]{source.findViewById(R.id.inbox_activities_textview_no_message),
                source.findViewById(R.id.inbox_activities_imageview_empty_background),
                source.findViewById(R.id.inbox_activities_imageview_bank)});
        Context context = source.getContext();
        target.orange = androidx.core.content.ContextCompat.getColor(context, R.color.dusty_orange);
    }

    @Override
    public void unbind() {
    }
}
