package com.talnorex.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;

/**
 * Holds the views of a sent voice message row, including the resend and sending-state indicators.
 * Each view in the layout must have its field's widget type, otherwise construction throws
 * ClassCastException.
 */
class SendVoiceViewHolder extends RecyclerView.ViewHolder {

    TextView txt_sendTime_voice;//发送时间
    ImageView sdv_sendAvatarIm_voice;//我的头像
    TextView txt_sendMsgContent_voice;//我的消息
    ImageView iv_voice;
    TextView tv_voice_length;//语音长度
    ImageButton imgBtn_fail_resend;//重发按钮
    ImageView iv_back_sending;//发送状态的按钮

    public SendVoiceViewHolder(View itemView) {
        super(itemView);
        txt_sendTime_voice = itemView.findViewById(R.id.txt_sendTime_voice);
        sdv_sendAvatarIm_voice = itemView.findViewById(R.id.sdv_sendAvatarIm_voice);
        txt_sendMsgContent_voice = itemView.findViewById(R.id.txt_sendMsgContent_voice);
        iv_voice = itemView.findViewById(R.id.iv_voice);
        tv_voice_length = itemView.findViewById(R.id.tv_voice_length);
        imgBtn_fail_resend = itemView.findViewById(R.id.imgBtn_fail_resend);
        iv_back_sending = itemView.findViewById(R.id.iv_back_sending);
    }
}
