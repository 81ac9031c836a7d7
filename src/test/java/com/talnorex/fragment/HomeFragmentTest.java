/*
 * Hosts HomeFragment in a bare AppCompatActivity and checks its list, banner, menu grid, notice
 * line, comment bar and offline copy. Most checks compare the screen with what the engine returns
 * for the same call, such as adverts, main categories and messages. open waits until the adapter
 * counts three header items plus the expected rows. row scrolls to a position and idles so its
 * holder exists before it is read, and content reads that holder's text. publishRecommended adds
 * recommended threads through the same engine. One test points APP.HOSTURL elsewhere and restores
 * it in a finally block so later tests reach the server again.
 */
package com.talnorex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.activity.ThreadActivity;
import com.talnorex.adapter.viewholder.CircleViewHolder;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.bgabanner.BGABanner;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HomeFragmentTest extends AppTestCase {
    /**
     * Both fields are set by each open call, so a test that opens twice works on the second
     * activity and list.
     */
    private AppCompatActivity activity;
    private RecyclerView list;

    /** Hosts the fragment as MainActivity would and waits for the headers (and rows, if any). */
    private void open(int rows) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        list = activity.findViewById(R.id.rv_home);
        // Three leading items come before the thread rows, so a first page of 10 threads means
        // waiting for a count of 13.
        waitFor(() -> list.getAdapter().getItemCount() == 3 + rows);
    }

    private CircleViewHolder row(int position) {
        // Scrolling and idling first lets the RecyclerView lay out and bind the row;
        // findViewHolderForAdapterPosition gives null for a position not laid out.
        list.scrollToPosition(position);
        idle();
        return (CircleViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private String content(int position) {
        return ((TextView) row(position).contentTv.getChildAt(0)).getText().toString();
    }

    /**
     * Sends a type 1 thread marked 推荐 by 张三 as JSON in the publishThreadData part and asserts the
     * server's message is "1".
     */
    private static void publishRecommended(String content) throws Exception {
        CircleItem item = new CircleItem();
        item.setContent(content);
        item.setType("1");
        item.setRecommend("推荐");
        item.setUser(new User("13900000001", "张三", ""));
        Map<String, RequestBody> map = new HashMap<>();
        map.put("publishThreadData", RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(item)));
        assertEquals("1", APP.getInstance().getEngine().publishThread(map).execute().body().getMessage());
    }

    @Test
    public void showsRecommendedAfterHeadersAndPullUpAddsPageTwo() throws Exception {
        // Seven new recommended threads; the newest, 新帖6, must be the first row after the headers,
        // at position 3.
        for (int i = 0; i < 7; i++) {
            publishRecommended("新帖" + i);
        }
        // The newest is a thread without images (type 0), which shows like the others.
        store().posts().get(store().posts().size() - 1).type = "0";
        open(10);
        assertEquals("新帖6", content(3));
        // Position 12 is the last row of page one (3 + 10 - 1), brought into view before the
        // pull-up; page two adds 2, giving 3 + 12.
        row(12);
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        waitFor(() -> list.getAdapter().getItemCount() == 3 + 12);
        // Position 14, the last row, holds the store's post t1.
        assertEquals(store().post("t1").content, content(14));
    }

    @Test
    public void bannerPageOpensItsThread() throws Exception {
        // Three adverts for the six pages: the other pages keep their placeholder.
        Field adverts = store().getClass().getDeclaredField("adverts");
        // Reflection trims the store's adverts list to its first three entries before the fragment
        // loads it.
        adverts.setAccessible(true);
        adverts.set(store(), new ArrayList<>(((List<?>) adverts.get(store())).subList(0, 3)));
        // The thread ids come from the same engine call the banner uses, so threadids.get(2) is
        // what page 2 must open.
        List<String> threadids = APP.getInstance().getEngine().getAdvert().execute().body().getThreadids();
        open(5);
        BGABanner banner = activity.findViewById(R.id.banner_main_default);
        // Page 2 has an advert and gets a click listener, while page 5 has none.
        waitFor(() -> banner.getItemImageView(2).hasOnClickListeners());
        assertFalse(banner.getItemImageView(5).hasOnClickListeners());
        banner.getItemImageView(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(threadids.get(2), intent.getStringExtra("threadid"));
    }

    @Test
    public void serverErrorShowsTheFailureToastInsteadOfCrashing() {
        signIn("13800000001");
        open(5);
        // The host is switched only after the fragment has loaded its first page from the working
        // server.
        APP.HOSTURL = server.url() + "gone/";    // every endpoint there answers 404
        try {
            // APP.onCreate is rerun so that what it sets up from HOSTURL takes the new value, and
            // the user is signed in again afterwards.
            APP.getInstance().onCreate();
            signIn("13800000001");
            CircleViewHolder holder = row(3);
            holder.snsBtn.performClick();
            ((ViewGroup) holder.snsPopupWindow.getContentView()).getChildAt(0).performClick();
            // String.valueOf turns a null toast text into a string, so the check does not throw
            // while no toast has shown yet.
            waitFor(() -> "oops！服务器开小差了。".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Restored in finally so that even a failed wait leaves later tests on the working
            // server URL.
            APP.HOSTURL = server.url();
        }
    }

    @Test
    public void menuOpensTheForumOfAMainCategory() throws Exception {
        List<String> mainCategorys = APP.getInstance().getEngine().getMainCategoryData().execute().body().getMaincategorys();
        open(5);
        ViewGroup grid = activity.findViewById(R.id.gl_home_menu);
        // The grid gets one child per main category; tapping child 1 must start ForumActivity with
        // that category as the mainCategory extra.
        waitFor(() -> grid.getChildCount() == mainCategorys.size());
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talnorex.activity.ForumActivity", intent.getComponent().getClassName());
        assertEquals(mainCategorys.get(1), intent.getStringExtra("mainCategory"));
    }

    @Test
    public void noticesShowTheServersLines() throws Exception {
        List<String> messages = APP.getInstance().getEngine().getMessage().execute().body().getMessages();
        open(5);
        TextView notice = activity.findViewById(R.id.tv_scroll_text);
        // Each server message must appear somewhere in the scrolling notice text.
        waitFor(() -> notice.length() > 0);
        for (String message : messages) {
            assertTrue(notice.getText().toString().contains(message));
        }
    }

    @Test
    public void commentBarAddsCommentToRowAndServer() {
        signIn("13800000001");
        open(5);
        // Row 3 is the first thread after the headers; the popup's second action opens the comment
        // bar.
        CircleViewHolder holder = row(3);
        holder.snsBtn.performClick();
        ((ViewGroup) holder.snsPopupWindow.getContentView()).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextBodyLl).getVisibility());
        ((EditText) activity.findViewById(R.id.circleEt)).setText("可以申请仲裁");
        activity.findViewById(R.id.sendIv).performClick();
        // The holder is fetched again for each check, and the comment must reach the server under
        // thread t8 and the signed-in user.
        waitFor(() -> row(3).commentList.getChildCount() == 1);
        assertTrue(((TextView) row(3).commentList.getChildAt(0)).getText().toString().endsWith("可以申请仲裁"));
        assertTrue(store().comments().stream().anyMatch(c -> c.content.equals("可以申请仲裁")
                && c.userId.equals("13800000001") && c.threadId.equals("t8")));
    }

    @Test
    public void offlineShowsSavedFirstPageAndPrompt() throws Exception {
        // The first open goes online, and its first page is what the offline open must show.
        open(5);
        String first = content(3);
        // A thread published after the first open must not appear in the offline page.
        publishRecommended("断网后才发的帖子");
        ConnectivityManager cm = (ConnectivityManager) APP.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the second open shows the saved first page and the network
        // prompt.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(5);
        assertEquals(first, content(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_prompt).getVisibility());
    }
}
