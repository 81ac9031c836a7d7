/*
 * Drives the screen that renames the signed-in user, opened either from row 1 of the profile-edit
 * list or directly. The main case checks that a trimmed new name reaches the server store, shared
 * preferences and the JMessage nickname, and that the profile row shows it once the rename screen
 * finishes. The other cases cover a save with no JMessage session and a blank name that must be
 * refused.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;

public class ModifyUserNameActivityTest extends AppTestCase {
    private static final String PHONE = "13900000001";

    /**
     * Builds the rename screen with no extras, so it relies on the session that signIn set up
     * beforehand.
     */
    private static ModifyUserNameActivity open() {
        return Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
    }

    @Test
    public void newNameIsStoredEverywhereAndScreenCloses() {
        signIn(PHONE);
        ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        idle();
        RecyclerView rows = info.findViewById(R.id.rv_modifyinfo);
        // Row 1 of the profile list is the name row, and tapping it produces the intent that the
        // rename screen is built from.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        ModifyUserNameActivity activity = Robolectric.buildActivity(ModifyUserNameActivity.class, next).setup().get();
        EditText name = activity.findViewById(R.id.tv_username);
        assertEquals("张三", name.getText().toString());

        // The surrounding spaces test trimming, because only the inner name may be stored, as the
        // three assertions below expect.
        name.setText("  王五 ");
        // The keyboard's done action saves the name just as the save button does in the other
        // cases.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(activity::isFinishing);
        assertEquals("王五", store().user(PHONE).name);
        assertEquals("王五", SharedUtils.getUserName(activity));
        assertEquals("王五", JMessageClient.getMyInfo().getNickname());
        // Lets the profile screen, still alive under the finished one, rebind row 1 so that it
        // shows the new name.
        idle();
        TextView shown = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_value);
        assertEquals("王五", shown.getText().toString());
    }

    @Test
    public void renameLogsIntoJMessageWhenItHasNoSession() {
        signIn(PHONE);
        // With the session dropped, the save has to log in under the phone number, which the
        // getUserName assertion checks.
        JMessageClient.logout();
        ModifyUserNameActivity activity = open();
        ((EditText) activity.findViewById(R.id.tv_username)).setText("王五");
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals(PHONE, JMessageClient.getMyInfo().getUserName());
        assertEquals("王五", JMessageClient.getMyInfo().getNickname());
    }

    @Test
    public void emptyNameIsRefused() {
        signIn(PHONE);
        ModifyUserNameActivity activity = open();
        ((EditText) activity.findViewById(R.id.tv_username)).setText("   ");
        activity.findViewById(R.id.btn_save).performClick();
        // A fixed wait is used here because the expected outcome is that the screen never
        // finishes.
        idleFor(1000);
        assertEquals("名字不能为空哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("张三", SharedUtils.getUserName(activity));
    }
}
