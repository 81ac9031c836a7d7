/*
 * Searches threads by keyword without signing in. A word found in one seeded thread's text gives a
 * single row showing that thread, and an unknown word empties the list and shows the no-data
 * toast.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.adapter.viewholder.CircleViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTestCase {

    @Test
    public void findsThreadsByAWordOfTheirTextAndNothingForAnUnknownWord() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.et_search);
        RecyclerView list = activity.findViewById(R.id.rv_search);
        // Among the seeded threads, only t2's text holds this word, hence one result.
        box.setText("工资");
        activity.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        idle();
        CircleViewHolder row = (CircleViewHolder) list.findViewHolderForAdapterPosition(0);
        // The content view holds the text in its first child.
        assertEquals(store().post("t2").content, ((TextView) row.contentTv.getChildAt(0)).getText().toString());

        box.setText("专利");
        activity.findViewById(R.id.tv_search).performClick();
        // The second search must clear the earlier result rather than keep it.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
