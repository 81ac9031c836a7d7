/*
 * Hosts PublishFragment in a FragmentActivity and checks its tabs of main categories and their
 * board grids against the names expected in MAIN and BOARDS. open builds the activity, adds the
 * fragment and returns the SlidingTabLayout. boards taps a tab, takes that page from the pager's
 * MainAdapter and waits for its grid to show rows. Tapping a board starts PublishThreadActivity
 * with both names, except for signed-out or restricted users, who get a toast. Other tests cover
 * the saved tabs shown offline and the boards after controller.recreate().
 */
package com.talnorex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.talnorex.AppTestCase;
import com.talnorex.R;

import org.junit.Test;

import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PublishFragmentTest extends AppTestCase {
    /**
     * The tab titles in order; BOARDS[i] lists the boards of MAIN[i] in grid order.
     */
    private static final String[] MAIN = {"民事", "刑事", "行政", "经济"};
    private static final String[][] BOARDS = {{"婚姻家庭", "劳动纠纷"}, {"刑事辩护", "交通肇事"},
            {"行政复议", "社保医保"}, {"合同纠纷", "公司股权"}};

    /**
     * Kept so a test can recreate the activity and reach the new one.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    /** The publish tab in a plain activity, as MainActivity hosts it. */
    private SlidingTabLayout open() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, new PublishFragment()).commitNow();
        return activity.findViewById(R.id.publish_tablayout);
    }

    /** Taps tab i and waits for that board grid to fill. */
    private RecyclerView boards(SlidingTabLayout tabs, int i) {
        ((View) tabs.getTitleView(i).getParent()).performClick();
        ViewPager pager = activity.findViewById(R.id.publish_viewpager);
        // getItem(i) gives the page for tab i, whose view exists only once the pager has created
        // it, hence the null check inside the wait.
        Fragment page = ((MainAdapter) pager.getAdapter()).getItem(i);
        waitFor(() -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(R.id.rv_category)).getChildCount() > 0);
        return page.getView().findViewById(R.id.rv_category);
    }

    private static String name(RecyclerView grid, int pos) {
        // Reads the row by child position, so it only works for rows already laid out.
        return ((TextView) grid.getChildAt(pos).findViewById(R.id.categoryName)).getText().toString();
    }

    @Test
    public void showsATabPerMainCategoryWithItsBoards() {
        SlidingTabLayout tabs = open();
        waitFor(() -> tabs.getTabCount() == MAIN.length);
        // Tab 2 is 行政, and its grid must list exactly its two boards, in order.
        assertEquals(MAIN[2], tabs.getTitleView(2).getText().toString());
        RecyclerView grid = boards(tabs, 2);
        assertEquals(BOARDS[2].length, grid.getAdapter().getItemCount());
        assertEquals(BOARDS[2][0], name(grid, 0));
        assertEquals(BOARDS[2][1], name(grid, 1));
    }

    @Test
    public void tapOnABoardOpensThePublishScreen() {
        // This user may publish, unlike 13900000003 in the next test.
        signIn("13900000002");
        SlidingTabLayout tabs = open();
        waitFor(() -> tabs.getTabCount() == MAIN.length);
        // Child 1 of tab 1 is 刑事's second board, 交通肇事, and both names go out as the maincategory
        // and category extras.
        boards(tabs, 1).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talnorex.activity.PublishThreadActivity", intent.getComponent().getClassName());
        assertEquals("刑事", intent.getStringExtra("maincategory"));
        assertEquals("交通肇事", intent.getStringExtra("category"));
    }

    @Test
    public void signedOutOrRestrictedUsersCannotPublish() {
        SlidingTabLayout tabs = open();
        waitFor(() -> tabs.getTabCount() == MAIN.length);
        RecyclerView grid = boards(tabs, 0);
        // Signed out first, then restricted: each tap gives its own toast and no activity is
        // started.
        grid.getChildAt(0).performClick();
        assertEquals("登录之后才能发帖", ShadowToast.getTextOfLatestToast());
        signIn("13900000003");
        grid.getChildAt(0).performClick();
        assertEquals("限制用户不能发咨询贴", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsCachedTabsOffline() {
        SlidingTabLayout online = open();
        waitFor(() -> online.getTabCount() == MAIN.length);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first open has loaded the tabs, so with no network the second open must show them
        // from the saved copy right away.
        shadowOf(cm).setActiveNetworkInfo(null);
        SlidingTabLayout tabs = open();    // no idling: a server answer could not have arrived yet
        assertEquals(MAIN.length, tabs.getTabCount());
        assertEquals(MAIN[3], tabs.getTitleView(3).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_prompt).getVisibility());
    }

    @Test
    public void boardsComeBackWhenTheScreenIsRecreated() {
        SlidingTabLayout tabs = open();
        waitFor(() -> tabs.getTabCount() == MAIN.length);
        boards(tabs, 0);
        // recreate replaces the activity, so the pager is looked up through controller.get()
        // rather than the old field.
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.publish_viewpager);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText adds its matches to shown, and the wait ends once any view under the
        // pager shows tab 0's first board.
        waitFor(() -> {
            pager.findViewsWithText(shown, BOARDS[0][0], View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
    }
}
