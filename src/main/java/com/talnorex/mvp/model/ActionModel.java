/*
 * Turns screen requests into asynchronous calls on the network engine reached through
 * APP.getInstance().getEngine(), and reports the results back through listener callbacks. Each of
 * the four public entry points (add, delete, update, load) forwards to a private dispatcher. The
 * dispatcher reads args[0] as a key and switches on it. The other args slots carry ids, user ids
 * or page numbers, and their positions differ by key. Replies arrive on Retrofit callbacks, and
 * for several keys a "0" in a chosen reply field is taken as a server-side refusal and shown as a
 * toast. The viewType field is the only state shared across calls, and every dispatch overwrites
 * it.
 */
package com.talnorex.mvp.model;

import com.talnorex.APP;
import com.talnorex.bean.Category;
import com.talnorex.bean.CategoryBean;
import com.talnorex.bean.Collect;
import com.talnorex.bean.MainCategoryBean;
import com.talnorex.bean.Message;
import com.talnorex.bean.MyCommentBean;
import com.talnorex.bean.PersonViewBean;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.UpdateBean;
import com.talnorex.bean.UserBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * crud操作模型
 */
public class ActionModel {

    /**
     * Holds args[0] of the most recent request from any of the four dispatchers. Each dispatcher
     * writes it and switches on it at once, so between calls it just keeps the last key seen.
     */
    private String viewType;


    /**
     * Only forwards to requestServerAddData. The same args array is later handed back to the
     * listener with the result, so the receiver can tell which request a result belongs to by
     * reading args[0].
     */
    public void addData(final String[] args, Object data, final IDataRequestListener.IAddDataRequestListener listener) {
        requestServerAddData(args, data, listener);
    }

    /**
     * Network replies arrive through Retrofit's enqueue. onFailure shows a toast; only a failed
     * publish also reaches the listener, with no answer, so its screen can stop loading.
     */
    private void requestServerAddData(final String[] args, Object data, final IDataRequestListener.IAddDataRequestListener listener) {
        // A key that matches no case falls out of the switch with no request, no toast and no
        // listener call, so an unknown key has no visible effect.
        viewType = args[0];
        switch (viewType) {
            case "PublishThreadActivity":  //发布一个帖子
                // Unchecked cast: for this key the caller must pass a Map of multipart parts. Any
                // other object throws ClassCastException here, before any request is sent.
                Map<String, RequestBody> publishParts = (Map<String, RequestBody>) data;
                // The engine is fetched from the APP singleton on each call rather than kept in a
                // field, so each request uses whatever engine the application holds at that
                // moment.
                APP.getInstance().getEngine().publishThread(publishParts)
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                // A message of "0" marks a rejected publish. Unlike the other add
                                // cases this one does not return, so the listener still gets the
                                // reply after the toast.
                                if (response.body().getMessage().equals("0")) {
                                    ToastUtil.showInCenter("发布失败！");
                                }
                                // Reached for both accepted and rejected publishes, so the
                                // receiver has to read the Message itself to know which one
                                // happened.
                                listener.addSuccess(args, response.body());
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                                listener.addSuccess(args, null);
                            }
                        });
                break;
            case "addFavort":  //给帖子添加点赞
                Map<String, RequestBody> favortParts = (Map<String, RequestBody>) data;
                // Adds the thread id from args[2] to the caller's own map as a multipart text
                // part, so the map is changed in place. For example, args {"addFavort", x, "42"}
                // adds a "threadid" part whose body is "42". args[1] is not read by this case.
                favortParts.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), args[2]));
                APP.getInstance().getEngine().addFavortData(favortParts)
                        .enqueue(new Callback<FavortItem>() {
                            @Override
                            public void onResponse(Call<FavortItem> call, Response<FavortItem> response) {
                                FavortItem favortItem = response.body();
                                // An id of "0" in the returned item means the server refused the
                                // like. The method returns after the toast, so on this path, as on
                                // onFailure, the listener hears nothing.
                                if (favortItem.getId().equals("0")) {
                                    ToastUtil.showInCenter("点赞失败！");
                                    return;
                                }
                                listener.addSuccess(args, favortItem);
                            }

                            @Override
                            public void onFailure(Call<FavortItem> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;
            case "addComment":  //添加评论
                Map<String, RequestBody> commentParts = (Map<String, RequestBody>) data;
                // The caller's map is sent as it is. Unlike addFavort, no thread id is added here,
                // so the map must already hold every part the comment request needs.
                APP.getInstance().getEngine().addCommentData(commentParts)
                        .enqueue(new Callback<CommentItem>() {
                            @Override
                            public void onResponse(Call<CommentItem> call, Response<CommentItem> response) {
                                CommentItem commentItem = response.body();
                                // Same "0"-id rule as addFavort. Returning here means a refused
                                // comment reaches the listener neither as a result nor as an
                                // error; the toast is the only sign.
                                if (commentItem.getId().equals("0")) {
                                    ToastUtil.showInCenter("评论失败！");
                                    return;
                                }
                                listener.addSuccess(args, commentItem);
                            }

                            @Override
                            public void onFailure(Call<CommentItem> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "addCollect":  //收藏帖子
                // Sends args[2] and args[3] as two plain values rather than multipart parts, so
                // the data argument is ignored for this key.
                APP.getInstance().getEngine().addCollectData(args[2], args[3])
                        .enqueue(new Callback<Collect>() {
                            @Override
                            public void onResponse(Call<Collect> call, Response<Collect> response) {
                                Collect collect = response.body();
                                // For this request the failure signal is a user id of "0" in the
                                // returned Collect, not a message field.
                                if (collect.getUserid().equals("0")) {
                                    ToastUtil.showInCenter("收藏帖子失败！");
                                    return;
                                }
                                listener.addSuccess(args, collect);
                            }

                            @Override
                            public void onFailure(Call<Collect> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "addFollow":  //关注用户
                // A null args[2] stops here with a toast and no network call, and the listener is
                // not called, so the screen gets no reply for this attempt.
                if (args[2] == null) {
                    ToastUtil.showInCenter("登陆才能关注哦！");
                    return;
                }
                // Sends args[1] and args[2] in that order. The follow keys addFollow, delFollow
                // and updateFollow all use the same two slots in the same order.
                APP.getInstance().getEngine().addFollowData(args[1], args[2])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message message = response.body();
                                if (message.getMessage().equals("0")) {
                                    ToastUtil.showInCenter("关注失败！");
                                    return;
                                }
                                // Only a message other than "0" reaches the listener, and it
                                // carries the server's Message unchanged.
                                listener.addSuccess(args, message);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;
        }
    }


    /**
     * Dispatches a delete request by args[0].
     */
    public void delData(final String[] args, final IDataRequestListener.IdelDataRequestListener listener) {
        // Only forwards to the private dispatcher. The ids travel in args[2], plus args[3] for
        // deleteCollect and args[1] for delFollow. As with the other dispatchers, an unknown key
        // does nothing.
        requestServerDelData(args, listener);
    }

    private void requestServerDelData(final String[] args, final IDataRequestListener.IdelDataRequestListener listener) {
        viewType = args[0];
        // Every delete case follows one pattern: send the request, then toast and stop if the
        // reply message is "0", otherwise pass the reply on to delSuccess. Network failures only
        // show a toast.
        switch (viewType) {

            case "deleteCircle": //删除帖子
                // Only args[2] is sent; this case does not read args[1] or args[3].
                APP.getInstance().getEngine().delThreadData(args[2])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message message = response.body();
                                if (message.getMessage().equals("0")) {
                                    ToastUtil.showInCenter("删除帖子失败！");
                                    return;
                                }
                                listener.delSuccess(args, message);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "deleteComment": //删除评论
                // args[2] names the comment to delete. As in every delete case, the reply is
                // decoded as a Message.
                APP.getInstance().getEngine().delCommentData(args[2])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message commentResult = response.body();
                                if (commentResult.getMessage().equals("0")) {
                                    ToastUtil.showInCenter("删除评论失败！");
                                    return;
                                }
                                listener.delSuccess(args, commentResult);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "deleteFavort": //取消点赞
                // Same single-id shape as deleteComment, with args[2] naming the like to remove.
                APP.getInstance().getEngine().delFavortData(args[2])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message message = response.body();
                                if (message.getMessage().equals("0")) {
                                    ToastUtil.showInCenter("取消点赞失败！");
                                    return;
                                }
                                listener.delSuccess(args, message);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;


            case "deleteCollect": //取消收藏帖子
                // Sends args[2] and args[3], the same pair of slots that addCollect sends, so a
                // collect and its removal are built from the same args layout.
                APP.getInstance().getEngine().delCollectData(args[2], args[3])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message message = response.body();
                                if (message.getMessage().equals("0")) {
                                    ToastUtil.showInCenter("取消收藏帖子失败！");
                                    return;
                                }
                                // On success the listener is given null instead of the reply, so a
                                // receiver for this key can only rely on args to know what was
                                // removed.
                                listener.delSuccess(args, null);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "delFollow": //取消关注用户
                APP.getInstance().getEngine().delFollowData(args[1], args[2])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message message = response.body();
                                // Same "0" check as the other deletes. A message other than "0" is
                                // passed to delSuccess with the original args.
                                if (message.getMessage().equals("0")) {
                                    ToastUtil.showInCenter("取消关注失败！");
                                    return;
                                }
                                listener.delSuccess(args, message);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

        }
    }


    /**
     * Only forwards to the dispatcher. Of the update keys, only clickPraise, showEditTextBody and
     * ModifyInfoActivity read the data argument.
     */
    public void updateData(final String[] args, Object data, final IDataRequestListener.IupdateDataRequestListener listener) {
        requestServerUpdateData(args, data, listener);
    }

    private void requestServerUpdateData(final String[] args, Object data, final IDataRequestListener.IupdateDataRequestListener listener) {
        viewType = args[0];
        // The cases here mix server updates with pure relays that never touch the network, so
        // whether the listener is called now or later depends on the key.
        switch (viewType) {
            case "updateFollow":  //改变关注状态
                // No "0" check on this reply. Whatever Message arrives is passed straight to
                // updateSuccess, so the receiver decides whether the follow state actually
                // changed.
                APP.getInstance().getEngine().updateFollowData(args[1], args[2])
                        .enqueue(new Callback<Message>() {
                            @Override
                            public void onResponse(Call<Message> call, Response<Message> response) {
                                Message message = response.body();
                                listener.updateSuccess(args, message);
                            }

                            @Override
                            public void onFailure(Call<Message> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。1");
                            }
                        });
                break;

            // No network call: data is handed back to the listener synchronously, on the caller's
            // thread, before updateData returns. A UI event therefore travels through the same
            // listener path as server results.
            case "clickPraise":  //点击赞
                listener.updateSuccess(args, data);
                break;

            // Same synchronous relay as clickPraise, under a separate key, so the receiver can
            // branch on args[0].
            case "showEditTextBody":  //评论发送框
                listener.updateSuccess(args, data);
                break;

            case "ModifyInfoActivity":

                // The cast requires a Map of multipart parts. The User that comes back is passed
                // to the listener with no sentinel check.
                Map<String, RequestBody> userParts = (Map<String, RequestBody>) data;
                APP.getInstance().getEngine().updateUserData(userParts)
                        .enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                User user = response.body();
                                listener.updateSuccess(args, user);
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "ModifyUserNameActivity":
                // Sends args[1] and args[2] as plain values. The User in the reply is passed on
                // unchecked, as in ModifyInfoActivity.
                APP.getInstance().getEngine().updateUserName(args[1], args[2])
                        .enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                User user = response.body();
                                listener.updateSuccess(args, user);
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;
        }
    }


    /**
     * Only forwards to the dispatcher. Page numbers arrive as strings in args and are parsed with
     * Integer.parseInt, so a non-numeric page throws NumberFormatException before the request is
     * made.
     */
    public void loadData(final String[] args, final IDataRequestListener.ILoadDataRequestListener listener) {
        requestServerLoadData(args, listener);
    }

    private void requestServerLoadData(final String[] args, final IDataRequestListener.ILoadDataRequestListener listener) {
        viewType = args[0];
        // Most load cases pass the reply body straight to loadSuccess. Only CategoryFragment and
        // PersonFragment look at it first, and only PersonFragment can hold it back.
        switch (viewType) {
            case "CategoryFragment":
                APP.getInstance().getEngine().getCategoryData()
                        .enqueue(new Callback<CategoryBean>() {
                            @Override
                            public void onResponse(Call<CategoryBean> call, Response<CategoryBean> response) {
                                CategoryBean bean = response.body();
                                // Only the first category is checked. An id of "0" there shows a
                                // toast, but the bean is still delivered, so the receiver gets
                                // whatever list came back.
                                if (bean.getCategorys().get(0).getId().equals("0")) {
                                    ToastUtil.showInCenter("子分类加载失败");
                                }
                                listener.loadSuccess(args, bean);

                            }

                            @Override
                            public void onFailure(Call<CategoryBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });

                break;

            case "HomeFragment":  //论坛首页帖子
                // For this key the page is in args[2], not args[3] as in most paging keys. For
                // example, args {"HomeFragment", x, "3"} parses to page 3, which is sent with the
                // fixed category string.
                int page = Integer.parseInt(args[2]);
                APP.getInstance().getEngine().getTopicsData("推荐", page)   //获取推荐的帖子
                        .enqueue(new Callback<ThreadBean>() {
                            @Override
                            public void onResponse(Call<ThreadBean> call, Response<ThreadBean> response) {
                                ThreadBean bean = response.body();
                                // args, still holding the page string, goes back together with the
                                // bean, so the receiver can see which page a reply belongs to.
                                listener.loadSuccess(args, bean);

                            }

                            @Override
                            public void onFailure(Call<ThreadBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;


            case "TopicDetailsActivity": //帖子详情
                // args[2] and args[3] are sent as strings and args[4] is parsed as an int. This
                // key therefore needs at least five slots, or an ArrayIndexOutOfBoundsException is
                // thrown before any request.
                APP.getInstance().getEngine().getThreadsData(args[2], args[3], Integer.parseInt(args[4]))
                        .enqueue(new Callback<ThreadBean>() {
                            @Override
                            public void onResponse(Call<ThreadBean> call, Response<ThreadBean> response) {
                                ThreadBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<ThreadBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "MyTopicActivity": //我的帖子列表
                APP.getInstance().getEngine().getMyTopicsData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<ThreadBean>() {
                            @Override
                            public void onResponse(Call<ThreadBean> call, Response<ThreadBean> response) {
                                ThreadBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<ThreadBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "SearchActivity": //搜索帖子
                APP.getInstance().getEngine().getSearchData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<ThreadBean>() {
                            @Override
                            public void onResponse(Call<ThreadBean> call, Response<ThreadBean> response) {
                                ThreadBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<ThreadBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;


            case "PublishFragment": //发布帖子的分类
                // Takes nothing from args beyond the key, and the body is passed on without any
                // check.
                APP.getInstance().getEngine().getMainCategoryData()
                        .enqueue(new Callback<MainCategoryBean>() {
                            @Override
                            public void onResponse(Call<MainCategoryBean> call, Response<MainCategoryBean> response) {
                                listener.loadSuccess(args, response.body());
                            }

                            @Override
                            public void onFailure(Call<MainCategoryBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "ForumActivity": //单个论坛的内容
                // The number is fixed at 1 here, so for this key nothing in args past args[2]
                // affects the request.
                APP.getInstance().getEngine().getForumData(args[2], 1)
                        .enqueue(new Callback<List<Category>>() {
                            @Override
                            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                                // The body is a List of Category and is handed to the listener
                                // without inspection.
                                listener.loadSuccess(args, response.body());
                            }

                            @Override
                            public void onFailure(Call<List<Category>> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "PersonFragment":  //个人信息展示界面内容
                APP.getInstance().getEngine().getPersonViewData()
                        .enqueue(new Callback<List<PersonViewBean>>() {
                            @Override
                            public void onResponse(Call<List<PersonViewBean>> call, Response<List<PersonViewBean>> response) {
                                List<PersonViewBean> list = response.body();
                                // Only the first entry's title is checked for "0". On a match the
                                // method returns after the toast, so loadSuccess is never called
                                // for this reply.
                                if (list.get(0).getTitle().equals("0")) {
                                    ToastUtil.showInCenter("没有个人信息界面数据");
                                    return;
                                }
                                listener.loadSuccess(args, list);
                            }

                            @Override
                            public void onFailure(Call<List<PersonViewBean>> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;


            case "MyCommentActivity": //获取我的评论界面信息
                // MyCommentActivity, MyFavortActivity, MyCollectActivity, OtherCommentActivity and
                // OtherFavortActivity all decode into MyCommentBean. The receiver gets the same
                // bean type for each and has to tell them apart by args[0].
                APP.getInstance().getEngine().getMyCommentsData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<MyCommentBean>() {
                            @Override
                            public void onResponse(Call<MyCommentBean> call, Response<MyCommentBean> response) {
                                MyCommentBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<MyCommentBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "MyFavortActivity": //获取我的点赞界面信息
                APP.getInstance().getEngine().getMyFavortsData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<MyCommentBean>() {
                            @Override
                            public void onResponse(Call<MyCommentBean> call, Response<MyCommentBean> response) {
                                MyCommentBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<MyCommentBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "MyCollectActivity": //获取我的收藏界面信息
                APP.getInstance().getEngine().getMyCollectsData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<MyCommentBean>() {
                            @Override
                            public void onResponse(Call<MyCommentBean> call, Response<MyCommentBean> response) {
                                MyCommentBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<MyCommentBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "FollowOtherFragment":  //关注列表
                // FollowOtherFragment and FollowMeFragment share the UserBean reply type and the
                // args layout; they differ only in which engine call is made.
                APP.getInstance().getEngine().getFollowOtherData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<UserBean>() {
                            @Override
                            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                                UserBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "FollowMeFragment":  //粉丝列表
                APP.getInstance().getEngine().getFollowMeData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<UserBean>() {
                            @Override
                            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                                UserBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "ThreadActivity": //获取单个帖子详细信息
                // Parses args[3] as the int sent alongside args[2]. The reply is a single
                // CircleItem rather than a ThreadBean.
                APP.getInstance().getEngine().getThreadInfoData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<CircleItem>() {
                            @Override
                            public void onResponse(Call<CircleItem> call, Response<CircleItem> response) {
                                CircleItem bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<CircleItem> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "OtherCommentActivity": //另一个评论界面
                APP.getInstance().getEngine().getOtherCommentsData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<MyCommentBean>() {
                            @Override
                            public void onResponse(Call<MyCommentBean> call, Response<MyCommentBean> response) {
                                MyCommentBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<MyCommentBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "OtherFavortActivity": //点赞的另一个界面
                APP.getInstance().getEngine().getOtherFavortsData(args[2], Integer.parseInt(args[3]))
                        .enqueue(new Callback<MyCommentBean>() {
                            @Override
                            public void onResponse(Call<MyCommentBean> call, Response<MyCommentBean> response) {
                                MyCommentBean bean = response.body();
                                listener.loadSuccess(args, bean);
                            }

                            @Override
                            public void onFailure(Call<MyCommentBean> call, Throwable t) {
                                ToastUtil.showInCenter("oops！服务器开小差了。");
                            }
                        });
                break;

            case "updateAPK":  //检测更新
                // Needs only the key. The UpdateBean reply goes to loadSuccess unchecked, and a
                // network failure produces only a toast, so the listener is not told that the
                // check failed.
                APP.getInstance().getEngine().checkUpdate().enqueue(new Callback<UpdateBean>() {
                    @Override
                    public void onResponse(Call<UpdateBean> call, Response<UpdateBean> response) {
                        UpdateBean bean = response.body();
                        listener.loadSuccess(args, bean);
                    }

                    @Override
                    public void onFailure(Call<UpdateBean> call, Throwable t) {
                        ToastUtil.showInCenter("oops！服务器开小差了。");
                    }
                });
                break;


        }
    }


}
