/*
 * Each instance owns the head view it inflates and keeps its three widgets in fields.
 * getPersonHeadView must run before anything else, because showUser and the event handler use
 * those fields. The instance subscribes to the default EventBus when the view is built. From then
 * on, every state change goes through SharedUtils first and the view redraws from there.
 */
package com.talnorex.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.bean.circleBean.User;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.utils.GlideRoundTransform;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The head of the "me" tab: the avatar and name from SharedUtils and, while signed out, a sign-in
 * button. Sign-in: JVerification's one-click loginAuth gives the phone number → add_user.php gives
 * (or creates) the user, stored in SharedUtils → the JMessage user is registered (which fails when
 * it already exists) and logged in → LoginEvent("login") is posted. The head follows LoginEvents
 * (sign-in and sign-out) from then on.
 */
public class PersonHeadDataEngine {
    /**
     * Used by both register and login, so every account gets this same value.
     */
    private static final String JMESSAGE_PASSWORD = "JMESSAGE_PASSWORD_PLACEHOLDER";
    /**
     * Used for inflating, Glide, SharedUtils, toasts and the sign-in flow, and held for the
     * engine's lifetime.
     */
    private Context mContext;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView btn_login;

    public PersonHeadDataEngine(Context context) {
        this.mContext = context;
    }

    public View getPersonHeadView() {
        // Inflated without a parent, so the caller decides where it is attached.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.head_person, null, false);
        iv_head = headView.findViewById(R.id.iv_person_head);
        tv_name = headView.findViewById(R.id.tv_person_name);
        btn_login = headView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Drawn before registering, so the head shows stored data even if no event ever arrives.
        showUser();
        // EventBus throws if the same subscriber registers twice, so a second call on one instance
        // fails here.
        EventBus.getDefault().register(this);
        return headView;
    }

    private void showUser() {
        // Signed in means a phone is stored. Without one, the name is hidden and the sign-in
        // button is shown.
        boolean signedIn = SharedUtils.getUserPhone(mContext) != null;
        // The image is disk-cached and rounded with the default radius; bg_no_photo shows until it
        // is ready.
        Glide.with(mContext).load(SharedUtils.getHeadUrl(mContext)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext)).into(iv_head);
        tv_name.setText(SharedUtils.getUserName(mContext));
        tv_name.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        btn_login.setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }

    private void login() {
        JVerificationInterface.loginAuth(mContext, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // Only code 6000 continues, passing content to addUser as the phone. Any other
                // code shows content in the failure toast.
                if (code == 6000) {
                    addUser(content);
                } else {
                    ToastUtil.showInCenter("一键登录失败：" + content);
                }
            }
        });
    }

    private void addUser(final String phone) {
        APP.getInstance().getEngine().addUserData(phone).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                // The profile is stored before the messaging steps, so SharedUtils holds it even
                // if register or login later fails.
                SharedUtils.saveUserInformation(mContext, user.getName(), user.getHeadUrl(), user.getId(),
                        user.getIsvip());
                // A failed register means the user exists already: log in either way
                JMessageClient.register(phone, JMESSAGE_PASSWORD, new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        // Runs inside the register callback whatever the result, so login always
                        // follows the register attempt.
                        JMessageClient.login(phone, JMESSAGE_PASSWORD, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                // Posted whatever login returns, so the head redraws from the
                                // stored profile in every case.
                                EventBus.getDefault().post(new LoginEvent("login"));
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // On a network or conversion failure nothing is stored and no event is posted, so
                // the sign-in button stays visible.
                ToastUtil.showInCenter("oops！服务器开小差了。");
            }
        });
    }

    @Subscribe
    public void onMessageEvent(LoginEvent event) {
        showUser();
    }
}
