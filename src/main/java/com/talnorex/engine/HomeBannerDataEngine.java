package com.talnorex.engine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.activity.ThreadActivity;
import com.talnorex.bean.BannerBean;
import com.talnorex.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeBannerDataEngine {
    /**
     * Builds the home header with a six-page banner shown at once, then fills the pages when the
     * advert request returns.
     */
    public static View getCustomHeaderView(final Context context) {
        View view = View.inflate(context, R.layout.header_view, null);
        BGABanner banner = view.findViewById(R.id.banner_main_default);
        final List<View> views = new ArrayList<>();
        // The page count is fixed at six before the server answers; pages the response has no
        // image and thread id for keep their placeholder.
        for (int i = 0; i < 6; i++) {
            views.add(View.inflate(context, R.layout.view_image, null));
        }
        // Pages are set before the images load so the banner is laid out immediately and shows
        // placeholders meanwhile.
        banner.setData(views);
        // 获取广告并且进行展示
        APP.getInstance().getEngine().getAdvert().enqueue(new Callback<BannerBean>() {
            @Override
            public void onResponse(Call<BannerBean> call, Response<BannerBean> response) {
                final BannerBean bannerModel = response.body();
                // A null body leaves the placeholder pages untouched; an error status goes to
                // onFailure.
                if (bannerModel == null) {
                    return;
                }
                for (int i = 0; i < Math.min(views.size(), Math.min(bannerModel.getImgs().size(), bannerModel.getThreadids().size())); i++) {
                    // Copied into a final local so each click listener keeps its own index.
                    final int position = i;
                    ImageView iv = (ImageView) views.get(i);
                    // Images are cached on disk and drawn with rounded corners of radius 5.
                    Glide.with(context).load(bannerModel.getImgs().get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).transform(new GlideRoundTransform(context, 5)).into(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ThreadActivity.class);
                            // Uses the thread id at the same index as the image, opening that
                            // thread in ThreadActivity.
                            intent.putExtra("threadid", bannerModel.getThreadids().get(position));
                            context.startActivity(intent);
                        }
                    });
                }
            }

            // A network failure or error status is ignored; the banner keeps its placeholder pages.
            @Override
            public void onFailure(Call<BannerBean> call, Throwable t) {

            }
        });
        return view;
    }
}
