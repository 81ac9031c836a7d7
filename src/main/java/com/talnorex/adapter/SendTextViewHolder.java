/*
 * Holds the views of a sent text message row: time, the user's own avatar, message text and
 * nickname. It mirrors the received-text holder, using the send-side view ids.
 */
package com.talnorex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;

class SendTextViewHolder extends RecyclerView.ViewHolder {

    TextView txt_sendTime_text;//时间
    ImageView sdv_sendAvatarIm_text;//我的头像
    TextView txt_sendMsgContent_text;//我的消息
    /**
     * Own nickname shown beside the sent message.
     */
    TextView txt_sendMsgNickName;

    public SendTextViewHolder(View itemView) {
        super(itemView);
        txt_sendTime_text = itemView.findViewById(R.id.txt_sendTime_text);
        sdv_sendAvatarIm_text = itemView.findViewById(R.id.sdv_sendAvatarIm_text);
        txt_sendMsgContent_text = itemView.findViewById(R.id.txt_sendMsgContent_text);
        txt_sendMsgNickName = itemView.findViewById(R.id.txt_sendMsgNickName);
    }
}
