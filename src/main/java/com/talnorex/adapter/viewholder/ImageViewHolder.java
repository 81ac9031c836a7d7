/*
 * Image-grid list item holder: fills the item's ViewStub with the image-body layout and keeps its
 * MultiImageView for later binding.
 */
package com.talnorex.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.talnorex.R;
import com.talnorex.widgets.MultiImageView;

/**
 * 含图片的九宫格布局view holder
 */
public class ImageViewHolder extends CircleViewHolder {
    public MultiImageView multiImageView;
    public ImageViewHolder(View itemView) {
        super(itemView, 1);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.viewstub_imgbody);
            // A ViewStub inflates only once, so calling initSubView again with the same stub
            // throws IllegalStateException.
            View imgBody = viewStub.inflate();
            MultiImageView multiImg = imgBody.findViewById(R.id.multiImg);
            // If the inflated layout has no multiImg view, multiImageView stays null.
            if (multiImg != null) {
                this.multiImageView = multiImg;
            }
        }else{
            throw new IllegalArgumentException("viewStub is null...");
        }
    }

}
