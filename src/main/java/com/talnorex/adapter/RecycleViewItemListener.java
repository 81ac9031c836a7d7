/*
 * Callback for item taps and long taps, each given the view and its adapter position.
 */
package com.talnorex.adapter;

import android.view.View;

public interface RecycleViewItemListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
