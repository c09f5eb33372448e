/*
 * Feeds a RecyclerView with an optional header row followed by one row per MomentsOperBean, drawn
 * either as a comment row or as a like row. The header view comes in through setMomentView and,
 * when present, takes position 0, so getItemCount, getItemViewType and onBindViewHolder all shift
 * list rows by one. currentDataType picks the row kind for every non-header row at once. Layout
 * ids come from @BindRes fields filled by RInject in the constructor. The holders keep the list
 * index from binding, so their click handlers read the same bean from commentsList.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentsOperBean;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 瞬间详情
 */
public class DetailsAdapter extends RecyclerView.Adapter {
    /**
     * The DATA_TYPE values are what setCurrentDataType expects; the ITEM_TYPE values are the view
     * types returned by getItemViewType.
     */
    public static final int DATA_TYPE_COMMENTS = 1;
    public static final int       DATA_TYPE_LIKES    = 2;
    protected static final int    ITEM_TYPE_MOMENT   = 1;
    protected static final int    ITEM_TYPE_COMMENT  = 2;
    private static final   int    ITEM_TYPE_LIKES    = 3;
    /**
     * Defaults to likes, so every non-header row is a like row until setCurrentDataType is called
     * with DATA_TYPE_COMMENTS.
     */
    private                int    currentDataType    = DATA_TYPE_LIKES;
    // View
    protected Context          mContext;
    /**
     * Header view supplied by the caller. When non-null it adds one row at position 0 and is used
     * as-is, never inflated.
     */
    protected View             mMomentView;
    /**
     * Layout resource ids filled by RInject.inject in the constructor and inflated in
     * onCreateViewHolder for comment and like rows.
     */
    @BindRes
    protected int              itemMomentComment;
    @BindRes
    protected int              itemMomentVote;
    // Data
    protected List<MomentsOperBean> commentsList;
    protected LayoutInflater   mLayoutInflater;
    protected int              photoSize;
    private   OnItemClickListener itemClickListener;

    public DetailsAdapter(Context mContext, List<MomentsOperBean> commentsList) {
        // Injection runs first so the @BindRes layout ids are set before RecyclerView asks for any
        // holder.
        RInject.getInstance().inject(this);
        this.mContext = mContext;
        this.commentsList = commentsList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
    }

    public void setMomentView(View view) {
        this.mMomentView = view;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only stores the value; rows already bound keep their old kind until the adapter is notified
     * and rebinds them.
     */
    public void setCurrentDataType(int currentDataType) {
        this.currentDataType = currentDataType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // A moment view type with no header falls through to the else branch, where any view type
        // other than ITEM_TYPE_COMMENT gets the like layout.
        if (viewType == ITEM_TYPE_MOMENT && mMomentView != null) {
            view = mMomentView;
            return new ItemMomentViewHolder(view);
        } else {
            if (viewType == ITEM_TYPE_COMMENT) {
                view = mLayoutInflater.inflate(itemMomentComment, parent, false);
                return new ItemViewHolder(view);
            } else {
                view = mLayoutInflater.inflate(itemMomentVote, parent, false);
                return new VoteViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The header row is shown exactly as supplied, so there is nothing to bind.
        if (type == ITEM_TYPE_MOMENT) {
            return;
        }
        // When the moment header is set, row 0 is the header, so list rows are shifted by one.
        // Adapter position 3 then shows commentsList.get(2).
        int index = (mMomentView != null) ? position - 1 : position;
        // The filler is picked by the holder's class, which matches the layout the holder was
        // created with.
        if (holder instanceof ItemViewHolder) {
            showCommentInfo(index, holder);
        } else if (holder instanceof VoteViewHolder) {
            showVoteInfo(index, holder);
        }
    }

    /**
     * 评论信息填充（如果有需要，重写这个方法即可）
     *
     * @param position 索引
     * @param holder 瞬间评论/浏览
     */
    protected void showCommentInfo(int position, @NonNull RecyclerView.ViewHolder holder) {
        // position here is already the list index after the header shift, not the adapter
        // position.
        MomentsOperBean bean = commentsList.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        // Stored so the holder's click handler reads the same bean from commentsList.
        h.position = position;
        PhotoLoaderUtils.setPlaceholder(h.ivAvatar, bean.getGender());
        PhotoLoaderUtils.setAvatar(h.ivAvatar, bean.getMainPhoto(), photoSize, photoSize, null);
        h.tvUsername.setText(bean.getName());
        showComment(h.tvDesc, bean.getComments());
    }

    private void showComment(TextView textView, String comment) {
        if (TextUtils.isEmpty(comment)) {
            textView.setText(comment);
            return;
        }
        if (comment.startsWith("@")) {
            String target = "";
            // A lazy match from "@" to the first following space. group(0) includes both the "@"
            // and the space, and only the first match, the leading mention, is kept.
            Pattern pattern = Pattern.compile("\\@(.*?)\\ ");
            Matcher matcher = pattern.matcher(comment);
            if (matcher.find()) {
                target = matcher.group(0);
            }
            if (!TextUtils.isEmpty(target)) {
                SpannableString spannableString = new SpannableString(comment);
                ForegroundColorSpan span = new ForegroundColorSpan(ViewUtils.getColor(R.color.colorAccent));
                // The span length is the matched text's length, measured from the start of the
                // comment.
                spannableString.setSpan(span, 0, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            } else {
                textView.setText(comment);
            }
        } else {
            textView.setText(comment);
        }
    }

    /**
     * 点赞信息填充
     *
     * @param position 索引
     * @param holder 瞬间点赞项
     */
    private void showVoteInfo(int position, RecyclerView.ViewHolder holder) {
        // Like rows show only the avatar and a formatted tip built from the liker's name.
        MomentsOperBean bean = commentsList.get(position);
        VoteViewHolder h = (VoteViewHolder) holder;
        h.position = position;
        PhotoLoaderUtils.setPlaceholder(h.ivAvatar, bean.getGender());
        PhotoLoaderUtils.setAvatar(h.ivAvatar, bean.getMainPhoto(), photoSize, photoSize, null);
        h.tvTips.setText(ViewUtils.getString(R.string.tips_liked_moment, bean.getName()));
    }

    @Override
    public int getItemCount() {
        // Example: three beans plus a header give 4 rows; a null list with a header still gives 1.
        int count = commentsList == null ? 0 : commentsList.size();
        return (mMomentView != null) ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is ITEM_TYPE_MOMENT and every later position is
        // ITEM_TYPE_COMMENT or ITEM_TYPE_LIKES, chosen by currentDataType alone.
        return (mMomentView != null && position == 0) ? ITEM_TYPE_MOMENT : (currentDataType == DATA_TYPE_COMMENTS) ? ITEM_TYPE_COMMENT :
                ITEM_TYPE_LIKES;
    }

    /**
     * Holder for like rows. A tap on the avatar or the row root opens the profile of the bean at
     * the stored list index.
     */
    class VoteViewHolder extends RecycleBaseViewHolder {
        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private TextView         tvTips;
        private int              position;

        @OnClick(ids = { "ivAvatar", "lnlRootView" })
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            AppUtils.toUserProfile(mContext, commentsList.get(position));
        }

        public VoteViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for comment rows: the avatar opens the commenter's profile and a tap on the card root
     * goes to the item listener.
     */
    protected class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private TextView         tvUsername, tvDesc;
        private int              position;

        @OnClick(ids = { "ivAvatar", "cvRootView" })
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.ivAvatar) {
                AppUtils.toUserProfile(mContext, commentsList.get(position));
            } else if (id == R.id.cvRootView) {
                // The listener is optional; without one, taps on the card root do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(commentsList.get(position));
                }
            }
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the caller's header view and holds no bound fields.
     */
    protected class ItemMomentViewHolder extends RecycleBaseViewHolder {
        public ItemMomentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the bean of a tapped comment card.
     */
    public interface OnItemClickListener {
        void onItemClick(MomentsOperBean bean);
    }
}
