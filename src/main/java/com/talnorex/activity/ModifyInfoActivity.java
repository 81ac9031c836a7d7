/*
 * Lets a logged-in user edit the profile rows shown by ModifyInfoAdapter: the first row changes
 * the avatar, the second opens the name editor and the third only shows a toast. Choosing an
 * avatar opens a bottom popup, then the PictureSelector gallery or camera; the compressed image
 * path is kept in newHeadUrl and sent as a multipart update through ActionPresenter. When the
 * presenter calls update2updateData, the returned user is stored and the avatar row is refreshed.
 * The avatar on the JMessage account is then updated from the same file, and a LoginEvent is
 * posted, which this activity also receives to refresh the name row.
 */
package com.talnorex.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.ModifyInfoAdapter;
import com.talnorex.adapter.RecycleViewItemListener;
import com.talnorex.bean.circleBean.User;
import com.talnorex.engine.GlideEngine;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ModifyInfoActivity extends AppCompatActivity implements View.OnClickListener,IActionView
{
    private static final String TAG = ModifyInfoActivity.class.getSimpleName();
    private RecyclerView rv_modifyinfo;
    private ModifyInfoAdapter mModifyInfoAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Wraps the inner adapter to add header and footer rows, so inner position n sits at
     * getHeaderCount() plus n in the RecyclerView.
     */
    private Bookends<ModifyInfoAdapter> mBookends;
    private ActionPresenter mActionPresenter;
    private PopupWindow pop;
    /**
     * Local path of the last compressed image chosen; both the upload and the later messaging
     * avatar update read it.
     */
    private String newHeadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        // Created after initView; UploadUserHead needs it, and the clicks that lead there can only
        // arrive after onCreate returns.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The content view is set here rather than in onCreate, so every findViewById below must come
     * after it.
     */
    private void initView()
    {
        Utils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_modifyinfo);
        TextView tv_header_title = findViewById(R.id.tv_header_title);
        tv_header_title.setText(R.string.modifyInfo);
        ImageView iv_header_left = findViewById(R.id.iv_header_left);
        iv_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        ImageView iv_search = findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

        RelativeLayout rl_no_network = findViewById(R.id.network_prompt);
        rl_no_network.setVisibility(View.GONE);

        rv_modifyinfo = findViewById(R.id.rv_modifyinfo);
        // With a span count of 1 every row takes the full width; the lookup still gives headers
        // and footers getSpanCount(), so they stay full width if the count is raised.
        gridLayoutManager = new GridLayoutManager(this,1);
        rv_modifyinfo.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mModifyInfoAdapter = new ModifyInfoAdapter(this);
        mBookends = new Bookends<>(mModifyInfoAdapter);
        rv_modifyinfo.setAdapter(mBookends);

        mModifyInfoAdapter.setOnItemClickListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // Positions are inner-adapter positions: 0 picks an avatar, 1 opens the name
                // editor and 2 only shows a centered toast.
                switch(position)
                {
                    case 0:
                        showPop();
                        break;
                    case 1:
                        Intent intent = new Intent(ModifyInfoActivity.this, ModifyUserNameActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        ToastUtil.showInCenter("手机号不可修改");

                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void showPop()
    {
        View bottomView = View.inflate(this,R.layout.layout_bottom_dialog,null);
        TextView tv_album = bottomView.findViewById(R.id.tv_album);
        TextView tv_camera = bottomView.findViewById(R.id.tv_camera);
        TextView tv_cancel = bottomView.findViewById(R.id.tv_cancel);

        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable plus outside touch lets a tap outside the popup dismiss it; being
        // focusable lets it take key input such as back.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to half opacity while the popup shows; the dismiss
        // listener restores full opacity however the popup closes.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);

        tv_album.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

    }

    public void closePopupWindow()
    {
        // Nulling pop makes repeat calls no-ops, as when the cancel branch and the final call in
        // onClick both run.
        if (pop != null && pop.isShowing())
        {
            pop.dismiss();
            pop = null;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_album:
            {
                // Single-image gallery pick, cropped to a 1:1 square and compressed at quality 80,
                // so getCompressPath carries the file to upload.
                PictureSelector.create(ModifyInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_WeChat_style)
                        .isWeChatStyle(true)
                        .isUseCustomCamera(false)
                        .setLanguage(-1)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .isReturnEmpty(true)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .isOriginalImageControl(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isZoomAnim(true)
                        .enableCrop(true)
                        .compress(true)
                        .compressQuality(80)
                        .synOrAsy(true)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(true)
                        .isGif(true)
                        .freeStyleCropEnabled(true)
                        .circleDimmedLayer(false)
                        .showCropFrame(true)
                        .showCropGrid(true)
                        .openClickSound(false)
                        .previewEggs(true)
                        .cutOutQuality(90)
                        .minimumCompressSize(100)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result)
                            {
                                // With single selection the loop keeps the last item, which is the
                                // only one; an empty result, or one with no compressed file,
                                // uploads nothing.
                                newHeadUrl = null;
                                for (LocalMedia media : result)
                                {
                                    newHeadUrl = media.getCompressPath();
                                }
                                if (newHeadUrl != null)
                                {
                                    UploadUserHead();
                                }

                            }
                            @Override
                            public void onCancel() {
                                Log.i(TAG, "PictureSelector Cancel");
                            }
                        });
                break;
            }
            case R.id.tv_camera:
            {
                // Same flow from the camera, with compression quality 60.
                PictureSelector.create(ModifyInfoActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .theme(R.style.picture_WeChat_style)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .isUseCustomCamera(false)
                        .minSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .enableCrop(true)
                        .compress(true)
                        .compressQuality(60)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(true)
                        .isGif(true)
                        .freeStyleCropEnabled(true)
                        .circleDimmedLayer(false)
                        .showCropFrame(true)
                        .showCropGrid(true)
                        .openClickSound(false)
                        .cutOutQuality(90)
                        .minimumCompressSize(100)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result)
                            {
                                // Reset before the loop so a path from an earlier pick is never
                                // uploaded again.
                                newHeadUrl = null;
                                for (LocalMedia media : result)
                                {
                                    newHeadUrl = media.getCompressPath();
                                }
                                if (newHeadUrl != null)
                                {
                                    UploadUserHead();
                                }

                            }
                            @Override
                            public void onCancel() {
                                Log.i(TAG, "PictureSelector Cancel");
                            }
                        });
                break;
            }
            case R.id.tv_cancel:
                closePopupWindow();
                break;
        }
        // Every button closes the popup, including right after a picker has been started.
        closePopupWindow();
    }

    private void UploadUserHead()
    {
        Map<String, RequestBody> map = new HashMap<>();
        File file = new File(newHeadUrl);
        // The key carries a filename fragment, so when it is placed inside a quoted form-data name
        // the part header reads name headurl plus the image's file name; the body is the image
        // file itself.
        map.put("headurl\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        // The user is identified by the stored phone number, sent as the userid part.
        map.put("userid", RequestBody.create(MediaType.parse("multipart/text-plain"), SharedUtils.getUserPhone(this)));
        // The params array tags which screen the request came from.
        String[] params = {"ModifyInfoActivity"};
        mActionPresenter.updateData(params, map);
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
        // The data is cast to User, so the presenter must deliver the updated user object for this
        // request.
        User user = (User) datas;
        SharedUtils.saveUserInformation(this,user.getName(),user.getHeadUrl(),user.getUserphone(),user.getIsvip());
        // Row 0 is refreshed through both adapters: at its inner position, and at the same row
        // offset by the header count in Bookends.
        mModifyInfoAdapter.notifyItemChanged(0);
        mBookends.notifyItemChanged(mBookends.getHeaderCount());

        // The messaging account avatar is updated from the same local file; a response code of 0
        // counts as success and shows a toast, and other codes are silent.
        JMessageClient.updateUserAvatar(new File(newHeadUrl), new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0)
                {
                    ToastUtil.showInCenter("头像成功");
                }
            }
        });
        // Posting login lets other subscribers reload user info; this activity receives it too and
        // refreshes the name row.
        EventBus.getDefault().post(new LoginEvent("login"));
    }

    @Override
    public void update2delData(String[] params, Object datas)
    {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the register call in onCreate, so the bus stops delivering LoginEvent to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(LoginEvent eventBus)
    {
        // Only the login state refreshes anything; row 1 is updated at inner position 1 and at
        // header count plus 1 in Bookends.
        if (eventBus.getLoginState().equals("login"))
        {
            mModifyInfoAdapter.notifyItemChanged(1);
            mBookends.notifyItemChanged(mBookends.getHeaderCount()+1);
        }
    }

}
