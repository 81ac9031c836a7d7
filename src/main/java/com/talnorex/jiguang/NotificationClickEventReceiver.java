package com.talnorex.jiguang;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;

import com.talnorex.activity.OtherCommentActivity;
import com.talnorex.activity.OtherFavortActivity;
import com.talnorex.eventbus.CommentCountEvent;
import com.talnorex.eventbus.ResetCommentCountEvent;
import com.talnorex.eventbus.ResetPraiseCountEvent;
import com.talnorex.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns IM notification taps into screen navigation; the text of a message decides which screen
 * opens and which unread counters are cleared.
 */
public class NotificationClickEventReceiver {
    private static final String TAG = NotificationClickEventReceiver.class.getSimpleName();
    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        this.mContext = context;
        // Registering here means onEvent is delivered only after an instance is built; the held
        // context is used to start activities from outside an activity.
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        if (null == event) {
            Log.w(TAG, "[onNotificationClick] message is null");
            return;
        }
        Message message = event.getMessage();
        if (null != message && message.getContentType() == ContentType.text) {
            TextContent textContent = (TextContent) message.getContent();
            // Matching is on the exact Chinese text, so any change to the sender's wording
            // silently stops this branch from firing.
            if (textContent.getText().equals("给您发了一条新的回复")) {
                Intent intent = new Intent(mContext, OtherCommentActivity.class);
                // NEW_TASK is required because mContext may not be an activity; CLEAR_TOP reuses
                // an existing instance instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //重置数据
                EventBus.getDefault().post(new ResetCommentCountEvent());
                //刷新数据
                int count = SharedUtils.getUserPraise(mContext) + SharedUtils.getUserComment(mContext);
                EventBus.getDefault().post(new CommentCountEvent(count));

                mContext.startActivity(intent);
            }
            // Not an else-if: both branches are tested, but one text can satisfy only one of them.
            if (textContent.getText().equals("点赞了您的帖子")) {
                Intent intent = new Intent(mContext, OtherFavortActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //清零
                SharedUtils.saveUserPraise(mContext, 0);
                //重置数据
                EventBus.getDefault().post(new ResetPraiseCountEvent());
                //刷新数据
                int count = SharedUtils.getUserPraise(mContext) + SharedUtils.getUserComment(mContext);
                EventBus.getDefault().post(new CommentCountEvent(count));

                mContext.startActivity(intent);
            }
        }
    }
}
