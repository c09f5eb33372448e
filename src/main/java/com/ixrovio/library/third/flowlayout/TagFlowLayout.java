/*
 * Builds one checkable TagView container for each adapter position, wraps the adapter's view in
 * it, and tracks checked positions in mSelectedView. setAdapter and the adapter's onChanged
 * callback both clear the selection and call changeAdapter. changeAdapter rebuilds every child and
 * checks the positions that are pre-checked or that the adapter's setSelected accepts. A tap runs
 * doSelect, which applies the max_select rule, updates the container and the adapter hooks, and
 * reports a copy of the selection before OnTagClickListener is told. Child index i equals adapter
 * position i, which doSelect relies on.
 */
package com.ixrovio.library.third.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.ixrovio.library.R;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of checkable tags built by a TagAdapter. A tap toggles the tag's check (and its
 * state_checked selectors) unless app:max_select forbids it: -1 no limit, 0 no selection,
 * 1 single choice (a new tap moves the check), n at most n tags.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    /**
     * Changing this through setMaxSelectCount leaves current checks as they are; the new limit
     * applies from the next tap.
     */
    private int mSelectedMax;
    /**
     * Positions, not views, kept in step with each TagView's checked flag by setChildChecked and
     * setChildUnChecked.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();

    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Registering before the build makes later notifyDataChanged or setSelectedList calls
        // rebuild this layout.
        mTagAdapter.setOnDataChangedListener(this);
        mSelectedView.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    /**
     * Rebuilds the tags and checks the adapter's pre-checked positions again, dropping any
     * selection made by taps since.
     */
    @Override
    public void onChanged() {
        mSelectedView.clear();
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Removing every child first keeps child index equal to adapter position.
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        if (adapter == null) return;
        Set<Integer> preChecked = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView container = new TagView(getContext());
            // The tag view takes its drawable state from the container, so its selectors follow
            // the container's state_checked.
            tagView.setDuplicateParentStateEnabled(true);
            // The adapter view's layout params, margins included, move to the container, because
            // the container is the child FlowLayout lays out.
            if (tagView.getLayoutParams() != null) {
                container.setLayoutParams(tagView.getLayoutParams());
            } else {
                // The default margin is 5 dp cut to whole pixels, e.g. 10 px at density 2 and 7 px
                // at density 1.5.
                int margin = (int) (5 * getResources().getDisplayMetrics().density);
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                container.setLayoutParams(lp);
            }
            // The tag view fills its container.
            tagView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A non-clickable tag view leaves taps to the container's click listener.
            tagView.setClickable(false);
            container.addView(tagView);
            addView(container);

            // setChildChecked also calls the adapter's onSelected here, while the tags are being
            // built.
            if (preChecked.contains(i) || adapter.setSelected(i, adapter.getItem(i))) {
                setChildChecked(i, container);
            }

            final int position = i;
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection runs first, so the tag click listener sees the updated state; the
                    // listener is called even when max_select is 0.
                    doSelect((TagView) v, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private void setChildChecked(int position, TagView view) {
        view.setChecked(true);
        mSelectedView.add(position);
        mTagAdapter.onSelected(position, view.getTagView());
    }

    private void setChildUnChecked(int position, TagView view) {
        view.setChecked(false);
        mSelectedView.remove(position);
        mTagAdapter.unSelected(position, view.getTagView());
    }

    private void doSelect(TagView child, int position) {
        // With 0, taps change nothing and OnSelectListener is not called.
        if (mSelectedMax == 0) return;
        if (!child.isChecked()) {
            // Single choice moves the check: with 2 checked, a tap on 5 unchecks 2 and checks 5.
            // getChildAt(previous) works because child index equals position.
            if (mSelectedMax == 1 && mSelectedView.size() == 1) {
                int previous = mSelectedView.iterator().next();
                setChildUnChecked(previous, (TagView) getChildAt(previous));
            } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
                return;
            }
            setChildChecked(position, child);
        } else {
            // Unchecking is always allowed, whatever the limit.
            setChildUnChecked(position, child);
        }
        if (mOnSelectListener != null) {
            // A copy: listeners may change the set they get.
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    /**
     * Checkable frame around one tag view; the tag view duplicates its state_checked.
     */
    static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECK_STATE = {android.R.attr.state_checked};
        private boolean mChecked;

        TagView(Context context) {
            super(context);
        }

        View getTagView() {
            return getChildAt(0);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // The extra slot holds state_checked when it is merged in.
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (mChecked) mergeDrawableStates(states, CHECK_STATE);
            return states;
        }

        @Override
        public void setChecked(boolean checked) {
            if (mChecked != checked) {
                mChecked = checked;
                // Rebuilds the drawable state through onCreateDrawableState, and the tag view
                // picks it up through duplicated parent state.
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }
    }
}
