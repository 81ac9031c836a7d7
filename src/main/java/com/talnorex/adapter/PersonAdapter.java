/*
 * Shows one item_person row for each PersonViewBean, with its title and its image loaded by Glide,
 * and reports clicks by position to an optional listener.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnorex.R;
import com.talnorex.bean.PersonViewBean;

import java.util.List;

/**
 * The menu rows of the "me" tab: an image (http or android.resource URI) and a title. It keeps
 * the list it is given, so PersonFragment adds and removes the sign-out row in place.
 */
public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {
    private Context mContext;
    private List<PersonViewBean> mDatas;
    private RecycleViewItemListener mListener;

    public PersonAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only the reference is stored, so the caller must notify the adapter after setting or
     * changing the list.
     */
    public void setDatas(List<PersonViewBean> datas) {
        this.mDatas = datas;
    }

    public void setOnItemClickListener(RecycleViewItemListener listener) {
        this.mListener = listener;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_person, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {
        PersonViewBean bean = mDatas.get(position);
        holder.tv_title.setText(bean.getTitle());
        // Glide loads the image value as given and shows a placeholder color until it arrives.
        Glide.with(mContext).load(bean.getImg()).placeholder(R.color.bg_no_photo).into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one from the last bind, so after rows are added or removed
                // the adapter must be notified for clicks to report current positions.
                if (mListener != null) {
                    mListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setDatas the list is null and no rows are shown.
        return mDatas == null ? 0 : mDatas.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_title;

        PersonViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_person_img);
            tv_title = itemView.findViewById(R.id.tv_person_title);
        }
    }
}
