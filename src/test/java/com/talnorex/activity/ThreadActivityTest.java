package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.AppTestCase;
import com.talnorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ThreadActivityTest extends AppTestCase {

    private ThreadActivity open(String threadid) {
        Intent intent = new Intent().putExtra("threadid", threadid);
        ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.contentText_head)).length() > 0);
        return activity;
    }

    @Test
    public void showsThreadWithLikesAndComments() {
        signIn("13900000002");
        ThreadActivity activity = open("t1");
        assertEquals(store().post("t1").content, ((TextView) activity.findViewById(R.id.contentText_head)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiImagView).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.praiseListView)).getText().toString().contains("李四"));
        RecyclerView list = activity.findViewById(R.id.rv_thread);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
