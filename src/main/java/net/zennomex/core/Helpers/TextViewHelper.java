/*
 * Rewraps the links in a TextView's text so that they draw without underlines.
 */
package net.zennomex.core.Helpers;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class TextViewHelper {
    /**
     * Keeps the text's links clickable but draws them without an underline.
     */
    public static void stripUnderlines(TextView textView) {
        // Works on a copy of the text, which is why setText must hand it back at the end.
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            // Each replacement keeps the old span's URL and bounds, so a click still opens the
            // same link; only the drawing changes.
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        textView.setText(text);
    }
}
