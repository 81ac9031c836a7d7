/*
 * Returns the home menu view at once and fills its grid later, when the asynchronous main-category
 * request answers. Each category name is paired with the image at the same index in
 * getMaincategorysImg(), and each pair becomes one tappable cell. A failed request or an empty
 * response leaves the grid with no cells.
 */
package com.talnorex.engine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.activity.ForumActivity;
import com.talnorex.bean.MainCategoryBean;
import com.talnorex.utils.GlideRoundTransform;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeMenuDataEngine {
    /**
     * Builds the home menu: a grid with one cell (image and name) per main category, filled when
     * the main categories arrive. A tap opens that category's forum.
     */
    public static View getCustomMenuView(final Context context) {
        View view = View.inflate(context, R.layout.home_menu, null);
        final GridLayout grid = view.findViewById(R.id.gl_home_menu);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, so the grid can be changed inside them.
        APP.getInstance().getEngine().getMainCategoryData().enqueue(new Callback<MainCategoryBean>() {
            @Override
            public void onResponse(Call<MainCategoryBean> call, Response<MainCategoryBean> response) {
                MainCategoryBean bean = response.body();
                // Returns before adding any cell when there is no body, for example after an HTTP
                // error, or no category list.
                if (bean == null || bean.getMaincategorys() == null) {
                    return;
                }
                for (int i = 0; i < bean.getMaincategorys().size(); i++) {
                    // A final local, so the anonymous click listener captures this cell's name.
                    final String mainCategory = bean.getMaincategorys().get(i);
                    // Inflating with the grid as parent but attachToRoot false applies the grid's
                    // layout params; addView attaches the cell afterwards.
                    View item = LayoutInflater.from(context).inflate(R.layout.item_home_menu, grid, false);
                    ((TextView) item.findViewById(R.id.tv_menu)).setText(mainCategory);
                    // Names and images are paired by index, so getMaincategorysImg() needs at
                    // least as many entries as getMaincategorys().
                    Glide.with(context).load(bean.getMaincategorysImg().get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).transform(new GlideRoundTransform(context)).into((ImageView) item.findViewById(R.id.iv_menu));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ForumActivity.class);
                            intent.putExtra("mainCategory", mainCategory);
                            context.startActivity(intent);
                        }
                    });
                    grid.addView(item);
                }
            }

            @Override
            public void onFailure(Call<MainCategoryBean> call, Throwable t) {

            }
        });
        return view;
    }
}
