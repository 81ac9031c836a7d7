/*
 * Drives TopicDetailsActivity under Robolectric and checks its thread list and the actions on each
 * row. open passes the main category and board as intent extras, then waits until the list has
 * rows. holder and content read a row's view holder and the text in its content view. One test
 * seeds eleven threads and checks a first page of ten, newest first. It then pulls up for more,
 * pulls up again for the no-more toast, and collects, likes and deletes the top row, checking the
 * store after each step. The other test checks that a signed-out user, then a restricted user,
 * gets a toast and starts nothing from the publish icon.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.adapter.viewholder.CircleViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopicDetailsActivityTest extends AppTestCase {

    /**
     * Returns only after the RecyclerView has at least one attached child, so callers can read row
     * 0 at once; a board that loads no rows would leave the wait unmet.
     */
    static TopicDetailsActivity open(String main, String category) {
        Intent intent = new Intent().putExtra("maincategory", main).putExtra("category", category);
        TopicDetailsActivity activity = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_topic);
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    static CircleViewHolder holder(RecyclerView list, int position) {
        return (CircleViewHolder) list.getChildViewHolder(row(list, position));
    }

    /**
     * Takes the first child of the row's contentTv as a TextView, so it depends on the row layout
     * putting the text view first.
     */
    static String content(CircleViewHolder row) {
        return ((TextView) row.contentTv.getChildAt(0)).getText().toString();
    }

    @Test
    public void listsThreadsPagesOnPullUpAndRowActionsWork() throws Exception {
        // Eleven threads give a first page of ten plus one left over for the pull-up.
        for (int i = 1; i <= 11; i++) {
            seedThread("13900000001", "民事", "婚姻家庭", "问题" + i);
        }
        signIn("13900000001");
        TopicDetailsActivity activity = open("民事", "婚姻家庭");
        RecyclerView list = activity.findViewById(R.id.rv_topic);
        assertEquals("婚姻家庭", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 0 holds the last seeded thread, 问题11, so the list runs newest first.
        assertEquals("问题11", content(holder(list, 0)));

        // row is called for position 9, the last row of the first page, before the pull-up; its
        // result is not used.
        row(list, 9);
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        // The count goes from 10 to 12: the one seeded thread left over plus the store's post t1,
        // which ends up at position 11.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        idleFor(1500);
        assertEquals(store().post("t1").content, content(holder(list, 11)));
        // A second pull-up with nothing left ends in the 没有更多数据了 toast, read after idling.
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        idleFor(1500);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // The last post in the store is the thread shown in row 0, the one the collect, like and
        // delete steps act on.
        String id = store().posts().get(store().posts().size() - 1).id;
        holder(list, 0).collect.performClick();
        // The collect label turns to 取消收藏 once the collect is saved, and the newest stored collect
        // must point at the same thread.
        waitFor(() -> "取消收藏".equals(holder(list, 0).collect.getText().toString()));
        assertEquals(id, store().collects().get(store().collects().size() - 1).threadId);

        // The first child of the popup is the like action; the praise line then shows 张三 and the
        // newest stored like points at the thread.
        holder(list, 0).snsBtn.performClick();
        ((ViewGroup) holder(list, 0).snsPopupWindow.getContentView()).getChildAt(0).performClick();
        waitFor(() -> holder(list, 0).praiseListView.getText().toString().contains("张三"));
        assertEquals(id, store().favorts().get(store().favorts().size() - 1).threadId);

        // Deleting drops the count from 12 to 11, removes the post from the store and moves 问题10
        // up to row 0.
        holder(list, 0).deleteBtn.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertNull(store().post(id));
        assertEquals("问题10", content(holder(list, 0)));
    }

    @Test
    public void signedOutOrRestrictedUsersCannotOpenPublishScreen() {
        TopicDetailsActivity activity = open("刑事", "刑事辩护");
        ImageView publish = activity.findViewById(R.id.iv_search);
        // On this screen the header's iv_search view carries the publish image.
        assertEquals(R.mipmap.publish, shadowOf(publish.getDrawable()).getCreatedFromResId());
        publish.performClick();
        assertEquals("登录之后才能发帖", ShadowToast.getTextOfLatestToast());
        signIn("13900000003");
        publish.performClick();
        assertEquals("限制用户不能发咨询贴", ShadowToast.getTextOfLatestToast());
        // Neither tap, signed out or restricted, starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
