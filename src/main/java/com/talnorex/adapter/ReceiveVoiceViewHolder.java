/*
 * Holds the views of a received voice message row. It looks up the same view ids as the received
 * text row, minus the nickname.
 */
package com.talnorex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;

class ReceiveVoiceViewHolder extends RecyclerView.ViewHolder {

    TextView txt_receiveTime_text;//时间
    ImageView sdv_receiveAvatarIm_text;//对方头像
    TextView txt_receiveMsgContent_text;//对方消息


    public ReceiveVoiceViewHolder(View itemView) {
        super(itemView);
        txt_receiveTime_text = itemView.findViewById(R.id.txt_receiveTime_text);
        sdv_receiveAvatarIm_text = itemView.findViewById(R.id.sdv_receiveAvatarIm_text);
        txt_receiveMsgContent_text = itemView.findViewById(R.id.txt_receiveMsgContent_text);
    }
}
