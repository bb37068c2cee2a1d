/*
 * A chip showing one recipient's text that can be selected or deselected. Selecting it shows the
 * delete icon, gives the root the chip background and turns the text orange, and deselecting it
 * reverses all three. A tap on the delete icon, which is visible only while the chip is selected,
 * is passed to the one registered DeleteListener.
 */
package com.fenvenix.moment2.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvenix.moment2.R;

public class RecipientTextView extends LinearLayout {

    @BindView(R.id.recipienttextview_imageview_delete) ImageView deleteImageView;
    @BindView(R.id.recipienttextview_textview) TextView textView;
    @BindView(R.id.root) LinearLayout root;
    @BindDrawable(R.drawable.bg_chip) Drawable orangeBg;
    private DeleteListener listener;
    private boolean selected;

    public RecipientTextView(Context context) {
        super(context);
        init();
    }

    public interface DeleteListener {
        void onRecipientDeleted(RecipientTextView textView);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view, so binding searches the chip's own
        // children. This must run before updateTextColor, which needs textView.
        ButterKnife.bind(this, inflater.inflate(R.layout.item_recipient_textview, this, true));
        updateTextColor();
    }

    private void updateTextColor() {
        textView.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.dusty_orange : R.color.textColorGray));
    }

    private void setSelection(boolean b) {
        selected = b;
        deleteImageView.setVisibility(selected ? VISIBLE : GONE);
        root.setBackgroundDrawable(selected ? orangeBg : null);
        updateTextColor();
    }

    public void select() {
        setSelection(true);
    }

    public void deselect() {
        setSelection(false);
    }

    @OnClick
    void delete() {
        // With no listener set, a tap on delete does nothing.
        if (listener != null) {
            listener.onRecipientDeleted(this);
        }
    }

    public boolean getViewSelected() {
        return selected;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
