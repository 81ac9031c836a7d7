/*
 * Turns plain text into a spannable in which each match of the platform web-URL pattern becomes a
 * clickable link.
 */
package com.talnorex.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

public class UrlUtils {

    /**
     * 把文字中的网址变成可点击的链接
     */
    public static SpannableStringBuilder formatUrlString(String contentStr) {
        // Null content yields an empty builder, so callers can append the result without a check.
        SpannableStringBuilder sp = new SpannableStringBuilder(contentStr == null ? "" : contentStr);
        Matcher matcher = Patterns.WEB_URL.matcher(sp);
        while (matcher.find()) {
            // Each span covers exactly the matched range and uses the matched text itself as its
            // target.
            sp.setSpan(new URLSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
}
