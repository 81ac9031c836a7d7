package com.talnorex.activity;

import static com.talnorex.activity.ThreadActivityTest.addComment;
import static com.talnorex.activity.ThreadActivityTest.count;
import static com.talnorex.activity.ThreadActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** My comments, my likes and my collects: ten a page, delete a row, open its thread. */
public class MyListsTest extends AppTestCase {
    /** 李四: one seeded like and one seeded collect, no comments. */
    private static final String ME = "13900000002";

    private static RequestBody json(Object o) {
        return RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(o));
    }

    /** Publishes a thread by 张三 through the app's Engine and returns its id. */
    private static String publish(int i) throws Exception {
        CircleItem item = new CircleItem();
        item.setId("n" + i);
        item.setContent("问题" + i);
        item.setType("1");
        item.setUser(new User("13900000001", "张三", null));
        Map<String, RequestBody> map = new HashMap<>();
        map.put("publishThreadData", json(item));
        APP.getInstance().getEngine().publishThread(map).execute();
        return item.getId();
    }

    /**
     * Opens the list, pulls up for page two, deletes the first row and opens the next one's
     * thread, checking the server's count of the user's rows after the delete.
     */
    private static void checkList(Class<? extends Activity> screen, IntSupplier stored, String nextThread) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_comment);
        waitFor(() -> count(list) == 10);
        scrollToEnd(list);
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        waitFor(() -> count(list) == 11);
        idleFor(1500);

        list.scrollToPosition(0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        waitFor(() -> count(list) == 10);
        assertEquals(10, stored.getAsInt());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(nextThread, started.getStringExtra("threadid"));
    }

    @Test
    public void myComments() throws Exception {
        for (int i = 0; i < 11; i++) {
            addComment(publish(i), ME, "13900000001", "评论" + i);
        }
        signIn(ME);
        checkList(MyCommentActivity.class, () -> (int) store().comments().stream().filter(c -> c.userId.equals(ME)).count(), "n9");
    }

    @Test
    public void myLikes() throws Exception {
        Engine engine = APP.getInstance().getEngine();
        for (int i = 0; i < 10; i++) {
            FavortItem like = new FavortItem();
            like.setId("like" + i);
            like.setUser(new User(ME, null, null));
            Map<String, RequestBody> map = new HashMap<>();
            map.put("FavortItem", json(like));
            map.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), publish(i)));
            engine.addFavortData(map).execute();
        }
        signIn(ME);
        checkList(MyFavortActivity.class, () -> (int) store().favorts().stream().filter(f -> f.userId.equals(ME)).count(), "n8");
    }

    @Test
    public void myCollects() throws Exception {
        for (int i = 0; i < 10; i++) {
            APP.getInstance().getEngine().addCollectData(publish(i), ME).execute();
        }
        signIn(ME);
        checkList(MyCollectActivity.class, () -> (int) store().collects().stream().filter(c -> c.userId.equals(ME)).count(), "n8");
    }

    @Test
    public void emptyListShowsNoData() {
        signIn("13800000002");
        Activity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        ImageView animation = activity.findViewById(R.id.animation);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(R.mipmap.app_nodata, shadowOf(animation.getDrawable()).getCreatedFromResId());
    }
}
