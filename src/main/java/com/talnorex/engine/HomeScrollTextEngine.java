/*
 * Returns the notice row at once and sets its text later from the asynchronous message request. If
 * there is no body or no list, the row keeps the text it was inflated with.
 */
package com.talnorex.engine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.bean.MessageBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScrollTextEngine {
    /**
     * Builds the home notice row: one line that scrolls the server's notices, filled when they
     * arrive.
     */
    public static View getScrollTextView(Context context) {
        View view = View.inflate(context, R.layout.home_scroll_text, null);
        final TextView textView = view.findViewById(R.id.tv_scroll_text);
        // A marquee only runs while its TextView is selected.
        textView.setSelected(true);
        // Retrofit delivers these callbacks on the main thread, so the TextView is set directly.
        APP.getInstance().getEngine().getMessage().enqueue(new Callback<MessageBean>() {
            @Override
            public void onResponse(Call<MessageBean> call, Response<MessageBean> response) {
                MessageBean bean = response.body();
                if (bean == null || bean.getMessages() == null) {
                    return;
                }
                // Eight spaces separate notices. Example: ["a", "b"] becomes "a        b" on one
                // line.
                textView.setText(TextUtils.join("        ", bean.getMessages()));
            }

            @Override
            public void onFailure(Call<MessageBean> call, Throwable t) {

            }
        });
        return view;
    }
}
