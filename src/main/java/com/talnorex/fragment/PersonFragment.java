/*
 * Builds the personal-centre screen: a header view plus a list of PersonViewBean rows shown
 * through a PersonAdapter wrapped in Bookends. On creation it either loads the cached
 * PersonView.json when offline or asks an ActionPresenter for fresh rows. The presenter answers
 * through update2loadData, which fills the list, caches it, wires item clicks and sets up
 * pull-to-refresh. The same callback handles the update check by comparing a server version code
 * with the installed one. EventBus events for network state and login keep the offline banner and
 * the trailing logout row in step with the session.
 */
package com.talnorex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;

import com.azhon.appupdate.manager.DownloadManager;
import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.activity.FollowActivity;
import com.talnorex.activity.ModifyInfoActivity;
import com.talnorex.activity.MyCollectActivity;
import com.talnorex.activity.MyCommentActivity;
import com.talnorex.activity.MyFavortActivity;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.PersonAdapter;
import com.talnorex.adapter.RecycleViewItemListener;
import com.talnorex.bean.PersonViewBean;
import com.talnorex.bean.UpdateBean;
import com.talnorex.engine.PersonHeadDataEngine;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.JudgeNetWorkState;
import com.talnorex.utils.ReadFile;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.WriteFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的界面的Fragment*/
public class PersonFragment extends Fragment implements IActionView {

    /**
     * Second tag element marking a full reload; update2loadData only rebuilds the list when tag[1]
     * equals this value.
     */
    private static final String TYPE_PULLREFRESH = "1";
    /**
     * Inflated once and reused across onCreateView calls, so the fragment keeps its screen when
     * its view is recreated.
     */
    private View personView;
    private LayoutInflater inflater;
    private ActionPresenter mActionPresenter;
    private RelativeLayout networkPrompt;             //无网络提示
    private DownloadManager manager;      //下载工具
    private ImageView animation;                   //加载动画
    private AnimationDrawable animationDrawable;
    private LinearLayout mainHeader;
    private PersonAdapter mPersonAdapter;
    private Bookends<PersonAdapter> mBookends;
    /**
     * Current rows; the login handlers treat its last entry as the logout row.
     */
    private List<PersonViewBean> datas;
    private View headView;
    private GridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A cached view still attached to a previous parent must be detached first, because a View
        // can only have one parent and adding it again would throw.
        if (personView != null) {
            ViewGroup parent = (ViewGroup) personView.getParent();
            if (parent != null) {
                parent.removeView(personView);
            }
        } else {
            // Only the first creation inflates and registers with EventBus; registering the same
            // subscriber twice makes EventBus throw.
            this.inflater = inflater;
            initView();
            //注册EventBus
            EventBus.getDefault().register(this);
        }
        return personView;
    }

    /**
     * Needs the inflater field set; it builds the header bar, the loading animation and the list
     * with its header view, then picks between the cached and the network data path.
     */
    private void initView() {
        personView = inflater.inflate(R.layout.fragment_person, null);
        mainHeader = personView.findViewById(R.id.ll_header_content);
        ((TextView) (personView.findViewById(R.id.tv_header_title))).setText(R.string.personView);
        personView.findViewById(R.id.iv_header_left).setVisibility(View.GONE);
        personView.findViewById(R.id.iv_search).setVisibility(View.GONE);
        networkPrompt = personView.findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        // Tapping the no-network banner opens the system settings screen.
        networkPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        //初始化加载动画
        animation = personView.findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        // The app_people drawable must be an animation-list, otherwise this cast fails;
        // hideLoading later stops it.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();
        //初始化recyclerView数据
        RecyclerView recyclerView = personView.findViewById(R.id.rv_person_info);
        // A single span, so every row fills the width; the lookup below still reports the full
        // span count for header and footer positions so they stay full-width if the span count
        // grows.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        //头部和尾部占满整行
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mBookends.isHeader(mBookends.getItemViewType(position)) ||
                        mBookends.isFooter(mBookends.getItemViewType(position)) ? gridLayoutManager.getSpanCount
                        () : 1;
            }
        });
        //添加头部数据
        headView = new PersonHeadDataEngine(getContext()).getPersonHeadView();
        // Hidden until hideLoading runs, so the header does not appear behind the loading
        // animation.
        headView.setVisibility(View.GONE);
        // The header only opens the profile editor when a user phone is stored, which this class
        // uses throughout as its logged-in check.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.getUserPhone(getContext()) == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), ModifyInfoActivity.class);
                startActivity(intent);
            }
        });
        //初始化adapter
        mPersonAdapter = new PersonAdapter(getContext());
        // The RecyclerView gets the Bookends wrapper rather than the PersonAdapter, which is why
        // later row changes notify both.
        mBookends = new Bookends<>(mPersonAdapter);
        mBookends.addHeader(headView);
        recyclerView.setAdapter(mBookends);
        //检测到有PersonView.json文件并且没有网
        if (new File(getContext().getFilesDir(), "PersonView.json").exists() && !JudgeNetWorkState.isConn
                (getActivity())) {
            String json = ReadFile.ReadFile(getContext(), "PersonView.json");
            List<PersonViewBean> personViews = new Gson().fromJson(json, new TypeToken<List<PersonViewBean>>() {
            }.getType());
            datas = personViews;
            mPersonAdapter.setDatas(personViews);
            hideLoading();
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            //拉取数据
            mActionPresenter = new ActionPresenter();
            mActionPresenter.attachView(this);
            // Tag pair: element 0 routes the result back to the PersonFragment case of
            // update2loadData, element 1 marks a full reload.
            String[] tags = new String[2];
            tags[0] = "PersonFragment";
            tags[1] = TYPE_PULLREFRESH;
            mActionPresenter.loadData(tags);
        }
    }

    @Override
    public void update2loadData(String[] tag, Object object) {
        switch (tag[0]) {
            case "PersonFragment":
                if (tag[1].equals(TYPE_PULLREFRESH)) {
                    datas = (List<PersonViewBean>) object;
                    mPersonAdapter.setDatas(datas);
                    // For a logged-in user a logout row is appended after the server rows; with
                    // six server rows it lands at position 6, which the click switch below maps to
                    // the logout dialog.
                    if (SharedUtils.getUserPhone(getContext()) != null) {
                        PersonViewBean personViewBean = new PersonViewBean();
                        personViewBean.setImg("android.resource://" + APP.getContext().getPackageName() +
                                "/" + R.mipmap.logout);
                        personViewBean.setTitle("退出登录");
                        datas.add(personViewBean);
                        mPersonAdapter.notifyDataSetChanged();
                        mBookends.notifyDataSetChanged();
                    }
                    //将获取到的数据序列化为json格式然后存储到本地
                    Gson gson = new Gson();
                    // The list written to disk includes the logout row when one was just added.
                    String json = gson.toJson(datas);
                    WriteFile.WriteFile(getContext(), json, "PersonView");
                    //添加点击事件
                    mPersonAdapter.setOnItemClickListener(new RecycleViewItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Every row needs a login; without a stored phone a centred toast asks
                            // the user to log in and nothing opens.
                            if (SharedUtils.getUserPhone(getContext()) == null) {
                                ToastUtil.showInCenter("请先登录");
                                return;
                            }
                            // Positions follow the order of the loaded rows, so the order the
                            // server returns decides which screen each row opens.
                            switch (position) {
                                case 0:
                                    Intent intent_topic = new Intent(getContext(),
                                            MyTopicActivity.class);
                                    intent_topic.putExtra("userid", SharedUtils.getUserPhone(getContext()));
                                    intent_topic.putExtra("username", SharedUtils.getUserName(getContext()));
                                    intent_topic.putExtra("headUrl", SharedUtils.getHeadUrl(getContext()));
                                    startActivity(intent_topic);
                                    break;
                                case 1:
                                    Intent intent_comment = new Intent(getContext(), MyCommentActivity.class);
                                    startActivity(intent_comment);
                                    break;
                                case 2:
                                    Intent intent_favor = new Intent(getContext(), MyFavortActivity.class);
                                    startActivity(intent_favor);
                                    break;
                                case 3:
                                    Intent intent_shoucang = new Intent(getContext(), MyCollectActivity.class);
                                    startActivity(intent_shoucang);
                                    break;
                                case 4:
                                    Intent intent_followed = new Intent(getContext(), FollowActivity.class);
                                    startActivity(intent_followed);
                                    break;
                                case 5:
                                    // Only tag[0] is set; the updateAPK branch of update2loadData
                                    // never reads tag[1], which stays null.
                                    String[] tags = new String[2];
                                    tags[0] = "updateAPK";
                                    mActionPresenter.loadData(tags);
                                    break;
                                case 6:
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                                            .setTitle("确定退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // All four user fields are passed as null before the
                                                    // logout event is posted; this fragment also
                                                    // receives that event and removes its last row.
                                                    SharedUtils.saveUserInformation(getContext(), null, null, null,
                                                            null);
                                                    //发送退出登录事件
                                                    EventBus.getDefault().post(new LoginEvent("logout"));
                                                    //注销JMessage
                                                    JMessageClient.logout();
                                                }
                                            }).setNegativeButton("取消", null);
                                    alertDialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    });
                }
                // These run for any PersonFragment tag, not only a full reload.
                mPersonAdapter.notifyDataSetChanged();
                mBookends.notifyDataSetChanged();
                //把加载动画隐藏
                hideLoading();
                // Pull-to-refresh is configured only after a presenter result, so mActionPresenter
                // is set whenever onRefreshBegin calls it; each result repeats this setup.
                onRefreshEvent();
                break;
            case "updateAPK":
                UpdateBean updateBean = (UpdateBean) object;
                try {
                    //获取版本号并比较
                    int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),
                            0).versionCode;
                    if (updateBean.getVersionCode() > versionCode) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.newUpdateAvailable).setMessage(updateBean.getUpdateMessage())
                                .setPositiveButton(R.string.dialogPositiveButton, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The download runs through the DownloadManager singleton
                                        // for this activity, saving as talnorex.apk from the URL
                                        // the server returned.
                                        manager = DownloadManager.getInstance(getActivity());
                                        manager.setApkName("talnorex.apk").setApkUrl(updateBean.getUrl())
                                                .setSmallIcon(R.mipmap.ic_launcher).download();

                                    }
                                }).setNegativeButton(R.string.dialogNegativeButton, null);
                        builder.show();
                    } else {
                        ToastUtil.showInCenter(getContext().getString(R.string.app_no_new_update));
                    }
                } catch (Exception e) {
                    // Any failure here, including a missing package entry or a null update bean,
                    // is logged rather than shown to the user.
                    Log.e("PersonFragment", "parse json error", e);
                }
                break;
        }
    }

    @Override
    public void hideLoading() {
        // Stops the frame animation and swaps it for the header view; it is called on both the
        // cache path and each presenter result.
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
        headView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void update2addData(String[] tag, Object object) {

    }

    @Override
    public void update2delData(String[] tag, Object object) {

    }

    @Override
    public void update2updateData(String[] tag, Object object) {

    }

    private void onRefreshEvent() {
        final PtrFrameLayout ptrFrameLayout = personView.findViewById(R.id.store_house_ptr_frame);
        // Pinning keeps the list in place while the header slides down over it.
        ptrFrameLayout.setPinContent(true);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        // The header closes over 1500 ms, matching the delay used in onRefreshBegin below.
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                String[] tags = new String[2];
                tags[0] = "PersonFragment";
                tags[1] = TYPE_PULLREFRESH;
                // Starts the same full reload as the initial load, hides the main header bar, and
                // after 1500 ms restores it and ends the refresh, independent of when the reload
                // result arrives.
                mActionPresenter.loadData(tags);
                mainHeader.setVisibility(View.GONE);
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainHeader.setVisibility(View.VISIBLE);
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed at any scroll position.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    //处理网络状态变化事件
    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // Any net type other than noNet counts as connected and triggers a full reload.
        if (event.getNetType().equals("noNet")) {
            //显示"无网络提示"
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            //隐藏"无网络提示"
            networkPrompt.setVisibility(View.GONE);
            //离线启动时尚未创建presenter
            if (mActionPresenter == null) {
                mActionPresenter = new ActionPresenter();
                mActionPresenter.attachView(this);
            }
            String[] tags = new String[2];
            tags[0] = "PersonFragment";
            tags[1] = TYPE_PULLREFRESH;
            mActionPresenter.loadData(tags);
        }
    }

    @Subscribe
    public void onMessageEvent(LoginEvent event) {
        // Login and logout keep the trailing logout row in step with the session.
        if (event.getLoginState().equals("login")) {
            // More than six rows means the logout row, the seventh, is already present, so a
            // repeated login event adds no second copy.
            if (datas.size() > 6) {
                return;
            }
            PersonViewBean personViewBean = new PersonViewBean();
            personViewBean.setImg("android.resource://" + APP.getContext().getPackageName() + "/" + R.mipmap.logout);
            personViewBean.setTitle("退出登录");
            datas.add(personViewBean);
            mPersonAdapter.notifyDataSetChanged();
            mBookends.notifyDataSetChanged();
        } else {
            // Any state other than login removes the last row, which relies on it being the logout
            // row added on login or load.
            datas.remove(datas.size() - 1);
            mPersonAdapter.notifyDataSetChanged();
            mBookends.notifyDataSetChanged();
        }
    }
}
