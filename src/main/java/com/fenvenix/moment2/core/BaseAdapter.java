/*
 * Abstract RecyclerView adapter base for items of type T, with a nested holder for the load-more
 * row that binds its progress bar as soon as it is created.
 */
package com.fenvenix.moment2.core;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvenix.moment2.R;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final int viewType;

    public BaseAdapter() {
        // The only constructor sets viewType to 0, and because the field is final it keeps that
        // value.
        viewType = 0;
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.loadmore_progressbar) ProgressBar loadMoreProgressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
