/*
 * Holds the views of a received text message row: time, sender avatar, message text and sender
 * nickname. The constructor looks each view up once from the inflated item view.
 */
package com.talnorex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;

class ReceiveTextViewHolder extends RecyclerView.ViewHolder {

    TextView txt_receiveTime_text;//时间
    ImageView sdv_receiveAvatarIm_text;//对方头像
    TextView txt_receiveMsgContent_text;//对方消息
    /**
     * Sender nickname; the sent-text holder has a matching field, but the voice holders do not.
     */
    TextView txt_receiveMsgNickName;


    /**
     * Each lookup casts to the field's type, so the layout's views must be of these widget types.
     */
    public ReceiveTextViewHolder(View itemView) {
        super(itemView);
        txt_receiveTime_text = itemView.findViewById(R.id.txt_receiveTime_text);
        sdv_receiveAvatarIm_text = itemView.findViewById(R.id.sdv_receiveAvatarIm_text);
        txt_receiveMsgContent_text = itemView.findViewById(R.id.txt_receiveMsgContent_text);
        txt_receiveMsgNickName = itemView.findViewById(R.id.txt_receiveMsgNickName);
    }
}
