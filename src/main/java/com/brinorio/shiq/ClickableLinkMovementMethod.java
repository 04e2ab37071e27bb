/*
 * Link movement method that fires a ClickableSpan when the finger lifts and tints and selects the
 * link grey while it is pressed. It does this by adding a BackgroundColorSpan over the link's
 * range. Touches that miss every link clear the selection, and unhandled events go to Touch for
 * scrolling. Callers share one instance obtained through getInstance.
 */
package com.brinorio.shiq;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

class ClickableLinkMovementMethod extends LinkMovementMethod {
    private static ClickableLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Lifting or cancelling the touch drops the grey press tint, wherever the finger ended.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (BackgroundColorSpan tint : buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class))
                buffer.removeSpan(tint);
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. For example, x=50 with left padding 10 and scrollX 30 becomes 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Passing the same offset as start and end returns the spans covering that character,
            // and only the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);

                    // The grey tint was already removed above, so a transparent span replaces it
                    // until the next up or cancel removes it.
                    BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.TRANSPARENT);
                    buffer.setSpan(colorSpan, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (action == MotionEvent.ACTION_DOWN) {
                    BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.GRAY);
                    buffer.setSpan(colorSpan, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                // Consuming the event keeps Touch from scrolling when a link was hit.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

    public static ClickableLinkMovementMethod getInstance() {
        if (sInstance == null) sInstance = new ClickableLinkMovementMethod();
        return sInstance;
    }
}
