package com.talnorex.mvp.presenter;

import android.view.View;

import com.talnorex.bean.CategoryBean;
import com.talnorex.bean.Collect;
import com.talnorex.bean.MainCategoryBean;
import com.talnorex.bean.Message;
import com.talnorex.bean.MyCommentBean;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.UpdateBean;
import com.talnorex.bean.UserBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.model.ActionModel;
import com.talnorex.mvp.model.IDataRequestListener;
import com.talnorex.mvp.view.IActionView;

import java.util.List;

/**
 * function: 操作Presenter
 */

public class ActionPresenter extends BasePresenter<IActionView> implements IDataRequestListener.ILoadDataRequestListener
        , IDataRequestListener.IAddDataRequestListener, IDataRequestListener.IdelDataRequestListener, IDataRequestListener.IupdateDataRequestListener {

    private ActionModel mActionModel;
    private String loadType;

    public ActionPresenter(){
        mActionModel=new ActionModel();
    }

    public void addData(String[] types, Object object) {
        // Every entry point needs types to have at least one element, and loadData needs two, or
        // an ArrayIndexOutOfBoundsException is thrown.
        mActionModel.addData(types, object,this);
    }

    public void delData(String[] types) {
        mActionModel.delData(types,this);
    }

    public void updateData(String[] types, Object object) {
        mActionModel.updateData(types,object,this);
    }

    public void loadData(String... types) {
        loadType = types[1];
        mActionModel.loadData(types,this);
    }

    @Override
    public void addSuccess(String[] types, Object object) {
        // A type with no matching case drops the result without notifying the view.
        switch (types[0]){
            case "addFollow":
                // addFollow passes no payload; the view gets only the type keys.
                getView().update2addData(types,null);
                break;

            case"addFavort":
                FavortItem favortItem = (FavortItem) object;
                getView().update2addData(types,favortItem);
                break;
            case"addComment":
                CommentItem commentItem = (CommentItem) object;
                getView().update2addData(types,commentItem);
                break;
            case"addCollect":
                Collect collect = (Collect) object;
                getView().update2addData(types,collect);
                break;
            case "PublishThreadActivity":
                Message message= (Message) object;
                // The view gets a fresh single-key array here instead of the model's types.
                String[] publishTypes={"PublishThreadActivity"};
                getView().update2addData(publishTypes,message);
                break;

        }

    }


    @Override
    public void delSuccess(String[] types, Object object) {
        // Every delete result is cast to Message before the switch, so a payload of another type
        // throws ClassCastException even for a type with no case.
        Message message = (Message) object;
        switch (types[0]) {
            case "delFollow":
                getView().update2delData(types, message);
                break;
            case "deleteCircle":
                getView().update2delData(types, message);
                break;
            case "deleteFavort":
                getView().update2delData(types, message);
                break;
            case "deleteComment":
                getView().update2delData(types, message);
                break;
            case "deleteCollect":
                getView().update2delData(types, message);
                break;
        }

    }

    @Override
    public void updateSuccess(String[] types, Object object) {
        switch (types[0]){
            case "updateFollow":
                Message message= (Message) object;
                getView().update2updateData(types,message);
                break;
            // clickPraise passes no payload; only the type keys reach the view.
            case"clickPraise":
                getView().update2updateData(types,null);
                break;
            case"showEditTextBody":
                CommentConfig commentConfig= (CommentConfig) object;
                // The keys are rebuilt as {"showEditTextBody", View.VISIBLE}, so the view always
                // opens the keyboard whatever the model returned.
                String[] editBodyTypes={"showEditTextBody",String.valueOf(View.VISIBLE)};
                getView().update2updateData(editBodyTypes,commentConfig);//更新评论
                break;
            case"ModifyUserNameActivity":
                getView().update2updateData(types,object);
                break;
            case"ModifyInfoActivity":
                User user= (User) object;
                getView().update2updateData(types,user);
                break;
        }


    }

    @Override
    public void loadSuccess(String[] types, Object object) {
        // Each case casts to the bean its screen expects; a mismatch between model and view key
        // throws ClassCastException. loadType is stored but not read here.
        switch (types[0]){
            case "HomeFragment":
                ThreadBean threadBeans= (ThreadBean) object;
                getView().update2loadData(types,threadBeans);
                break;
            case "ThreadActivity":
                CircleItem circleItem= (CircleItem) object;
                getView().update2loadData(types,circleItem);
                break;
            case "PublishFragment":
                MainCategoryBean mainCategory= (MainCategoryBean) object;
                getView().update2loadData(types,mainCategory);
                break;
            case "CategoryFragment":
                CategoryBean category= (CategoryBean) object;
                getView().update2loadData(types,category);
                break;
            case "MyTopicActivity":
                ThreadBean myThreadBeans= (ThreadBean) object;
                getView().update2loadData(types,myThreadBeans);
                break;
            case "TopicDetailsActivity":
                ThreadBean topicBeans= (ThreadBean) object;
                getView().update2loadData(types,topicBeans);
                break;
            case "ForumActivity":
                // ForumActivity and PersonFragment get a raw List, so element types are not
                // checked at this point.
                List list= (List) object;
                getView().update2loadData(types,list);
                break;
            case "PersonFragment":
                List personBeans= (List) object;
                getView().update2loadData(types,personBeans);
                break;
            case "MyCommentActivity":
                MyCommentBean myCommentBeans= (MyCommentBean) object;
                getView().update2loadData(types,myCommentBeans);
                break;
            case "MyFavortActivity":
                MyCommentBean favortBeans= (MyCommentBean) object;
                getView().update2loadData(types,favortBeans);
                break;
            case "MyCollectActivity":
                MyCommentBean collectBeans= (MyCommentBean) object;
                getView().update2loadData(types,collectBeans);
                break;
            case "FollowMeFragment":
                UserBean followerBeans= (UserBean) object;
                getView().update2loadData(types,followerBeans);
                break;
            case "FollowOtherFragment":
                UserBean followingBeans= (UserBean) object;
                getView().update2loadData(types,followingBeans);
                break;
            case "SearchActivity":
                ThreadBean searchBeans= (ThreadBean) object;
                getView().update2loadData(types,searchBeans);
                break;
            case "OtherCommentActivity":
                MyCommentBean otherCommentBeans= (MyCommentBean) object;
                getView().update2loadData(types,otherCommentBeans);
                break;
            case "OtherFavortActivity":
                MyCommentBean otherFavortBeans= (MyCommentBean) object;
                getView().update2loadData(types,otherFavortBeans);
                break;
            case "updateAPK":
                UpdateBean updateBean=(UpdateBean) object;
                getView().update2loadData(types,updateBean);
                break;

        }
    }
}
