/*
 * Stand-in for JMessage's JMessageClient (the IM SDK can't be had here): an in-process IM service.
 * For this process it keeps the registered users (name, password, nickname, avatar file), the
 * conversations of each user and the messages sent to each. A message reaches its target at once
 * when the target is the user logged in here, otherwise at the target's next login. Reaching the
 * user means a MessageEvent for the event receivers and, unless the notification flag is 0, a
 * notification whose tap posts a NotificationClickEvent. Callbacks and events run on the main
 * thread. App keys are ignored: the stand-in serves one app.
 */
package cn.jpush.im.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {
    private static final String TAG = "JMessageClient";
    private static final String CHANNEL_ID = "jmessage";
    private static final String ACTION_CLICK_SUFFIX = ".jmessage.NOTIFICATION_CLICK";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";

    /** A user name known to the service; registered once it has a password. */
    private static class Account {
        final UserInfo info;
        String password;
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final List<Message> pending = new ArrayList<>();

        Account(String userName) {
            info = new UserInfo(userName);
        }
    }

    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final List<Object> sReceivers = new ArrayList<>();
    private static final Map<Integer, Message> sNotified = new HashMap<>();
    private static Account sMe;
    private static Context sContext;
    private static int sNotificationFlag = 1;
    private static int sLastNotificationId;

    private static final BroadcastReceiver sClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = sNotified.remove(intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
            if (message != null) {
                dispatch(new NotificationClickEvent(message));
            }
        }
    };

    /**
     * Starts the service afresh for this process (no users, no receivers, nobody logged in) and
     * registers the receiver of notification taps.
     */
    public static void init(Context context, boolean msgRoaming) {
        // Each call drops every account, conversation and queued message; JMessage keeps these on
        // its servers, so a new init there loses nothing.
        sContext = context.getApplicationContext();
        sAccounts.clear();
        sReceivers.clear();
        sNotified.clear();
        sMe = null;
        IntentFilter filter = new IntentFilter(sContext.getPackageName() + ACTION_CLICK_SUFFIX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sContext.registerReceiver(sClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sContext.registerReceiver(sClickReceiver, filter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Nothing is logged by this stand-in.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * 0 turns the notifications of delivered messages off; any other value leaves them on.
     */
    public static void setNotificationFlag(int flag) {
        sNotificationFlag = flag;
    }

    public static void registerEventReceiver(Object receiver) {
        if (!sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        sReceivers.remove(receiver);
    }

    /**
     * Code 0, or 1 when the name is missing or taken.
     */
    public static void register(String userName, String password, BasicCallback callback) {
        if (userName == null || password == null || account(userName).password != null) {
            result(callback, 1, "user name missing or taken");
            return;
        }
        account(userName).password = password;
        result(callback, 0, "Success");
    }

    /**
     * Code 0 for a registered user with the right password, then the messages that reached the
     * user while logged out are delivered; 2 for an unknown user, 3 for a wrong password.
     */
    public static void login(String userName, String password, BasicCallback callback) {
        Account account = sAccounts.get(userName);
        if (account == null || account.password == null) {
            result(callback, 2, "user not registered");
            return;
        }
        if (!account.password.equals(password)) {
            result(callback, 3, "wrong password");
            return;
        }
        sMe = account;
        result(callback, 0, "Success");
        List<Message> queued = new ArrayList<>(account.pending);
        account.pending.clear();
        for (Message message : queued) {
            deliver(message);
        }
    }

    public static void logout() {
        sMe = null;
    }

    public static UserInfo getMyInfo() {
        return sMe == null ? null : sMe.info;
    }

    /**
     * Saves the given field of {@code info} as the logged-in user's; code 4 when logged out.
     */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (sMe == null) {
            result(callback, 4, "not logged in");
            return;
        }
        if (field == UserInfo.Field.nickname) {
            sMe.info.setNickname(info.getNickname());
        }
        result(callback, 0, "Success");
    }

    /**
     * Makes {@code avatar} the logged-in user's avatar; code 4 when logged out, 5 when the file
     * does not exist.
     */
    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        if (sMe == null) {
            result(callback, 4, "not logged in");
            return;
        }
        if (avatar == null || !avatar.isFile()) {
            result(callback, 5, "avatar file not found");
            return;
        }
        sMe.info.setAvatarFile(avatar);
        result(callback, 0, "Success");
    }

    /**
     * The logged-in user's conversation with {@code userName}, or null if there is none.
     */
    public static Conversation getSingleConversation(String userName, String appKey) {
        return sMe == null ? null : sMe.conversations.get(userName);
    }

    /**
     * The logged-in user's conversations; empty when there are none or nobody is logged in.
     */
    public static List<Conversation> getConversationList() {
        return sMe == null ? new ArrayList<Conversation>() : new ArrayList<>(sMe.conversations.values());
    }

    /**
     * Stores the message in the sender's conversation and a received copy in the target's; the
     * copy reaches the target at once when the target is logged in here, otherwise at its next
     * login. A message made while logged out has no sender and is not sent.
     */
    public static void sendMessage(Message message) {
        UserInfo from = message.getFromUser();
        if (from == null) {
            Log.w(TAG, "sendMessage: not logged in, message dropped");
            return;
        }
        UserInfo to = (UserInfo) message.getTargetInfo();
        conversation(account(from.getUserName()), to).addMessage(message);
        // Delivery stays inside this process, so only accounts made here ever receive; JMessage
        // sends through its servers to other devices.
        Account target = account(to.getUserName());
        Message received = new Message(message.getContent(), MessageDirect.receive, from, from,
                message.getCreateTime());
        conversation(target, from).addMessage(received);
        if (target == sMe) {
            deliver(received);
        } else {
            target.pending.add(received);
        }
    }

    /**
     * For Conversation.createSingleConversation: the logged-in user's conversation with
     * {@code userName}, made if missing; logged out, a conversation that is kept nowhere.
     */
    public static Conversation openConversation(String userName) {
        UserInfo target = account(userName).info;
        return sMe == null ? new Conversation(null, target) : conversation(sMe, target);
    }

    private static Account account(String userName) {
        Account account = sAccounts.get(userName);
        if (account == null) {
            account = new Account(userName);
            sAccounts.put(userName, account);
        }
        return account;
    }

    private static Conversation conversation(Account owner, UserInfo target) {
        Conversation conversation = owner.conversations.get(target.getUserName());
        if (conversation == null) {
            conversation = new Conversation(owner.info, target);
            owner.conversations.put(target.getUserName(), conversation);
        }
        return conversation;
    }

    private static void result(final BasicCallback callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }

    private static void deliver(final Message message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(new MessageEvent(message));
            }
        });
        if (sNotificationFlag != 0 && sContext != null) {
            showNotification(message);
        }
    }

    /**
     * Calls each receiver's public onEvent methods whose parameter takes this event.
     */
    private static void dispatch(Object event) {
        // Only methods named onEvent are called, always on the main thread; JMessage's receivers
        // may also declare onEventMainThread, which this stub never calls.
        for (Object receiver : new ArrayList<>(sReceivers)) {
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals("onEvent") && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }

    private static void showNotification(Message message) {
        int id = ++sLastNotificationId;
        sNotified.put(id, message);
        Intent click = new Intent(sContext.getPackageName() + ACTION_CLICK_SUFFIX)
                .setPackage(sContext.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent tap = PendingIntent.getBroadcast(sContext, id, click, flags);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(sContext, CHANNEL_ID)
                : new Notification.Builder(sContext);
        UserInfo from = message.getFromUser();
        String text = message.getContent() instanceof TextContent
                ? ((TextContent) message.getContent()).getText() : "";
        builder.setSmallIcon(sContext.getApplicationInfo().icon)
                .setContentTitle(from.getNickname() != null ? from.getNickname() : from.getUserName())
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(tap);
        NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
