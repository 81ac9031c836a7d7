/*
 * Renders a JMessage chat conversation in a RecyclerView and picks each row's layout from the
 * message's content type and direction. getItemViewType maps sent text, received text, sent voice
 * and received voice to view-type ints, and onCreateViewHolder turns those ints into holders.
 * onBindViewHolder then fills each holder according to its class. Sent rows use the signed-in
 * user's info, and received rows use the message's target user. The constructor reverses the given
 * list in place and keeps that same list, so messages later added through addMsgToList land after
 * the reversed items.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.utils.GlideRoundTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<Message> mMsgList = new ArrayList<>();
    /**
     * View-type codes returned by getItemViewType; only the values 0, 1, 4 and 5 are ever
     * produced.
     */
    private final int TYPE_RECEIVE_TXT = 0;
    private final int TYPE_SEND_TXT = 1;
    private final int TYPE_SEND_IMAGE = 2;
    private final int TYPE_RECEIVER_IMAGE = 3;
    private final int TYPE_SEND_VOICE = 4;
    private final int TYPE_RECEIVER_VOICE = 5;
    private final int TYPE_CUSTOM_TXT = 6;
    private float mDensity;
    public OnItemClickListener mOnItemClickListener;

    private RecyclerView.ViewHolder viewHolder;

    //调用ItemView的点击事件回调方法
    public interface OnItemClickListener {
        public void onItemClick(View view, String nickName, String text);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The list is not copied, so reversing it here also reorders the caller's list: A, B, C
     * becomes C, B, A before the first bind.
     */
    public ChatAdapter(Context context, List<Message> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mMsgList = list;
        //倒置list
        reverse(mMsgList);
        //手机像素密度
        mDensity = new DisplayMetrics().density;
    }

    private void reverse(List<Message> messages) {
        if (null != messages) {
            Collections.reverse(messages);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The final else takes any view type this adapter never produces and shows it as a
        // sent-text row.
        if (viewType == TYPE_SEND_TXT) {//TYPE_SEND_TXT 代表发文字
            return new SendTextViewHolder(mLayoutInflater.inflate(R.layout.item_chat_send_text, parent, false));
        } else if (viewType == TYPE_RECEIVE_TXT) {//TYPE_RECEIVE_TXT 代表收文字
            return new ReceiveTextViewHolder(mLayoutInflater.inflate(R.layout.item_chat_receive_text, parent, false));
        } else if (viewType == TYPE_SEND_VOICE) {
            return new SendVoiceViewHolder(mLayoutInflater.inflate(R.layout.item_chat_send_voice, parent, false));
        } else if (viewType == TYPE_RECEIVER_VOICE) {
            // Received voice messages are shown with the received-text layout.
            return new ReceiveTextViewHolder(mLayoutInflater.inflate(R.layout.item_chat_receive_text, parent, false));
        }
        else {
            return new SendTextViewHolder(mLayoutInflater.inflate(R.layout.item_chat_send_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type, so received voice rows fall into the
        // ReceiveTextViewHolder branch below.
        if (holder instanceof SendTextViewHolder) {
            // getItemViewType gives this holder only to sent text, so its content is always text.
            TextContent textContent = (TextContent) mMsgList.get(position).getContent();
            SendTextViewHolder sendTextViewHolder = (SendTextViewHolder) holder;
            sendTextViewHolder.txt_sendMsgContent_text.setText(textContent.getText());

            // Sent rows always show the signed-in user's nickname and avatar rather than data from
            // the message. The avatar is loaded from its local file only when one is set.
            UserInfo selfInfo = JMessageClient.getMyInfo();
            sendTextViewHolder.txt_sendMsgNickName.setText(selfInfo.getNickname());
            if (selfInfo.getAvatar() != null) {
                File file = selfInfo.getAvatarFile();

                Glide.with(mContext)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.bg_no_photo)
                        .transform(new GlideRoundTransform(mContext))
                        .into(sendTextViewHolder.sdv_sendAvatarIm_text);
            }
        } else if (holder instanceof SendVoiceViewHolder) {
            // The cast depends on getItemViewType giving this holder only to sent voice messages.
            // The duration is shown with a trailing double-quote mark, so a 7-second clip reads as
            // 7 followed by that mark.
            VoiceContent voiceContent = (VoiceContent) mMsgList.get(position).getContent();
            ((SendVoiceViewHolder) holder).tv_voice_length.setText(voiceContent.getDuration() + "\"");
        } else if (holder instanceof ReceiveTextViewHolder) {
            // Received voice and any other content share this holder; only text has words to show.
            MessageContent content = mMsgList.get(position).getContent();
            ReceiveTextViewHolder receiveTextViewHolder = (ReceiveTextViewHolder) holder;
            receiveTextViewHolder.txt_receiveMsgContent_text.setText(content instanceof TextContent ? ((TextContent) content).getText() : "");

            // The cast requires the message's target to be a UserInfo, and that user's nickname
            // and avatar label the received row.
            UserInfo targetInfo = (UserInfo) mMsgList.get(position).getTargetInfo();
            receiveTextViewHolder.txt_receiveMsgNickName.setText(targetInfo.getNickname());
            if (targetInfo.getAvatar() != null) {
                File file = targetInfo.getAvatarFile();

                Glide.with(mContext)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.bg_no_photo)
                        .transform(new GlideRoundTransform(mContext))
                        .into(receiveTextViewHolder.sdv_receiveAvatarIm_text);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message msg = mMsgList.get(position);
        // Content type and direction are combined: a voice message becomes 4 if sent and 5
        // otherwise, and a text message becomes 1 if sent and 0 otherwise.
        switch (msg.getContentType()) {
            case voice:
                if (msg.getDirect() == MessageDirect.send) {
                    return TYPE_SEND_VOICE;
                } else {
                    return TYPE_RECEIVER_VOICE;
                }
            case text:
                if (msg.getDirect() == MessageDirect.send) {
                    return TYPE_SEND_TXT;
                } else {
                    return TYPE_RECEIVE_TXT;
                }
            default:
                // The base class returns 0, which equals TYPE_RECEIVE_TXT, so other content types
                // are shown in the received-text row without words.
                return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike CategoryAdapter, there is no null check here, so the constructor must receive a
        // non-null list.
        return mMsgList.size();
    }

    public void addMsgToList(Message msg) {
        // Appends at the end and notifies only that slot: with three messages already shown, the
        // new one goes to index 3.
        mMsgList.add(msg);
        notifyItemInserted(mMsgList.size() - 1);
    }

    public Message getLastMsg() {
        // Returns the element at the end of the list, which is the most recently appended message;
        // on an empty list this throws IndexOutOfBoundsException.
        return mMsgList.get(mMsgList.size() - 1);
    }
}
