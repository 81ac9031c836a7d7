/*
 * Declares the server's HTTP endpoints as a Retrofit interface; each method maps to one server
 * script path relative to the base URL the Retrofit instance is built with. Reads use GET with
 * query parameters, often with a page number for paging. Simple writes send url-encoded form
 * fields, and writes with many values use multipart part maps of OkHttp RequestBody. Every method
 * returns an unstarted Call, which the caller runs with execute or enqueue, as the banner header
 * does with getAdvert.
 */
package com.talnorex.engine;

import com.talnorex.bean.BannerBean;
import com.talnorex.bean.Category;
import com.talnorex.bean.CategoryBean;
import com.talnorex.bean.Collect;
import com.talnorex.bean.MainCategoryBean;
import com.talnorex.bean.Message;
import com.talnorex.bean.MessageBean;
import com.talnorex.bean.MyCommentBean;
import com.talnorex.bean.PersonViewBean;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.UpdateBean;
import com.talnorex.bean.UserBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface Engine {
    // 获取论坛首页数据
    @GET("query_ForumData.php")
    Call<List<Category>> getForumData(@Query("mainCategory") String mainCategory, @Query("page") int page);

    // 检查更新
    @GET("update/update.php")
    Call<UpdateBean> checkUpdate();

    // 添加新用户到服务器
    @FormUrlEncoded
    @POST("add_user.php")
    Call<User> addUserData(@Field("userPhone") String userPhone);

    // 获取广告
    @GET("query_advert.php")
    Call<BannerBean> getAdvert();

    // 根据传过来的主题分类，主分类，页数获取对应的帖子信息
    @GET("query_categoryTopics.php")
    Call<ThreadBean> getThreadsData(@Query("category") String category,
                                    @Query("maincategory") String maincategory, @Query("page") int page);

    // 获取所有主分类
    @GET("query_mainCategoryData.php")
    Call<MainCategoryBean> getMainCategoryData();

    // 获取所有的分类信息
    @GET("query_categoryData.php")
    Call<CategoryBean> getCategoryData();

    // 根据主题帖条件和页数获取主题帖数据
    @GET("query_topics.php")
    Call<ThreadBean> getTopicsData(@Query("recommend") String recommend, @Query("page") int page);

    // 发表主题帖
    @Multipart
    @POST("add_publishThread.php")
    Call<Message> publishThread(@PartMap Map<String, RequestBody> map);

    // 添加评论
    @Multipart
    @POST("add_commentData.php")
    Call<CommentItem> addCommentData(@PartMap Map<String, RequestBody> map);

    // 获取帖子详细信息
    @GET("query_thread.php")
    Call<CircleItem> getThreadInfoData(@Query("threadid") String threadid, @Query("page") int page);

    // 删除评论
    @FormUrlEncoded
    @POST("del_commentData.php")
    Call<Message> delCommentData(@Field("commentId") String commentId);

    /**
     * POSTs followuserid and userid as form fields, the same pair that addFollowData and
     * delFollowData send, to the query_FollowData.php script and returns a Message. Retrofit
     * leaves a null argument out of the form body instead of sending an empty field.
     */
    @FormUrlEncoded
    @POST("query_FollowData.php")
    Call<Message> updateFollowData(@Field("followuserid") String followuserid, @Field("userid") String userid);

    // 获取用户主题帖信息
    @GET("query_mytopics.php")
    Call<ThreadBean> getMyTopicsData(@Query("userid") String userid, @Query("page") int page);

    // 删除帖子
    @FormUrlEncoded
    @POST("del_threadData.php")
    Call<Message> delThreadData(@Field("circleId") String circleId);

    // 收藏帖子
    @FormUrlEncoded
    @POST("add_collectData.php")
    Call<Collect> addCollectData(@Field("threadid") String threadid, @Field("userid") String userid);

    // 取消收藏帖子
    @FormUrlEncoded
    @POST("del_collectData.php")
    Call<Message> delCollectData(@Field("threadid") String threadid, @Field("userid") String userid);

    // 获取用户收藏的帖子
    @GET("query_mycollects.php")
    Call<MyCommentBean> getMyCollectsData(@Query("userid") String userid, @Query("page") int page);

    // 获取用户的评论
    @GET("query_mycomments.php")
    Call<MyCommentBean> getMyCommentsData(@Query("userid") String userid, @Query("page") int page);

    // 获取用户的点赞
    @GET("query_myfavorts.php")
    Call<MyCommentBean> getMyFavortsData(@Query("userid") String userid, @Query("page") int page);

    // 修改用户个人信息
    @Multipart
    @POST("update_userData.php")
    Call<User> updateUserData(@PartMap Map<String, RequestBody> map);

    // 添加点赞
    @Multipart
    @POST("add_favortData.php")
    Call<FavortItem> addFavortData(@PartMap Map<String, RequestBody> map);

    // 取消点赞
    @FormUrlEncoded
    @POST("del_favortData.php")
    Call<Message> delFavortData(@Field("favorId") String favorId);

    // 获取搜索结果
    @GET("query_search.php")
    Call<ThreadBean> getSearchData(@Query("key") String key, @Query("page") int page);

    // 关注的人
    @GET("query_followother.php")
    Call<UserBean> getFollowOtherData(@Query("userid") String userid, @Query("page") int page);

    // 粉丝
    @GET("query_followme.php")
    Call<UserBean> getFollowMeData(@Query("userid") String userid, @Query("page") int page);

    // 添加关注
    @FormUrlEncoded
    @POST("add_followData.php")
    Call<Message> addFollowData(@Field("followuserid") String followuserid, @Field("userid") String userid);

    // 取消关注
    @FormUrlEncoded
    @POST("del_followData.php")
    Call<Message> delFollowData(@Field("followuserid") String followuserid, @Field("userid") String userid);

    // 修改用户名
    @FormUrlEncoded
    @POST("update_userName.php")
    Call<User> updateUserName(@Field("newusername") String newusername, @Field("userid") String userid);

    // 获取消息
    @GET("query_message.php")
    Call<MessageBean> getMessage();

    // 其他用户评论信息
    @GET("query_othercomments.php")
    Call<MyCommentBean> getOtherCommentsData(@Query("toreplyuserid") String toreplyuserid, @Query("page") int page);

    // 其他用户点赞信息
    @GET("query_otherfavorts.php")
    Call<MyCommentBean> getOtherFavortsData(@Query("tofavortuserid") String tofavortuserid, @Query("page") int page);

    /**
     * Takes no parameters and sends no page number; the body must deserialize straight into a list
     * of PersonViewBean rather than into a wrapper bean like the paged queries.
     */
    @GET("query_personViewData.php")
    Call<List<PersonViewBean>> getPersonViewData();
}
