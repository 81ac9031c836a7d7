/*
 * Lets the user write a post, attach images from the camera or gallery, and upload it. onCreate
 * builds a four-column grid with the text box as its header and the publish and cancel buttons as
 * its footer, and the thumbnails sit between them. Tapping a thumbnail opens a bottom popup whose
 * choices launch PictureSelector, and each result replaces both the path list shown by the adapter
 * and the LocalMedia list given back to the gallery as the current selection. Publishing fills a
 * CircleItem and sends it to ActionPresenter as a JSON part plus one part per image.
 * update2addData closes the screen when the reply reports success, and NetWorkEvent posts from
 * EventBus show or hide an offline banner.
 */
package com.talnorex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.PublishThreadAdapter;
import com.talnorex.adapter.RecycleViewItemListener;
import com.talnorex.bean.Message;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.engine.GlideEngine;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.SelectEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//发表咨询页面
public class PublishThreadActivity extends AppCompatActivity implements IActionView, View.OnClickListener {

    /**
     * Tag used for the picker-cancel log lines.
     */
    private static final String TAG = PublishThreadActivity.class.getSimpleName();
    private EditText tv_thread_content;
    private PopupWindow pop;
    /**
     * Shows the dataList paths as thumbnails, but the RecyclerView holds mBookends, which wraps
     * it, so refreshes go through the wrapper.
     */
    private PublishThreadAdapter mPublishThreadAdapter;
    /**
     * Compressed file paths of the chosen images. The adapter is built on this same list object,
     * so it is cleared and refilled in place, never reassigned, and publishing uploads each path.
     */
    private List<String> dataList;
    /**
     * LocalMedia entries for the same picks, in the same order as dataList. It is null until the
     * first picker result and is handed to the gallery so it reopens with these already selected.
     */
    List<LocalMedia> list;//已选图片
    /**
     * Limit given to the gallery picker; the camera branch passes 9 directly instead.
     */
    private int maxSelectNum = 9;
    /**
     * Wraps mPublishThreadAdapter with the header and footer views, and the span lookup asks it
     * which positions are header or footer.
     */
    private Bookends<PublishThreadAdapter> mBookends;
    private View headview, footview;
    private GridLayoutManager gridLayoutManager;
    /**
     * Post being built. CheckPublishData overwrites its fields on every publish attempt, so a
     * retry gets a new id and date.
     */
    private CircleItem circleItem;
    private ActionPresenter mActionPresenter;
    /**
     * Looping image shown while an upload is in flight, started in the publish branch and stopped
     * by hideLoading.
     */
    private AnimationDrawable animationDrawable;//加载动画
    private ImageView animation;//动画布局
    private String category;   //从上个页面传来的分类
    private String maincategory;   //从上个页面传来的主分类
    private RelativeLayout networkPrompt;//网络提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //清除缓存图片
        if (savedInstanceState == null) {
            // Runs only when there is no saved state, so recreating the activity, for example on
            // rotation, does not wipe the picker's cache again.
            clearCache();
        }
        // initData must come before initView, because the adapter created there takes dataList by
        // reference.
        initData();
        initView();
        // Attaching this activity as the view lets the presenter report back through the
        // IActionView methods below, such as update2addData.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        // Paired with the unregister in onDestroy; from here on onMessageEvent receives
        // NetWorkEvent posts.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        dataList = new ArrayList<>();
        circleItem = new CircleItem();
    }


    private void clearCache() {
        // Deletes the picker's cached files only when write permission is already granted.
        // Otherwise it requests the permission with code 1 and deletes nothing on this start.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //全部删除
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private void initView() {
        //设置透明状态栏
        Utils.setStatusBarTransparent(this);

        Intent intent = getIntent();
        // Category values from the launching screen. Either is null when its extra is absent, and
        // both are copied as they are into the post.
        category = intent.getStringExtra("category");
        maincategory = intent.getStringExtra("maincategory");
        // Content must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_publishthread);
        animation = findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        animation.setVisibility(View.GONE);
        // The cast works only if app_people is an animation-list drawable. It is hidden here and
        // started only when publishing begins.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        TextView tv_header_title = findViewById(R.id.tv_header_title);
        tv_header_title.setText("发咨询");
        ImageView iv_header_left = findViewById(R.id.iv_header_left);
        iv_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_search = findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);
        networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        RecyclerView rv_publish_thread = findViewById(R.id.rv_publish_thread);
        // Four columns: each image takes one cell, so thumbnails wrap four to a row.
        gridLayoutManager = new GridLayoutManager(this, 4);
        rv_publish_thread.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Header and footer return the span count and fill their own rows. For example, with
            // three images the header and footer each return 4, while the images return 1 each and
            // share one row with one cell left empty.
            @Override
            public int getSpanSize(int position) {
                // 如果是头部或者尾部,返回4,即独占一行
                if (mBookends.isHeader(mBookends.getItemViewType(position)) ||
                        mBookends.isFooter(mBookends.getItemViewType(position))) {
                    return gridLayoutManager.getSpanCount();
                }

                return 1;
            }
        });

        // Inflated without a parent so the wrapper can attach it; the header holds the text field
        // read at publish time.
        headview = LayoutInflater.from(this).inflate(R.layout.head_publishthread, null, false);
        tv_thread_content = headview.findViewById(R.id.tv_thread_content);
        footview = LayoutInflater.from(this).inflate(R.layout.foot_publishthread, null, false);
        TextView btn_publish = footview.findViewById(R.id.btn_publish);
        // Both footer buttons route to this activity's onClick.
        btn_publish.setOnClickListener(this);
        TextView btn_cancel = footview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        mPublishThreadAdapter = new PublishThreadAdapter(this, dataList);
        mBookends = new Bookends<>(mPublishThreadAdapter);
        mBookends.addHeader(headview);
        mBookends.addFooter(footview);
        rv_publish_thread.setAdapter(mBookends);
        mPublishThreadAdapter.setOnItemClickListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks inside a thumbnail item are told apart by the id of the child view that
                // was tapped.
                switch (view.getId()) {
                    case R.id.img_pic:
                        showPop();
                        break;
                    case R.id.iv_delbtn:
                        // delData is asked to drop the item at this position, and the LocalMedia
                        // at the same index is removed so the selection given back to the gallery
                        // matches. The whole wrapper is then refreshed.
                        mPublishThreadAdapter.delData(position);
                        list.remove(position);
                        mBookends.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void showPop() {
        // A new bottom sheet is inflated on every call, and its album, camera and cancel choices
        // are all handled by onClick.
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);//填充底部弹窗布局
        TextView mAlbum = bottomView.findViewById(R.id.tv_album);//相册
        TextView mCamera = bottomView.findViewById(R.id.tv_camera);//拍照
        TextView mCancel = bottomView.findViewById(R.id.tv_cancel);//取消

        // Replaces any earlier pop reference with this new window.
        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);   //指定PopupWindow的宽高
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //指定PopupWindow的背景
        pop.setOutsideTouchable(true);//设置点击PopupWindow之外时，让它自动消失。
        pop.setFocusable(true);   //设置让PopupWindow具有焦点
        //背景变暗色
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole window to half opacity. The dismiss listener sets alpha back to 1, which
        // covers outside taps and back presses too, because the popup is focusable and closes on
        // outside touch.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);
        mAlbum.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * 关闭pop
     */
    public void closePopupWindow() {
        // Dismisses and clears pop only when it is showing. With no popup, as in the publish and
        // footer cancel branches, it does nothing.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the popup's three choices and the footer's two buttons, since all of them
        // register this activity as listener.
        switch (v.getId()) {
            case R.id.tv_cancel:
                closePopupWindow();
                break;
            case R.id.tv_camera:
                // The camera result replaces the whole selection, so earlier picks are dropped
                // from both lists. The popup closes right after launch, without waiting for the
                // result.
                PictureSelector.create(PublishThreadActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .theme(R.style.picture_WeChat_style)//设置主题
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(9)// 最大图片选择数量
                        .isUseCustomCamera(false)//自定义相机
                        .minSelectNum(1)// 最小选择数量
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .enableCrop(true)// 是否裁剪
                        .compress(true)// 是否压缩
                        .compressQuality(60)// 图片压缩后输出质量 0~ 100
                        .withAspectRatio(9, 16)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                        .isGif(true)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(false)// 是否开启点击声音
                        .cutOutQuality(90)// 裁剪输出质量 默认100
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> listCamera) {
                                //图片选择结果回调
                                dataList.clear();
                                // A new LocalMedia list is made, while dataList is refilled in
                                // place so the adapter keeps the same list object.
                                list = new ArrayList<>();
                                for (LocalMedia media : listCamera) {
                                    // The compressed path is used because compression is on, and
                                    // this is the file that gets uploaded.
                                    dataList.add(media.getCompressPath());
                                    list.add(media);
                                }
                                mBookends.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                                Log.i(TAG, "PictureSelector Cancel");
                            }
                        });
                closePopupWindow();
                break;
            case R.id.tv_album:
                // Passing list as the current selection reopens the gallery with earlier picks
                // ticked, so the returned list is the full new selection and can replace both
                // lists. When list is still null, nothing is preselected.
                PictureSelector.create(PublishThreadActivity.this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()视频.ofVideo()音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                        .theme(R.style.picture_WeChat_style)// 主题样式设置
                        .isWeChatStyle(true)// 是否使用微信图片选择风格
                        .isUseCustomCamera(false)// 是否使用自定义相机
                        .setLanguage(-1)// 设置语言，默认中文
                        .maxSelectNum(maxSelectNum)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMedia(list)// 传入已选图片
                        .isReturnEmpty(true)// 点击返回，没有选择图片是否冲消失
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 横竖屏控制
                        .isOriginalImageControl(true)// 启用原图功能
                        .selectionMode(PictureConfig.MULTIPLE)// 多选or单选
                        .previewImage(true)// 是否可预览图片
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .enableCrop(false)// 是否裁剪
                        .compress(true)// 是否压缩
                        .compressQuality(80)// 图片压缩后输出质量 0~ 100
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .withAspectRatio(9, 16)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                        .isGif(true)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(false)// 是否开启点击声音
                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .cutOutQuality(90)// 裁剪输出质量 默认100
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> listAlbum) {
                                dataList.clear();
                                list = new ArrayList<>();
                                for (LocalMedia media : listAlbum) {
                                    dataList.add(media.getCompressPath());
                                    list.add(media);
                                }
                                mBookends.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                                Log.i(TAG, "PictureSelector Cancel");
                            }
                        });
                closePopupWindow();
                break;
            case R.id.btn_cancel:
                // Finishes first; closing the popup afterwards only matters if one is still
                // showing.
                finish();
                closePopupWindow();
                break;
            case R.id.btn_publish:
                // CheckPublishData both validates and fills circleItem, so it must run before the
                // JSON is built.
                if (!CheckPublishData()) break;
                // The animation starts before the request is sent, and update2addData stops it
                // through hideLoading.
                animationDrawable.start();
                animation.setVisibility(View.VISIBLE);
                //声明一个Map对象可以快速设置多个参数
                Map<String, RequestBody> multiparams = new HashMap<>();
                //将参数转为json
                String toJson = new Gson().toJson(circleItem);
                //添加json参数,键publishThreadData
                multiparams.put("publishThreadData", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson));
                //添加多张图片,字段为photos[]
                if (dataList != null) {
                    // Each image becomes its own part. The key ends the quoted part name and adds
                    // a filename attribute, so a header written as name="key" reads
                    // name="photos[]"; filename="a.jpg". Because these are map keys, two images
                    // with the same file name leave only the last one.
                    for (String filePath : dataList) {
                        File image = new File(filePath);
                        multiparams.put("photos[]\"; filename=\"" + image.getName(), RequestBody.create(MediaType.parse("image/*"), image));
                    }
                }
                // Tag naming this caller, passed to the presenter together with the parts.
                String[] classname = {"PublishThreadActivity"};
                mActionPresenter.addData(classname, multiparams);
                closePopupWindow();
                break;
        }
    }

    private boolean CheckPublishData() {
        // Rejects only when the text is empty and no image is chosen, so text alone, images alone,
        // or text of only spaces all pass.
        if (tv_thread_content.getText().toString().equals("") && (dataList.size() < 1)) {
            ToastUtil.showInCenter("你还没有输入内容");
            return false;
        }
        // A fresh random id on each call, so each attempt is a distinct post.
        circleItem.setId(UUID.randomUUID().toString());
        circleItem.setMaincategory(maincategory);
        circleItem.setCategory(category);
        circleItem.setRecommend("推荐");
        circleItem.setContent(tv_thread_content.getText().toString());
        // Only the date is kept, formatted in the default locale and time zone; the post carries
        // no time of day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String createTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        circleItem.setCreateTime(createTime);
        circleItem.setType("1");
        // The author comes from the phone, name and avatar URL that SharedUtils has stored.
        circleItem.setUser(new User(SharedUtils.getUserPhone(this), SharedUtils.getUserName(this), SharedUtils.getHeadUrl(this)));
        return true;
    }


    /**
     * Left empty because the publish branch shows the loading animation itself.
     */
    @Override
    public void showLoading(String title) {

    }

    @Override
    public void hideLoading() {
        // Also called at the start of update2addData, so the animation stops whatever the reply
        // is.
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void update2loadData(String[] params, Object object) {

    }

    @Override
    public void update2updateData(String[] params, Object object) {

    }

    @Override
    public void update2addData(String[] classname, Object object) {
        // The reply object is cast to Message, and its getMessage value decides the outcome.
        Message result = (Message) object;
        hideLoading();
        // A message of "1" counts as success. Any other value, or no answer (null), leaves the form
        // and its selection unchanged.
        if (result != null && result.getMessage().equals("1")) {
            // The form and thumbnails are cleared, SelectEvent(0) is posted to subscribers, and
            // only then does the screen close.
            dataList.clear();
            tv_thread_content.setText("");
            mPublishThreadAdapter.notifyDataSetChanged();
            mBookends.notifyDataSetChanged();
            EventBus.getDefault().post(new SelectEvent(0));
            finish();
        }
    }

    @Override
    public void update2delData(String[] params, Object object) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this no further NetWorkEvent posts reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        String netType = event.getNetType();
        // Only the exact value noNet shows the banner; every other value, including unknown types,
        // hides it.
        if (netType.equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            networkPrompt.setVisibility(View.GONE);
        }
    }
}
