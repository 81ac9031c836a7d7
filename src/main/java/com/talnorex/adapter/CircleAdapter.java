/*
 * Feeds a RecyclerView with CircleItem posts and binds each post's author, text, photos, likes,
 * comments, delete button and collect button into one inflated layout. Taps never edit the list
 * directly. Instead they build a string array whose first element names the action, usually
 * followed by the adapter position and an id, and pass it to the ActionPresenter through addData,
 * delData or updateData. The acting user is the phone stored in SharedUtils, which is compared
 * with user ids to decide the delete button, comment permissions and like state. setDatas and
 * setActionPresenter must be called before binding, because getItemViewType and onBindViewHolder
 * read mDatas and the handlers call the presenter.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.activity.ImagePagerActivity;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.activity.ThreadActivity;
import com.talnorex.adapter.viewholder.CircleViewHolder;
import com.talnorex.adapter.viewholder.ImageViewHolder;
import com.talnorex.bean.circleBean.ActionItem;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.PhotoInfo;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.GlideRoundTransform;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.UrlUtils;
import com.talnorex.widgets.CommentListView;
import com.talnorex.widgets.ExpandTextView;
import com.talnorex.widgets.MultiImageView;
import com.talnorex.widgets.PraiseListView;
import com.talnorex.widgets.SnsPopupWindow;
import com.talnorex.widgets.dialog.CommentDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CircleAdapter extends RecyclerView.Adapter {
    /**
     * Post type value that maps to view type 1. Any other value, including null, maps to view type
     * 0.
     */
    private static final String TYPE_IMG = "1";

    private Context context;
    /**
     * Backing list of posts. Several handlers read it again at click time using the position
     * captured at bind time.
     */
    private List<CircleItem> mDatas;
    /**
     * Receives every user action. It is set after construction, and some handlers check it for
     * null before using it.
     */
    private ActionPresenter actionPresenter;

    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.actionPresenter = actionPresenter;
    }

    /**
     * Only stores the reference. Nothing here notifies the RecyclerView, so the caller has to
     * trigger a refresh.
     */
    public void setDatas(List<CircleItem> datas) {
        mDatas = datas;
    }

    /**
     * Creates an empty list on first access when none was set, so a caller can add posts to the
     * returned list and getItemCount will then count them.
     */
    public List<CircleItem> getDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    public CircleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a post with type "1" gets 1, and one with "0" or null gets 0. TYPE_IMG is the
        // receiver of equals, so a null type does not throw.
        return TYPE_IMG.equals(mDatas.get(position).getType()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_circle_item, parent, false);
        RecyclerView.ViewHolder holder = null;
        // Both view types get the image holder; a post without photos hides its grid.
        switch (viewType) {
            case 0:
            case 1:
                holder = new ImageViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CircleViewHolder viewHolder = (CircleViewHolder) holder;
        final CircleItem circleItem = mDatas.get(position);
        final String circleId = circleItem.getId();
        String name = circleItem.getUser().getName();
        String headImg = circleItem.getUser().getHeadUrl();
        String contentStr = circleItem.getContent();
        String createTime = circleItem.getCreateTime();

        // hasFavort and hasComment decide which parts of the like and comment block are shown
        // further down.
        final List<FavortItem> favortDatas = circleItem.getFavorters();
        final List<CommentItem> commentsDatas = circleItem.getComments();
        boolean hasFavort = circleItem.hasFavort();
        boolean hasComment = circleItem.hasComment();

        //头像
        Glide.with(context)
                .load(headImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(context))
                .into(viewHolder.headIv);
        viewHolder.nameTv.setText(name);
        viewHolder.timeTv.setText(createTime);

        // Name and avatar both open the author's topic page. The extras are read from mDatas at
        // click time using the bound position, not from the circleItem captured above.
        viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyTopicActivity.class);
                intent.putExtra("userid", mDatas.get(position).getUser().getId());
                intent.putExtra("username", mDatas.get(position).getUser().getName());
                intent.putExtra("headUrl", mDatas.get(position).getUser().getHeadUrl());
                context.startActivity(intent);
            }
        });
        viewHolder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyTopicActivity.class);
                intent.putExtra("userid", mDatas.get(position).getUser().getId());
                intent.putExtra("username", mDatas.get(position).getUser().getName());
                intent.putExtra("headUrl", mDatas.get(position).getUser().getHeadUrl());
                context.startActivity(intent);
            }
        });

        //内容
        if (!TextUtils.isEmpty(contentStr)) {
            // The expanded state lives on the CircleItem. The listener writes it back and each
            // bind restores it, so a recycled view shows the state of the post it now holds.
            viewHolder.contentTv.setExpand(circleItem.isExpand());
            viewHolder.contentTv.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                @Override
                public void statusChange(boolean isExpand) {
                    circleItem.setExpand(isExpand);
                }
            });
            // The text goes through UrlUtils.formatUrlString before it is displayed.
            viewHolder.contentTv.setText(UrlUtils.formatUrlString(contentStr));
            // Tapping the text opens this post's thread page, which is the same target as tapping
            // the whole row.
            viewHolder.contentTv.setOnItemClickListener(new ExpandTextView.ExpandTextViewListener() {
                @Override
                public void onItemClick(View v) {
                    Intent intent = new Intent(context, ThreadActivity.class);
                    intent.putExtra("threadid", circleItem.getId());
                    context.startActivity(intent);

                }
            });
        }
        // Visibility is set on every bind, so a recycled view that showed text is hidden again for
        // a post with empty content.
        viewHolder.contentTv.setVisibility(TextUtils.isEmpty(contentStr) ? View.GONE : View.VISIBLE);

        //整个item点击
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThreadActivity.class);
                intent.putExtra("threadid", circleItem.getId());
                context.startActivity(intent);
            }
        });
        //删除按钮一行，当前登录用户才显示
        if (SharedUtils.getUserPhone(context)!=null){
            // The delete button appears only when the stored phone equals the author's id. Stored
            // "A" with author "A" shows it; author "B", or no stored phone, hides it.
            if (SharedUtils.getUserPhone(context).equals(circleItem.getUser().getId())) {
                viewHolder.deleteBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteBtn.setVisibility(View.GONE);
            }
        } else {
            viewHolder.deleteBtn.setVisibility(View.GONE);
        }
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPresenter != null) {
                    // The delete request carries the action key, the post position as text and the
                    // post id.
                    String[] deleteData = {"deleteCircle", String.valueOf(position), circleId};
                    actionPresenter.delData(deleteData);
                }
            }
        });
        //判断是否有点赞或评论 显示布局，没有则隐藏
        if (!hasFavort && !hasComment) {
            // With neither likes nor comments the whole block is hidden, and its inner lists keep
            // whatever visibility they had before.
            viewHolder.digCommentBody.setVisibility(View.GONE);
        } else {
            //点赞列表
            if (hasFavort) {
                viewHolder.praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Here position is the index in the like list and shadows the post
                        // position. The tapped liker's id, name and avatar go to updateData under
                        // clickPraise, with no config.
                        String userName = favortDatas.get(position).getUser().getName();
                        String[] params = {"clickPraise", favortDatas.get(position).getUser().getId(), userName, favortDatas.get(position).getUser().getHeadUrl()};
                        actionPresenter.updateData(params, null);
                    }
                });
                viewHolder.praiseListView.setDatas(favortDatas);
                viewHolder.praiseListView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.praiseListView.setVisibility(View.GONE);
            }
            //评论列表
            if (hasComment) {
                viewHolder.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int commentPosition) {
                        // Tapping a comment requires a stored phone. Without one, only a toast is
                        // shown.
                        if (SharedUtils.getUserPhone(context)==null){
                            ToastUtil.showInCenter("登录之后才能评论");
                            return;
                        }
                        //如果是自己的评论，就复制或删除
                        CommentItem commentItem = commentsDatas.get(commentPosition);
                        // For the viewer's own comment, a CommentDialog is opened with that
                        // comment and the post position.
                        if (SharedUtils.getUserPhone(context).equals(commentItem.getUser().getId())) {
                            CommentDialog dialog = new CommentDialog(context, actionPresenter, commentItem, position);
                            dialog.show();
                        } else {
                            // 如果当前用户为vip会员，或者当前用户是帖子发布者，则将“吐槽”操作转为回复该评论
                            if (SharedUtils.getUserIsVIP(context).equals("1") || SharedUtils.getUserPhone(context).equals(circleItem.getUser().getId())) {
                                if (actionPresenter != null) {
                                    // The reply config records the post, the comment, the user
                                    // being replied to and the post id. showEditTextBody then asks
                                    // the presenter to open the input.
                                    CommentConfig config = new CommentConfig();
                                    config.circlePosition = position;
                                    config.commentPosition = commentPosition;
                                    config.commentType = CommentConfig.Type.REPLY;
                                    config.replyUser = commentItem.getUser();
                                    config.id = circleItem.getId();
                                    String[] params = {"showEditTextBody"};
                                    actionPresenter.updateData(params, config);
                                }
                            } else {
                                ToastUtil.showInCenter("仅认证律师和本帖咨询者具有回复权限");
                            }
                        }
                    }
                });

                viewHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int commentPosition) {
                        if (SharedUtils.getUserPhone(context)==null){
                            ToastUtil.showInCenter("登录之后才能复制");
                            return;
                        }
                        CommentItem commentItem = commentsDatas.get(commentPosition);
                        // Once the user is logged in, a long press opens the same dialog for any
                        // comment, whether it is their own or not.
                        CommentDialog dialog = new CommentDialog(context, actionPresenter, commentItem, position);
                        dialog.show();
                    }
                });
                // The comment list is given the presenter and the whole post, not just
                // commentsDatas.
                viewHolder.commentList.setActionPresenter(actionPresenter);
                viewHolder.commentList.setDatas(circleItem);
                viewHolder.commentList.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentList.setVisibility(View.GONE);
            }
            viewHolder.digCommentBody.setVisibility(View.VISIBLE);
        }
        // The divider is shown only when both likes and comments exist, because it separates the
        // two lists.
        viewHolder.digLine.setVisibility(hasFavort && hasComment ? View.VISIBLE : View.GONE);
        //赞、评论 按钮显示
        final SnsPopupWindow snsPopupWindow = viewHolder.snsPopupWindow;
        // A non-empty id means the stored user has liked this post. The same id goes to the popup
        // listener so an unlike request can name that like.
        String curUserFavortId = circleItem.getCurUserFavortId(SharedUtils.getUserPhone(context));
        if (!TextUtils.isEmpty(curUserFavortId)) { //当前用户点过赞
            // The first action's title is the state the popup click reads back: "取消" leads to
            // deleteFavort and "赞" leads to addFavort.
            snsPopupWindow.getmActionItems().get(0).mTitle = "取消";
        } else {  //当前用户未点赞
            snsPopupWindow.getmActionItems().get(0).mTitle = "赞";
        }
        // update is called after the title changes so the popup shows the new text.
        snsPopupWindow.update();
        // A new listener is made on each bind, carrying this post's position, item and like id,
        // which also resets its tap timer.
        snsPopupWindow.setmItemClickListener(new PopupItemClickListener(position, circleItem, curUserFavortId));

        //"点击小框"
        viewHolder.snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                snsPopupWindow.showPopupWindow(v);
            }
        });

        //收藏
        if(circleItem.getCurUserCollect(SharedUtils.getUserPhone(context),mDatas.get(position).getId()).isEmpty()){
            // The label doubles as state. An empty result from getCurUserCollect shows "收藏" and
            // anything else shows "取消收藏"; the click handler below chooses add or remove by
            // comparing this text.
            viewHolder.collect.setText("收藏");
        }else{
            viewHolder.collect.setText("取消收藏");
        }

        viewHolder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //判断是收藏还是取消收藏
                if (viewHolder.collect.getText().equals("取消收藏")) {
                    // The removal request sends the position, the post id and the stored phone.
                    String[] params = {"deleteCollect", String.valueOf(position), mDatas.get(position).getId(), SharedUtils.getUserPhone(context)};
                    actionPresenter.delData(params);
                } else {
                    // Adding a collect requires a stored phone; without one, a toast is shown and
                    // nothing is sent.
                    if (SharedUtils.getUserPhone(context)==null){
                        ToastUtil.showInCenter("登录之后才能收藏帖子");
                        return;
                    }
                    String[] params = {"addCollect", String.valueOf(position), mDatas.get(position).getId(), SharedUtils.getUserPhone(context)};
                    actionPresenter.addData(params, null);
                }
            }
        });

        // The photo grid is handled only for view type 1. URLs are taken from each PhotoInfo's
        // url, and a null photo list counts as no photos.
        if (viewHolder.viewType == 1 && viewHolder instanceof ImageViewHolder) {
            List<PhotoInfo> photos = circleItem.getPhotos();
            final List<String> photoUrls = new ArrayList<>();
            if (photos != null) {
                for (PhotoInfo photo : photos) {
                    photoUrls.add(photo.url);
                }
            }
            // With at least one URL the grid is shown, and a tap opens the image pager at the
            // tapped index, sized from the tapped view's measured width and height. With no URLs
            // the grid is hidden.
            if (photoUrls.size() > 0) {
                ((ImageViewHolder) holder).multiImageView.setVisibility(View.VISIBLE);
                ((ImageViewHolder) holder).multiImageView.setList(photoUrls);
                ((ImageViewHolder) holder).multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(context, photoUrls, position, imageSize);
                    }
                });
            } else {
                ((ImageViewHolder) holder).multiImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No list yet means zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Handles the popup's actions for one post: index 0 likes or unlikes, index 1 starts a public
     * comment, and any other index does nothing.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        /**
         * Like id found at bind time. It is used only for the unlike request.
         */
        private String mFavorId;
        private int mCirclePosition;
        private CircleItem mCircleItem;
        /**
         * Time of the last accepted like tap, kept per listener instance, for the 700 ms guard.
         */
        private long mLasttime = 0;

        public PopupItemClickListener(int circlePosition, CircleItem circleItem, String favorId) {
            this.mFavorId = favorId;
            this.mCirclePosition = circlePosition;
            this.mCircleItem = circleItem;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0: // 点赞/取消点赞
                    // 防止快速点击操作
                    if (System.currentTimeMillis() - mLasttime < 700) {
                        return;
                    }
                    // The timestamp is updated before the login check, so a tap that ends in the
                    // login toast still starts a new window. Example: taps at 1000, 1500 and 1800
                    // ms: the second is dropped (500 < 700) and the third runs (800 since the last
                    // accepted tap).
                    mLasttime = System.currentTimeMillis();
                    if (actionPresenter != null) {
                        // Add or remove is chosen by the title that onBindViewHolder set.
                        if (actionitem.mTitle.toString().equals("赞")) {
                            if (SharedUtils.getUserPhone(context)==null){
                                ToastUtil.showInCenter("登录之后才能点赞");
                                return;
                            }
                            String[] params = {"addFavort", String.valueOf(mCirclePosition), mCircleItem.getId()};
                            FavortItem favortItem = createFavortItem();
                            // The new like is sent as Gson JSON in a request body stored under the
                            // key FavortItem, alongside the string params.
                            HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
                            String json = new Gson().toJson(favortItem);
                            RequestBody requestBody =
                                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                            requestBodyMap.put("FavortItem", requestBody);
                            actionPresenter.addData(params, requestBodyMap);
                        } else {  //取消点赞
                            // The unlike request carries the position and the like id captured at
                            // bind time.
                            String[] params = {"deleteFavort", String.valueOf(mCirclePosition), mFavorId};
                            actionPresenter.delData(params);
                        }
                    }
                    break;
                case 1: // 评论
                    if (actionPresenter != null) {
                        if (SharedUtils.getUserPhone(context)==null){
                            ToastUtil.showInCenter("登录之后才能评论");
                            return;
                        }
                        // 仅vip会员或帖子发布者可以评论
                        if (SharedUtils.getUserIsVIP(context).equals("1") || SharedUtils.getUserPhone(context).equals(mCircleItem.getUser().getId())) {
                            // The public comment config holds the post position, the post id and
                            // the author as replyUser; commentPosition is left at its default.
                            CommentConfig config = new CommentConfig();
                            config.circlePosition = mCirclePosition;
                            config.commentType = CommentConfig.Type.PUBLIC;
                            config.id = mCircleItem.getId();
                            config.replyUser = mCircleItem.getUser();
                            String[] params = {"showEditTextBody"};
                            actionPresenter.updateData(params, config);
                        } else {
                            // Users who are neither VIP ("1") nor the post author only get a
                            // toast.
                            ToastUtil.showInCenter("仅认证律师和本帖咨询者具有回复权限");
                        }

                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Builds the like to send: a random UUID id, the stored user's phone, name and avatar, the
         * post author as the liked user, and today's date formatted with the year-month-day
         * pattern in the default locale.
         */
        private FavortItem createFavortItem() {
            FavortItem item = new FavortItem();
            item.setId(UUID.randomUUID().toString()); // 使用随机UUID作为点赞的Id
            item.setUser(new User(SharedUtils.getUserPhone(context),SharedUtils.getUserName(context),SharedUtils.getHeadUrl((context))));
            item.setToFavortUser(mCircleItem.getUser());
            item.setCreateTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
            return item;
        }
    }

}
