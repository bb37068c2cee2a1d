/*
 * Bottom-sheet dialog that offers share and save actions for one image URL and reports the chosen
 * action to its host. newInstance stores the URL in the arguments; setupDialog inflates the
 * layout, binds the click handlers, reads the URL back and hooks a state callback so that hiding
 * the sheet dismisses the fragment. The host context must implement ImageDownloadListener, which
 * onAttach captures before any click can reach it.
 */
package com.fenvenix.moment2.modules.post;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ImageDownloadBottomSheetFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    private ImageDownloadListener listener;
    private String url;

    public static ImageDownloadBottomSheetFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        ImageDownloadBottomSheetFragment frag = new ImageDownloadBottomSheetFragment();
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(this.getContext(), com.fenvenix.moment2.R.layout.fragment_image_download, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        Bundle args = this.getArguments();
        // Without a url argument the field stays null, and the listener then receives null.
        if (args != null && args.getString("url") != null) {
            this.url = args.getString("url");
        }

        // The inflated view's parent must carry CoordinatorLayout params, as the sheet container
        // of a bottom-sheet dialog does; any other parent type throws ClassCastException here.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(this.bottomSheetCallback);
        }

    }

    // Closes the fragment once the sheet reaches state 5 (hidden).
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == 5) {
                ImageDownloadBottomSheetFragment.this.dismiss();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (ImageDownloadListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's simple class name, so the message shows which context lacks
            // the interface.
            throw new ClassCastException(context.getClass().getSimpleName() + " ImageDownloadListener");
        }
    }

    @OnClick(com.fenvenix.moment2.R.id.imagedownload_textview_share)
    void share() {
        this.listener.onShare(this.url);
    }

    @OnClick(com.fenvenix.moment2.R.id.imagedownload_textview_save)
    void swap() {
        // Save dismisses the sheet before notifying the listener, while share leaves it open.
        this.dismiss();
        this.listener.onSwap(this.url);
    }

    public interface ImageDownloadListener {
        void onShare(String url);

        void onSwap(String url);
    }
}
