/*
 * Lets the user change their display name. The text field starts with the stored name, and either
 * the keyboard's editor action or the save button sends a three-element params array to
 * ActionPresenter.updateData: this activity's simple class name, the trimmed name and the stored
 * phone. When the presenter answers through update2updateData, the returned User's name is saved
 * into SharedUtils with the stored head URL, phone and VIP flag. The messaging nickname is then
 * updated from that saved name, logging in first if JMessageClient has no current user. A
 * successful nickname update posts a LoginEvent and closes the screen.
 */
package com.talnorex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.talnorex.R;
import com.talnorex.bean.circleBean.User;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 用途：修改用户名
 */
public class ModifyUserNameActivity extends AppCompatActivity implements View.OnClickListener,
        IActionView
{
    private static final String TAG = ModifyUserNameActivity.class.getSimpleName();
    private EditText tv_username;
    /**
     * Created and attached in onCreate; its results come back through the IActionView callbacks
     * below, of which only update2updateData acts.
     */
    private ActionPresenter mActionPresenter;
    /**
     * Fetched in initView and shared by the editor-action listener and the save button.
     */
    private InputMethodManager imm;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView only registers listeners, which read mActionPresenter when they fire, so
        // assigning the presenter on the next line still happens before any user input can reach
        // them.
        initView();
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
    }

    private void initView()
    {
        Utils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_modifyusername);
        TextView tv_title = findViewById(R.id.tv_header_title);
        tv_title.setText(R.string.modifyname);
        ImageView iv_header_left = findViewById(R.id.iv_header_left);
        iv_header_left.setOnClickListener(this);
        ImageView iv_search = findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);
        RelativeLayout networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        TextView btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard to be shown when the window gets focus, so the name can be edited
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        tv_username = findViewById(R.id.tv_username);
        tv_username.setText(SharedUtils.getUserName(this));
        tv_username.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                //隐藏键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                String user_name = v.getText().toString().trim();
                // A blank or whitespace-only name sends nothing and only shows a centered toast;
                // the save button applies the same check.
                if (!user_name.isEmpty())
                {
                    String[] params = new String[3];
                    // params[0] names the caller for the presenter; the save path builds it with
                    // this.getClass().getSimpleName(), which gives the same string in this class.
                    params[0] = ModifyUserNameActivity.class.getSimpleName();
                    params[1] = user_name;
                    params[2] = SharedUtils.getUserPhone(ModifyUserNameActivity.this);
                    mActionPresenter.updateData(params, null);
                } else
                    ToastUtil.showInCenter("名字不能为空哦！");
                // Returning false leaves the editor action unconsumed, so the system's default
                // handling for it still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_save:
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                String user_name = tv_username.getText().toString().trim();
                if (!user_name.isEmpty())
                {
                    String[] params = new String[3];
                    params[0] = this.getClass().getSimpleName();
                    params[1] = user_name;
                    params[2] = SharedUtils.getUserPhone(this);
                    mActionPresenter.updateData(params, null);
                } else
                    ToastUtil.showInCenter("名字不能为空哦！");
                break;
            case R.id.iv_header_left:
                finish();
                break;
        }
    }

    /**
     * The loading and error callbacks are empty on this screen.
     */
    @Override
    public void showLoading(String content)
    {

    }

    @Override
    public void hideLoading()
    {

    }

    @Override
    public void showError(String msg)
    {

    }

    @Override
    public void update2loadData(String[] params, Object datas)
    {

    }

    @Override
    public void update2addData(String[] params, Object datas)
    {

    }

    @Override
    public void update2updateData(String[] params, Object datas)
    {
        // Only the name is taken from the response; head URL, phone and VIP flag are read back
        // from storage, so they are saved unchanged.
        User user = (User) datas;
        SharedUtils.saveUserInformation(ModifyUserNameActivity.this,user.getName(),SharedUtils.getHeadUrl(this),
                SharedUtils.getUserPhone(this),SharedUtils.getUserIsVIP(this));
        if(JMessageClient.getMyInfo() == null)//如果JMessageClient是空的，要先登录一次再执行修改用户名的操作
        {
            JMessageClient.login(SharedUtils.getUserPhone(this), "JMESSAGE_PASSWORD_PLACEHOLDER", new BasicCallback()
            {
                @Override
                public void gotResult(int responseCode, final String responseMessage)
                {
                    // Any non-zero code leaves the nickname untouched and the screen open.
                    if (responseCode == 0)
                        modifyUserName();
                }
            });
        }else
            modifyUserName();
    }

    /**
     * Reads the nickname from SharedUtils, so it must run after saveUserInformation, and it needs
     * getMyInfo to be non-null, which its two callers ensure. Only the nickname field is sent, and
     * success posts LoginEvent("login") before finishing.
     */
    private void modifyUserName()
    {
        UserInfo myInfo = JMessageClient.getMyInfo();
        myInfo.setNickname(SharedUtils.getUserName(this));
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo,
                new BasicCallback()
                {
                    @Override
                    public void gotResult(int responseCode, String responseMessage)
                    {
                        if(responseCode == 0)
                        {
                            EventBus.getDefault().post(new LoginEvent("login"));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void update2delData(String[] params, Object datas)
    {

    }
}
