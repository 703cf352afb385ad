/*
 * Builds a SpannableStringBuilder of the whole text and styles each listed sub text with a span: a
 * foreground colour, a RadiusBackgroundSpan built from a text colour, background colour and corner
 * radius, or an absolute size plus colour. All three overloads share one search loop. Each search
 * starts where the previous match ended, so sub texts must be listed in the order they occur. A
 * null context, whole text or array gives null; the context is checked but not otherwise used.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TextColorHelper {

    /**
     * Despite its name, subTextBgColor becomes the foreground colour. Example: allText "ab ab"
     * with sub texts "ab", "ab" colours 0–2, then 3–5. An empty sub text matches at startIndex and
     * gives an empty span. A null element throws from indexOf.
     */
    public static SpannableStringBuilder getTextSpan(Context context, int subTextBgColor, String allText, String... subTextArray) {
        SpannableStringBuilder result = null;
        if(context != null && allText != null && subTextArray != null ) {
            result = new SpannableStringBuilder(allText);
            int startIndex = 0;
            for (int i = 0; i < subTextArray.length; i++) {
                String text = subTextArray[i];
                // A sub text missing after startIndex is skipped; a repeated sub text styles its
                // next occurrence.
                int found = allText.indexOf(text, startIndex);
                if (found < 0) continue;
                startIndex = found;
                int endIndex = startIndex + text.length();
                result.setSpan(new ForegroundColorSpan(subTextBgColor), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // the next sub text is searched after the end of this one
                startIndex = endIndex;
            }
        }

        return result;
    }

    /**
     * The three style values go unchanged into one RadiusBackgroundSpan per match. Matching
     * follows the same ordered search as the other overloads.
     */
    public static SpannableStringBuilder getTextSpan(Context context, int subTextColor, int subTextBgColor,
                                                     int cornerRadius, String allText, String... subTextArray) {
        SpannableStringBuilder result = null;
        if(context != null && allText != null && subTextArray != null ) {
            result = new SpannableStringBuilder(allText);
            int startIndex = 0;
            for (int i = 0; i < subTextArray.length; i++) {
                String text = subTextArray[i];
                int found = allText.indexOf(text, startIndex);
                if (found < 0) continue;
                startIndex = found;
                int endIndex = startIndex + text.length();
                result.setSpan(new RadiusBackgroundSpan(subTextColor, subTextBgColor, cornerRadius), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = endIndex;
            }
        }

        return result;
    }

    /**
     * AbsoluteSizeSpan(size) treats size as pixels. The size and colour spans share each matched
     * range, so both apply to exactly the same characters.
     */
    public static SpannableStringBuilder getTextSpan(Context context, int color, int size, String allText, String... subTextArray) {
        SpannableStringBuilder result = null;
        if (context != null && allText != null && subTextArray != null) {
            result = new SpannableStringBuilder(allText);
            int startIndex = 0;
            for (int i = 0; i < subTextArray.length; i++) {
                String text = subTextArray[i];
                int found = allText.indexOf(text, startIndex);
                if (found < 0) continue;
                startIndex = found;
                int endIndex = startIndex + text.length();
                result.setSpan(new AbsoluteSizeSpan(size), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = endIndex;
            }
        }

        return result;
    }

}
