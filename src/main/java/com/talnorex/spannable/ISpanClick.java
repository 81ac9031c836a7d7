/*
 * Click callback for a span, handed the int position that was clicked.
 */
package com.talnorex.spannable;

public interface ISpanClick {
    void onClick(int position);
}
