/*
 * Lists the users whom the current user follows. Each row has a name, an avatar and a button
 * labelled "取消关注". Tapping a row opens MyTopicActivity with the user's phone, name and avatar URL.
 * Tapping the button first asks for confirmation in an AlertDialog. Only the positive choice
 * builds a "delFollow" request with the followed user's phone, the signed-in user's phone from
 * SharedUtils and the row index, and hands it to ActionPresenter.delData. The presenter must
 * therefore be set before a confirm tap, and setDatas does no refresh of its own.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.GlideRoundTransform;
import com.talnorex.utils.SharedUtils;

import java.util.List;

public class FollowOtherAdapter extends RecyclerView.Adapter<FollowOtherAdapter.FollowViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until setDatas is called, and getItemCount returns 0 in that state.
     */
    private List<User> mDatas;
    private ActionPresenter actionPresenter;
    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.actionPresenter = actionPresenter;
    }
    /**
     * Stores the given reference as is, with no copy and no notify call, so the caller must
     * refresh the RecyclerView itself.
     */
    public void setDatas(List<User> mDatas) {
        this.mDatas = mDatas;
    }

    public FollowOtherAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 将自定义的子项布局加载进来
        View view = mInflater.inflate(R.layout.item_follow, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FollowViewHolder holder, final int position) {
        final User userData = mDatas.get(position);
        holder.tv_username.setText(userData.getName());
        // The label is set on every bind, so a recycled row always shows the unfollow text
        // whatever it held before.
        holder.btn_follow.setText("取消关注");

        // Shows the placeholder colour until the avatar loads, skips any transition, caches source
        // and transformed images on disk, and passes 5 to GlideRoundTransform.
        Glide.with(mContext).load(userData.getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo).dontAnimate().transform(new GlideRoundTransform(mContext, 5))
                .into(holder.img_userHead);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyTopicActivity.class);
                // Sends the phone from getUserphone under the "userid" key, alongside the display
                // name and avatar URL.
                intent.putExtra("userid", userData.getUserphone());
                intent.putExtra("username", userData.getName());
                intent.putExtra("headUrl", userData.getHeadUrl());
                mContext.startActivity(intent);
            }
        });
        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog sits between the tap and the request, so a tap alone never sends
                // anything.
                new AlertDialog.Builder(mContext).setTitle("确定取消关注吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Array order is action key, followed user's phone, current user's
                                // phone, then the index last. For example, row 3 gives
                                // {"delFollow", followedPhone, myPhone, "3"}. The target user is
                                // re-read from mDatas at confirm time.
                                String[] params = {"delFollow", mDatas.get(position).getUserphone(), SharedUtils.getUserPhone(mContext), String.valueOf(position)};
                                actionPresenter.delData(params);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * Hands out the live backing list, so removals made through it show up in later binds and
     * counts.
     */
    public List<User> getDataList() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        ImageView img_userHead;
        TextView tv_username;
        TextView btn_follow;

        FollowViewHolder(View itemView) {
            super(itemView);
            img_userHead = itemView.findViewById(R.id.img_userHead);
            tv_username = itemView.findViewById(R.id.tv_username);
            btn_follow = itemView.findViewById(R.id.btn_follow);
        }
    }
}
