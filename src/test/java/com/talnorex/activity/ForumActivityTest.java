/*
 * Checks that ForumActivity, opened with a main category, lists that category's sub-forums with
 * titles, descriptions and topic counts, and that tapping a row starts TopicDetailsActivity for
 * that sub-forum. One thread is seeded before the screen opens, so the count on the sub-forum it
 * goes to includes it.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.AppTestCase;
import com.talnorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForumActivityTest extends AppTestCase {

    @Test
    public void listsSubForumsWithCountsAndOpensTopicList() throws Exception {
        seedThread("13900000001", "刑事", "交通肇事", "对方逃逸了怎么办？");
        Intent intent = new Intent().putExtra("mainCategory", "刑事");
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.category_rv);
        // Waits until the adapter is set and both rows are laid out before reading them.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("刑事", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        // The loading layout is hidden once the list has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.load_layout).getVisibility());
        assertEquals("话题:1", ((TextView) list.getChildAt(0).findViewById(R.id.topicCount)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("交通肇事", ((TextView) row.findViewById(R.id.plateName)).getText().toString());
        assertEquals("交通事故的责任与赔偿", ((TextView) row.findViewById(R.id.plateDescription)).getText().toString());
        // The count of two includes the thread seeded at the start.
        assertEquals("话题:2", ((TextView) row.findViewById(R.id.topicCount)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The outgoing extras use lowercase keys, unlike the mainCategory extra this screen was
        // opened with.
        assertEquals("交通肇事", next.getStringExtra("category"));
        assertEquals("刑事", next.getStringExtra("maincategory"));
    }
}
