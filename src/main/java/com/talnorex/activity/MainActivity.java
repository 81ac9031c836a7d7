/*
 * Hosts the app's four-tab main screen: a ViewPager of home, publish, message and personal
 * fragments kept in step with a CommonTabLayout, so selecting either one moves the other. On
 * creation it starts network monitoring, builds the pages, requests storage and phone permissions
 * and registers with EventBus. It then shows the privacy dialog when consent is missing or the app
 * version has changed. Network changes are reposted as NetWorkEvent, SelectEvent posts switch
 * pages, and CommentCountEvent posts drive the badge on the message tab. Back must be pressed
 * twice within two seconds to leave.
 */
package com.talnorex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talnorex.R;
import com.talnorex.eventbus.CommentCountEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.SelectEvent;
import com.talnorex.fragment.HomeFragment;
import com.talnorex.fragment.MainAdapter;
import com.talnorex.fragment.MessageFragment;
import com.talnorex.fragment.PersonFragment;
import com.talnorex.fragment.PublishFragment;
import com.talnorex.networkdetector.NetStateObserver;
import com.talnorex.networkdetector.NetworkDetector;
import com.talnorex.networkdetector.NetworkType;
import com.talnorex.utils.AppUtil;
import com.talnorex.utils.PermissionUtils;
import com.talnorex.utils.SPUtil;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.TabEntity;
import com.talnorex.utils.Utils;
import com.talnorex.widgets.PrivacyDialog;
import com.talnorex.widgets.SplashView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity
{

    private static final String TAG = MainActivity.class.getSimpleName();
    private MainAdapter mainAdapter;
    List<Fragment> mainFragments;
    ViewPager mainViewPager;
    /**
     * Titles, unselected icons and selected icons are read by the same index in initView, so the
     * three arrays must keep the same length and order; index 2 is the tab that carries the
     * message badge.
     */
    private String[] mainTabTitles = {"首页","发贴","消息","我的"};
    private int[]  mainIconUnselectIds = {
            R.mipmap.tab_home_unselect, R.mipmap.tab_bbs_unselect,
            R.mipmap.tab_message_unselect, R.mipmap.tab_my_unselect};
    private int[]  mainIconSelectIds = {
            R.mipmap.tab_home_select, R.mipmap.tab_bbs_select,
            R.mipmap.tab_message_select, R.mipmap.tab_my_select};
    private ArrayList<CustomTabEntity> mainTabEntities=new ArrayList<>();
    private CommonTabLayout mainTabLayout;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private long exitTime = 0;
    private NetStateObserver observer;
    /**
     * Preference keys: whether the user accepted the privacy terms, and the app version code under
     * which the dialog was last answered.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    /**
     * Version code of the running app compared with the one stored at the last privacy answer; a
     * mismatch reopens the dialog.
     */
    private long currentVersionCode;
    private long versionCode;
    private boolean isCheckPrivacy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_main);
        judgeNetWork();
        initView();
        initPermission();
        // Registered only after initView has set mainViewPager and mainTabLayout, which the
        // subscriber methods use.
        EventBus.getDefault().register(this);
        check();
    }

    private void check(){
        currentVersionCode = AppUtil.getAppVersionCode(this);
        // The stored value is read with a long default and cast back, so the key must always be
        // written as a long, as the dialog buttons do with currentVersionCode.
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE,(long)0);
        isCheckPrivacy = (boolean)SPUtil.get(this,SP_PRIVACY,false);
        // Example: accepted under version 5 and now running 6 gives 5 != 6, so the dialog shows
        // again; a stored decline is false, so the dialog shows on every launch until accepted.
        if (!isCheckPrivacy||(versionCode != currentVersionCode)){
            showPrivacy();
        }
    }

    private void showPrivacy(){
        PrivacyDialog dialog = new PrivacyDialog(MainActivity.this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String content = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Start offset of each key phrase inside the tips text; each span below runs from that
        // index to the index plus the phrase length.
        int index1 = content.indexOf(key1);
        int index2 = content.indexOf(key2);

        SpannableString spanStr = new SpannableString(content);
        // Both phrases are colored blue and set to 18 with the dip flag, so the size is
        // device-independent, then made clickable.
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),index1,index1+key1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),index2,index2+key2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spanStr.setSpan(new AbsoluteSizeSpan(18,true),index1,index1+key1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(18,true),index2,index2+key2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Each phrase opens ThreadActivity with its own fixed id in the threadid extra.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(MainActivity.this,ThreadActivity.class);
                intent.putExtra("threadid","ddecc68a-1f11-44f5-80ee-41ac453955dd");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        },index1,index1+key1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(MainActivity.this,ThreadActivity.class);
                intent.putExtra("threadid","1decc68a-1f11-44f5-80ee-41ac453955db");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        },index2,index2+key2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // hides the pressed background on a tapped phrase.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spanStr);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Example: a display 1080 pixels wide gives a dialog 864 pixels wide.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p); // 设置生效

        // Declining records the current version and a false consent, then closes the activity, so
        // the next launch asks again.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(MainActivity.this,SP_PRIVACY,false);
                finish();
            }
        });
        // Accepting records consent for this version, so the dialog stays away until the version
        // code changes.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(MainActivity.this,SP_PRIVACY,true);
            }
        });
    }

    /**
     * Shows the splash image through SplashView with a duration argument of 3; tapping the image
     * opens its action URL through an ACTION_VIEW intent, and the last call passes SplashView a
     * new image address and action address.
     */
    private void splashAdvert()
    {
        // 显示广告窗口
        SplashView.showSplashView(this, 3, R.drawable.loading, new SplashView.OnSplashViewActionListener()
        {
            @Override
            public void onSplashImageClick(String actionUrl)
            {
                Uri uri = Uri.parse(actionUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void onSplashViewDismiss(boolean initiativeDismiss)
            {
                Log.d("SplashView", "dismissed, initiativeDismiss: " + initiativeDismiss);
            }
        });

        SplashView.updateSplashData(this, "http://www.splash.example/AAAAA/update/loading.png", "http://www.splash.example");
    }

    /**
     * 通过观察者模式实现网络变化监听
     */
    private void judgeNetWork()
    {
        // Kept in a field so onDestroy can remove this same instance from the detector singleton.
        observer = new NetStateObserver()
        {
            @Override
            public void onDisconnected()
            {
                // Other screens learn of connectivity changes only through these string-tagged
                // NetWorkEvent posts.
                EventBus.getDefault().post(new NetWorkEvent("noNet"));
                Log.d(TAG, "onDisconnected: ");
            }

            @Override
            public void onConnected(NetworkType networkType)
            {
                EventBus.getDefault().post(new NetWorkEvent("Net"));
                Log.d(TAG, "onConnected: " + networkType.toString());
            }
        };
        NetworkDetector.getInstance().addObserver(observer);
    }

    private void initView()
    {
        //设置Vierpager
        mainViewPager = this.findViewById(R.id.main_viewpager);
        mainFragments=new ArrayList<>();
        HomeFragment homeFragment=new HomeFragment();
        mainFragments.add(homeFragment);
        mainFragments.add(new PublishFragment());
        mainFragments.add(new MessageFragment());
        mainFragments.add(new PersonFragment());
        // The fragment order here fixes page positions 0 to 3, which must match the tab titles and
        // the positions sent by SelectEvent.
        mainAdapter=new MainAdapter(getSupportFragmentManager(),mainFragments,mainTabTitles);
        mainViewPager.setAdapter(mainAdapter);

        //设置Tablayout
        for(int i=0;i<mainTabTitles.length;i++)
        {
            mainTabEntities.add(new TabEntity(mainTabTitles[i],mainIconSelectIds[i],mainIconUnselectIds[i]));
        }
        mainTabLayout=this.findViewById(R.id.main_tablayout);
        mainTabLayout.setTabData(mainTabEntities);
        // Tab taps move the pager, and the page listener below moves the tab back, so both stay on
        // the same position whichever one the user touches.
        mainTabLayout.setOnTabSelectListener(new OnTabSelectListener()
        {
            @Override
            public void onTabSelect(int position)
            {
                mainViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position)
            {
            }
        });

        //switch viewpager to refresh tab
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                mainTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        mainViewPager.setCurrentItem(0);

        //MsgView的数值
        if (SharedUtils.getUserPhone(this)!=null)
        {
            if (SharedUtils.getUserPraise(this)+SharedUtils.getUserComment(this)>0)
            {
                mainTabLayout.showMsg(2, SharedUtils.getUserPraise(this)+SharedUtils.getUserComment(this));
            }else{mainTabLayout.hideMsg(2);}
        }
    }

    //申请权限
    private void initPermission()
    {
        // Whether permission was granted or denied is stored through SharedUtils, so other screens
        // can read the result.
        PermissionUtils.permission("android.permission-group.STORAGE","android.permission-group.PHONE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")
                .callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                SharedUtils.putPermission(getBaseContext(),true);
            }

            @Override
            public void onDenied() {
                SharedUtils.putPermission(getBaseContext(),false);
            }
        })
                .request();
    }

    /**
     * 双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10,000 ms shows the toast; a second press at 11,500 ms is 1,500
            // ms later and exits; one at 12,500 ms would be 2,500 ms later and only show the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // For the back key super.onKeyDown is never called; other keys are passed to it
            // unchanged.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both undo the registrations made in onCreate, so neither the bus nor the detector keeps
        // calling this destroyed activity.
        EventBus.getDefault().unregister(this);
        NetworkDetector.getInstance().removeObserver(observer);
    }

    @Subscribe
    public void onMessageEvent(SelectEvent event)
    {
        // The event number is used directly as a page position, so it must be 0 to 3;
        // onPageSelected then moves the tab to match.
        int number = event.getNumber();
        mainViewPager.setCurrentItem(number);
    }

    @Subscribe
    public void onMessageEvent(CommentCountEvent event)
    {
        // Unlike initView, the badge here shows only the event's comment count, not praise plus
        // comments.
        if (SharedUtils.getUserPhone(this)!=null)
        {
            if (event.getCommentCount() > 0)
            {
                mainTabLayout.showMsg(2, event.getCommentCount());
            }else {mainTabLayout.hideMsg(2);}
        }
    }
}
