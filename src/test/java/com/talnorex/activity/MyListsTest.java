/*
 * Checks the three lists of a user's own activity (comments written, threads liked, threads
 * collected) through one routine, checkList. Each test seeds eleven rows for the user, one more
 * than a page, through engine calls or helpers, signs in, and then hands checkList the screen, a
 * counter over the server store and the index of the thread expected behind the top row after a
 * delete. Rows run newest first. With comments on threads 0 to 10, deleting the top row leaves
 * thread 9 on top. With likes or collects on threads 0 to 9 plus one seeded, it leaves thread 8.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** My comments, my likes and my collects: ten a page, delete a row, open its thread. */
public class MyListsTest extends AppTestCase {
    /** 李四: one seeded like and one seeded collect, no comments. */
    private static final String ME = "13900000002";

    /**
     * Thread ids in publish order, so index i is the thread that the i-th seeded row points at;
     * nextThread indexes into this list.
     */
    private final List<String> threads = new ArrayList<>();

    /** Publishes a thread by 张三 and returns its id. */
    private String publish(int i) throws Exception {
        // Assumes i equals the list's size before the add, so that the get returns the id just
        // added.
        threads.add(seedThread("13900000001", null, null, "问题" + i));
        return threads.get(i);
    }

    /**
     * Opens the list, pulls up for page two, deletes the first row and opens the next one's
     * thread, checking the server's count of the user's rows after the delete.
     */
    private void checkList(Class<? extends Activity> screen, IntSupplier stored, int nextThread) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_comment);
        // The first page holds ten rows.
        waitFor(() -> count(list) == 10);
        row(list, count(list) - 1);
        // The false argument asks for the load-more pull, which brings in the eleventh row; other
        // tests pass true for a refresh.
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        waitFor(() -> count(list) == 11);
        idleFor(1500);

        row(list, 0).findViewById(R.id.btn_del).performClick();
        waitFor(() -> count(list) == 10);
        // Reads the server store, so the check proves the delete went through on the server and
        // not just in the adapter: eleven rows less one.
        assertEquals(10, stored.getAsInt());

        row(list, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), started.getComponent().getClassName());
        // After the delete, the top row is the second-newest entry, so its thread id sits at
        // nextThread in the threads list.
        assertEquals(threads.get(nextThread), started.getStringExtra("threadid"));
    }

    @Test
    public void myComments() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Each comment goes on a new thread and is written by ME as a reply to that thread's
            // author.
            addComment(publish(i), ME, "13900000001", "评论" + i);
        }
        signIn(ME);
        // ME has no seeded comments, so the counter sees only the eleven comments added here.
        checkList(MyCommentActivity.class, () -> (int) store().comments().stream().filter(c -> c.userId.equals(ME)).count(), 9);
    }

    @Test
    public void myLikes() throws Exception {
        Engine engine = APP.getInstance().getEngine();
        for (int i = 0; i < 10; i++) {
            FavortItem like = new FavortItem();
            like.setId("like" + i);
            // Only the user id is set on the like, which goes out as a JSON part with the thread
            // id as a form part.
            like.setUser(new User(ME, null, null));
            Map<String, RequestBody> map = new HashMap<>();
            map.put("FavortItem", json(like));
            map.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), publish(i)));
            engine.addFavortData(map).execute();
        }
        signIn(ME);
        // The ten new likes plus the seeded one make eleven, so the stored count after one delete
        // is ten.
        checkList(MyFavortActivity.class, () -> (int) store().favorts().stream().filter(f -> f.userId.equals(ME)).count(), 8);
    }

    @Test
    public void myCollects() throws Exception {
        for (int i = 0; i < 10; i++) {
            APP.getInstance().getEngine().addCollectData(publish(i), ME).execute();
        }
        signIn(ME);
        checkList(MyCollectActivity.class, () -> (int) store().collects().stream().filter(c -> c.userId.equals(ME)).count(), 8);
    }

    @Test
    public void emptyListShowsNoData() {
        // A user with no collects, so the first page comes back empty.
        signIn("13800000002");
        Activity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        ImageView animation = activity.findViewById(R.id.animation);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(R.mipmap.app_nodata, shadowOf(animation.getDrawable()).getCreatedFromResId());
    }
}
