/*
 * Fills a recipient chip's text, delete icon and root fields, loads its chip background drawable,
 * and routes taps on the delete icon to delete; unbind nulls all four fields.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;

public class RecipientTextView_ViewBinding implements Unbinder {
  private RecipientTextView target;

  public RecipientTextView_ViewBinding(RecipientTextView target) {
    this(target, target);
  }

  public RecipientTextView_ViewBinding(final RecipientTextView target, View source) {
    this.target = target;
    target.textView = source.findViewById(R.id.recipienttextview_textview);
    View deleteImageView = source.findViewById(R.id.recipienttextview_imageview_delete);
    target.deleteImageView = (ImageView) deleteImageView;
    // Debounced, so a second tap right after the first does not call delete twice.
    deleteImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.delete();
      }
    });
    target.root = source.findViewById(R.id.root);
    // The drawable is loaded once, from the source's context at bind time.
    target.orangeBg = ContextCompat.getDrawable(source.getContext(), R.drawable.bg_chip);
  }

  @Override
  public void unbind() {
    RecipientTextView target = this.target;
    // Target is cleared first, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.textView = null;
    target.deleteImageView = null;
    target.root = null;
    target.orangeBg = null;
  }
}
