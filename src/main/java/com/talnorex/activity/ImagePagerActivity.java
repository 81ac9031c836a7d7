/*
 * Shows a list of image URLs as full-screen pages on a black background, one ImageView per page
 * loaded through Glide. Callers start it with startImagePagerActivity, which packs the URLs and
 * the starting index into the Intent. onCreate reads them back and builds a ViewPager with an
 * inline PagerAdapter, and that pager is the whole content view.
 */
package com.talnorex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看帖子图片，左右滑动翻页
 */
public class ImagePagerActivity extends AppCompatActivity {
    public static final String INTENT_IMGURLS = "imgurls";
    public static final String INTENT_POSITION = "position";

    /**
     * The URL list is copied into an ArrayList because that is the type string-array extras take,
     * so a null list throws here; position becomes the page shown first.
     */
    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position, ImageSize imageSize) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<>(imgUrls));
        intent.putExtra(INTENT_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is null when the extra is missing, and getCount then reports zero pages, so
        // instantiateItem is never called.
        final List<String> imgUrls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
        int position = getIntent().getIntExtra(INTENT_POSITION, 0);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls == null ? 0 : imgUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView, so an identity comparison is
                // enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Caching every version on disk lets a page swiped back to reuse its download, and
                // the placeholder color shows until the image arrives.
                Glide.with(ImagePagerActivity.this)
                        .load(imgUrls.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.bg_no_photo)
                        .into(imageView);
                // The adapter must attach the page to the container itself; destroyItem detaches
                // the same view when the pager drops the page.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the index applies to the loaded pages; ViewPager clamps an
        // index past the last page to the last one.
        viewPager.setCurrentItem(position);
        setContentView(viewPager);
    }

    /**
     * 点击的图片的大小
     */
    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
