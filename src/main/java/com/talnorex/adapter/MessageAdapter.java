/*
 * Holds a list of JMessage Conversation objects and inflates one item_message row for each entry.
 * getDatas returns the adapter's own list, so callers change the rows by editing that list and
 * then notifying the adapter. The row count follows the list's size, which starts at zero because
 * the list is created empty.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.model.Conversation;

/**
 * The conversation rows under the message tab's header. MessageFragment only clears the list;
 * nothing fills it yet, so a row has nothing to show.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private Context mContext;
    private List<Conversation> mDatas = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.mContext = context;
    }

    public List<Conversation> getDatas() {
        return mDatas;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
