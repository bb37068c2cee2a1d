/*
 * Touch listener that makes clickable spans in a TextView respond: a press highlights the span
 * under the finger, and a release runs that span's onClick.
 */
package com.fenvenix.moment2.customviews;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

// Forwards touches on a TextView to the clickable span under the finger.
public class SpannableTouchListener implements View.OnTouchListener {
    /**
     * This must be the text the TextView shows, since the offsets taken from the widget's layout
     * are used to index into it.
     */
    Spannable spannable;

    public SpannableTouchListener(Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        // Views that are not TextViews are not handled, and the event is passed on.
        if (!(v instanceof TextView)) {
            return false;
        }

        TextView widget = (TextView) v;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns the touch point into layout coordinates. For example, an x of 50 with a total
            // left padding of 16 and no scroll gives 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // Gives the character offset nearest the touch, so a tap past the end of a line maps
            // to that line's end.
            int off = layout.getOffsetForHorizontal(line, x);

            // Spans that touch the offset count as hits, and only the first one found is used.
            ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
                }
                // The event is consumed, so the TextView does not handle the press itself.
                return true;
            } else {
                // Outside any span, the highlight is cleared and the event is passed on. Move and
                // cancel events reach neither branch.
                Selection.removeSelection(spannable);
            }
        }
        return false;
    }
}
