/*
 * Base holder for one thread row. It finds the shared views by id and lets each subclass put its
 * own content into the row's ViewStub through initSubView. Each holder also owns its own
 * SnsPopupWindow, built from the row's context.
 */
package com.talnorex.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;
import com.talnorex.widgets.CommentListView;
import com.talnorex.widgets.ExpandTextView;
import com.talnorex.widgets.PraiseListView;
import com.talnorex.widgets.SnsPopupWindow;

/**
 * 帖子列表一行的 view holder，子类在 viewStub 中加入自己的内容
 */
public abstract class CircleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Stored before initSubView runs, so the type is already set when a subclass builds its
     * content.
     */
    public int viewType;

    public ImageView headIv;
    public TextView nameTv;
    public TextView timeTv;
    public ExpandTextView contentTv;
    public TextView deleteBtn;
    public ImageView snsBtn;
    public View digCommentBody;
    public View digLine;
    public PraiseListView praiseListView;
    public CommentListView commentList;
    public TextView collect;
    public SnsPopupWindow snsPopupWindow;

    public CircleViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        // initSubView runs from this constructor before the shared fields below are assigned and
        // before any subclass field initializers run, so an implementation can rely only on its
        // two arguments.
        initSubView(viewType, itemView.findViewById(R.id.viewStub));
        headIv = itemView.findViewById(R.id.headIv);
        nameTv = itemView.findViewById(R.id.nameTv);
        timeTv = itemView.findViewById(R.id.timeTv);
        contentTv = itemView.findViewById(R.id.contentTv);
        deleteBtn = itemView.findViewById(R.id.deleteBtn);
        snsBtn = itemView.findViewById(R.id.snsBtn);
        digCommentBody = itemView.findViewById(R.id.digCommentBody);
        digLine = itemView.findViewById(R.id.digLine);
        praiseListView = itemView.findViewById(R.id.praiseListView);
        commentList = itemView.findViewById(R.id.commentList);
        collect = itemView.findViewById(R.id.collect);
        snsPopupWindow = new SnsPopupWindow(itemView.getContext());
    }

    public abstract void initSubView(int viewType, ViewStub viewStub);
}
