package com.talnorex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.im.android.api.JMessageClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.BackendServer;
import server.Store;

/**
 * Shared set-up: the stand-in server on 127.0.0.1 (fresh data for each test), the app pointed at
 * it, Retrofit's callbacks on the main looper as on a device, and a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String PASSWORD = "JMESSAGE_PASSWORD_PLACEHOLDER";
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Retrofit picks its Android platform, and so delivers callbacks on the main looper, when
        // the VM name is Dalvik. This must be set before the app builds its Retrofit instance.
        System.setProperty("java.vm.name", "Dalvik");
        // One server serves the whole run across test classes. Port 0 lets the system pick a free
        // port.
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Every request the app makes goes to this server.
        APP.HOSTURL = server.url();
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        // EventBus keeps its default instance in a static field. Clearing it drops the subscribers
        // a previous test registered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Lets no call that the test started answer into the next test: idles the main looper until
     * no OkHttp call is running, twice in a row, since an answer can start a further call.
     */
    @After
    public void finishCalls() throws InterruptedException {
        // At most 500 rounds of about 20 ms, roughly ten seconds. quiet counts consecutive checks
        // with no call running.
        for (int i = 0, quiet = 0; i < 500 && quiet < 2; i++) {
            idle();
            Thread.sleep(20);
            quiet = callRunning() ? 0 : quiet + 1;
        }
    }

    /** OkHttp names the thread of a running call "OkHttp " and the call's URL. */
    private static boolean callRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose name carries a call's URL count as a running call.
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    protected static Store store() {
        return server.store();
    }

    /** Signs the seeded user in as the app stores it, and in JMessage. */
    protected static void signIn(String phone) {
        Store.User user = store().user(phone);
        SharedUtils.saveUserInformation(APP.getContext(), user.name, user.headUrl, user.id, user.isvip);
        // Neither call passes a callback, so their results are not checked. The idle that follows
        // lets queued main-thread work run.
        JMessageClient.register(phone, PASSWORD, null);
        JMessageClient.login(phone, PASSWORD, null);
        idle();
    }

    protected static RequestBody json(Object o) {
        return RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(o));
    }

    /** Publishes a thread through the app's own Engine and returns the id the server gave it. */
    protected static String seedThread(String phone, String main, String category, String content) throws Exception {
        CircleItem item = new CircleItem();
        item.setMaincategory(main);
        item.setCategory(category);
        item.setContent(content);
        item.setUser(new User(phone, null, null));
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("publishThreadData", json(item));
        APP.getInstance().getEngine().publishThread(parts).execute();
        // Takes the last post in the store to be the one just published.
        return store().posts().get(store().posts().size() - 1).id;
    }

    /** Stores a comment through the app's own Engine, as the comment bar sends it. */
    protected static void addComment(String threadid, String userId, String toUserId, String content) throws Exception {
        CommentItem item = new CommentItem();
        // The content doubles as the comment id, so a test can find a comment by its text.
        // Contents must therefore differ within a test.
        item.setId(content);
        item.setContent(content);
        item.setUser(new User(userId, null, null));
        item.setToReplyUser(new User(toUserId, null, null));
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("CommentItem", json(item));
        parts.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), threadid));
        APP.getInstance().getEngine().addCommentData(parts).execute();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the list to a row and returns the row's view. */
    protected static View row(RecyclerView list, int position) {
        // Scrolls first, because a row off screen has no view holder and would give null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a finger over a pull-to-refresh frame: down to refresh, up to load more. */
    protected static void pull(View frame, boolean down) {
        // Ten moves of 60 px over 120 ms: from y 100 to 700 when pulling down, from 700 to 100
        // when pulling up.
        float from = down ? 100 : 700;
        float to = down ? 700 : 100;
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 10, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time, since OkHttp threads answer in real time while the looper
        // is idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle lets work posted after the condition turned true run before the assertion.
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
