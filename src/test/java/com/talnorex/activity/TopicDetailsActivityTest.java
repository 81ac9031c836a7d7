package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.adapter.viewholder.CircleViewHolder;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TopicDetailsActivityTest extends AppTestCase {

    /** Publishes a thread by phone in that sub-forum through the app's own Engine. */
    static void seedThread(String phone, String main, String category, String content) throws Exception {
        CircleItem item = new CircleItem();
        item.setMaincategory(main);
        item.setCategory(category);
        item.setContent(content);
        item.setUser(new User(phone, null, null));
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("publishThreadData", RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(item)));
        assertEquals("1", APP.getInstance().getEngine().publishThread(parts).execute().body().getMessage());
    }

    static TopicDetailsActivity open(String main, String category) {
        Intent intent = new Intent().putExtra("maincategory", main).putExtra("category", category);
        TopicDetailsActivity activity = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_topic);
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    static CircleViewHolder row(RecyclerView list, int position) {
        return (CircleViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static String content(CircleViewHolder row) {
        return ((TextView) row.contentTv.getChildAt(0)).getText().toString();
    }

    @Test
    public void listsThreadsPagesOnPullUpAndRowActionsWork() throws Exception {
        for (int i = 1; i <= 11; i++) {
            seedThread("13900000001", "民事", "婚姻家庭", "问题" + i);
        }
        signIn("13900000001");
        TopicDetailsActivity activity = open("民事", "婚姻家庭");
        RecyclerView list = activity.findViewById(R.id.rv_topic);
        assertEquals("婚姻家庭", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("问题11", content(row(list, 0)));

        list.scrollToPosition(9);
        idleFor(100);
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        idleFor(1500);
        list.scrollToPosition(11);
        idleFor(100);
        assertEquals(store().post("t1").content, content(row(list, 11)));
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        idleFor(1500);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        list.scrollToPosition(0);
        idleFor(100);
        String id = store().posts().get(store().posts().size() - 1).id;
        row(list, 0).collect.performClick();
        waitFor(() -> "取消收藏".equals(row(list, 0).collect.getText().toString()));
        assertEquals(id, store().collects().get(store().collects().size() - 1).threadId);

        row(list, 0).snsBtn.performClick();
        ((ViewGroup) row(list, 0).snsPopupWindow.getContentView()).getChildAt(0).performClick();
        waitFor(() -> ((TextView) row(list, 0).praiseListView).getText().toString().contains("张三"));
        assertEquals(id, store().favorts().get(store().favorts().size() - 1).threadId);

        row(list, 0).deleteBtn.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertNull(store().post(id));
        assertEquals("问题10", content(row(list, 0)));
    }

    @Test
    public void restrictedUserCannotOpenPublishScreen() {
        signIn("13900000003");
        TopicDetailsActivity activity = open("刑事", "刑事辩护");
        ImageView publish = activity.findViewById(R.id.iv_search);
        assertEquals(R.mipmap.publish, shadowOf(publish.getDrawable()).getCreatedFromResId());
        publish.performClick();
        assertEquals("限制用户不能发咨询贴", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
