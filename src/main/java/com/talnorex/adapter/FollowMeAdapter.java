/*
 * Lists users as rows, each with a name and avatar, and hides the row's follow button. Tapping a
 * row opens MyTopicActivity for that user, passing the user's phone, name and avatar URL as
 * extras. Data arrives through setDatas, and until then the list is null and the count is 0.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.GlideRoundTransform;

import java.util.List;

public class FollowMeAdapter extends RecyclerView.Adapter<FollowMeAdapter.FollowViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Has no initial value, so it stays null until setDatas runs; getItemCount maps that to zero
     * rows.
     */
    private List<User> mDatas;
    private ActionPresenter actionPresenter;
    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.actionPresenter = actionPresenter;
    }

    /**
     * Assigns the caller's list directly without notifying the RecyclerView, so the caller must
     * refresh after setting it.
     */
    public void setDatas(List<User> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public List<User> getDataList() {
        return mDatas;
    }

    public FollowMeAdapter(Context context) {
        this.mContext = context;
        // Creates the inflater once from the context so that each onCreateViewHolder call reuses
        // it.
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 将自定义的子项布局加载进来
        View view = mInflater.inflate(R.layout.item_follow, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FollowViewHolder holder, int position) {
        final User userData = mDatas.get(position);
        holder.tv_username.setText(userData.getName());
        // Hidden with GONE on every bind, so the button takes no layout space, including in
        // recycled views.
        holder.btn_follow.setVisibility(View.GONE);
        // dontAnimate shows the loaded avatar without a transition. The value 5 is passed to
        // GlideRoundTransform as its second argument, and the placeholder colour shows until the
        // load finishes.
        Glide.with(mContext).load(userData.getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo).dontAnimate().transform(new GlideRoundTransform(mContext, 5))
                .into(holder.img_userHead);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyTopicActivity.class);
                // The "userid" extra is filled from getUserphone, so the receiving activity gets
                // the phone value under that key.
                intent.putExtra("userid", userData.getUserphone());
                intent.putExtra("username", userData.getName());
                intent.putExtra("headUrl", userData.getHeadUrl());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Finds the avatar, name and button views once per inflated row for reuse on every bind.
     */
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
