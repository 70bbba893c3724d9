/*
 * Places a bitmap resource inline in a TextView's text, either before the text, after it, or
 * between two strings. Each public entry point picks a position and hands off to one private
 * builder. The builder sizes the image to the view's font height and inserts a four-character
 * placeholder into the text. It then covers that placeholder with an ImageSpan and sets the result
 * on the view. The view supplies both the paint used for measuring and the resources used for
 * decoding, so it must be non-null.
 */
package org.altavo.android.util;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.TextView;

public class CharSequenceStyleUtils {

    private CharSequenceStyleUtils() {
    }

    public static void setTextWithLeftImage(TextView tv, String strText,
                                            int nImageId) {
        // Passes an empty right text; the -1 case ignores it, but the null check below still needs
        // a non-null value.
        setImageSpanText(tv, strText, "", nImageId, -1);
    }

    public static void setTextWithRightImage(TextView tv, String strText,
                                             int nImageId) {
        setImageSpanText(tv, strText, "", nImageId, 1);
    }

    public static void setTextWithCenterImage(TextView tv, String strLeftText, String
            strRightText, int nImageId) {
        setImageSpanText(tv, strLeftText, strRightText, nImageId, 0);
    }

    // nImageAlign: -1 image before the text, 0 image between left and right text, 1 image after the text
    private static void setImageSpanText(TextView tv, String strLeftText, String
            strRightText, int nImageId, int
            nImageAlign) {
        if (strLeftText == null || strRightText == null) {
            System.out.println("setTextWithImage failed with null text");
            return;
        }

        Paint recordPaint = tv.getPaint();
        Paint.FontMetrics fontMetrics = recordPaint.getFontMetrics();
        // Font height is descent minus ascent (ascent is negative), rounded by adding 0.5 before
        // truncating; e.g. ascent -11.2 and descent 2.9 give 14.1 + 0.5, so 14.
        int fontHeight = (int) (fontMetrics.descent - fontMetrics.ascent + 0.5f);

        BitmapDrawable drawable = new BitmapDrawable(tv.getResources(),
                BitmapFactory.decodeResource(tv.getResources(), nImageId));
        drawable.setGravity(Gravity.CENTER);
        int nLen = fontHeight;
        // The image is always drawn at font height. Its width is font height, or one more than its
        // intrinsic width when that width is at least font height; e.g. intrinsic width 20 with
        // font height 14 gives bounds 21 by 14.
        if (drawable.getIntrinsicWidth() >= fontHeight) {
            nLen = drawable.getIntrinsicWidth() + 1;
        }
        drawable.setBounds(0, 0, nLen, fontHeight);

        SpannableStringBuilder ss = null;
        int nSpanStart = 0;
        int nSpanEnd = 0;
        // Only -1, 0 and 1 are handled, and the public methods pass only these.
        switch (nImageAlign) {
            case 0: {
                // The "/img" characters stay in the underlying text and the span only draws over
                // them, so getText() still contains them; with left text "ab" the span covers
                // indices 2 to 6.
                String fullText = strLeftText + "/img" + strRightText;
                ss = new SpannableStringBuilder(fullText);
                nSpanStart = strLeftText.length();
                nSpanEnd = strLeftText.length() + "/img".length();
                break;
            }
            case 1: {
                String fullText = strLeftText + "/img";
                ss = new SpannableStringBuilder(fullText);
                nSpanStart = strLeftText.length();
                nSpanEnd = ss.length();
                break;
            }
            case -1: {
                String fullText = "/img" + strLeftText;
                ss = new SpannableStringBuilder(fullText);
                nSpanStart = 0;
                nSpanEnd = "/img".length();
                break;
            }
        }
        ImageSpan span = new ImageSpan(drawable);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text later inserted at either
        // of its ends.
        ss.setSpan(span, nSpanStart, nSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }
}
