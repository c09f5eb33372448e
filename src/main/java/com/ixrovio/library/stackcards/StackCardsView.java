/*
 * Keeps views for at most three of the adapter's first cards, created in fill and stacked in a
 * FrameLayout with the top card drawn last, and scales the cards beneath by level. A touch on the
 * top card becomes a drag once it passes the touch slop in an allowed direction. On release the
 * card either animates off and is removed or springs back, and each frame reports progress to the
 * listeners and lifts the cards below. After a throw, mPendingRemoved counts the card until the
 * adapter reports its removal, so until then the top card's adapter position is mPendingRemoved.
 * Rebuilds, and removals of the top card, that arrive during a drag or animation are postponed
 * through mPendingRebuild.
 */
package com.ixrovio.library.stackcards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from an Adapter; adapter position 0 is the top card. The top card can be
 * dragged (and tilted) and, when dismissing is allowed, thrown off past a distance or by a fling;
 * removeCover throws it off from code (buttons) whether dismissing by drag is allowed or not.
 * The cards below are shown smaller and lower, and move up while the top card leaves.
 * Listeners hear the drag progress and the dismissal with its direction; the adapter must then
 * remove position 0 and notify.
 */
public class StackCardsView extends FrameLayout {
    /**
     * Directions are bit flags, so the adapter can return sets such as SWIPE_LEFT | SWIPE_RIGHT
     * and the code tests them with &.
     */
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 1 << 1;
    public static final int SWIPE_UP = 1 << 2;
    public static final int SWIPE_DOWN = 1 << 3;
    public static final int SWIPE_ALL = SWIPE_LEFT | SWIPE_RIGHT | SWIPE_UP | SWIPE_DOWN;

    private static final int MAX_VISIBLE_CNT = 3;
    private static final float LAYER_SCALE_STEP = 0.06f;
    private static final int DISMISS_DURATION = 300;
    private static final int RESET_DURATION = 200;

    private Adapter mAdapter;
    private final List<OnCardSwipedListener> mListeners = new ArrayList<>();
    /** Views of the adapter's first cards, in adapter order: index 0 is the top card. */
    private final List<View> mCards = new ArrayList<>();
    /** Cards already thrown off whose removal the adapter has not reported yet. */
    private int mPendingRemoved;
    /**
     * Set when a full rebuild, or the removal of the top card, arrives during a drag or animation;
     * the end of the animation then rebuilds.
     */
    private boolean mPendingRebuild;
    private boolean mAllowDismiss = true;

    private final int mLayerOffset;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private float mDownX, mDownY;
    private boolean mTouchingTop;
    private boolean mDragging;
    private int mDragDirection;

    private final CardDataObserver mObserver = new CardDataObserver() {
        @Override
        public void onDataSetChanged() {
            rebuild();
        }

        @Override
        public void onItemRemoved(int position) {
            // While thrown cards are pending, a report for position 0 is taken as one of them.
            // Their views are already gone, so only the count drops. Example: after two quick
            // throws mPendingRemoved is 2, and the next two removals of position 0 are absorbed.
            if (mPendingRemoved > 0 && position == 0) {
                // The card that was thrown off.
                mPendingRemoved--;
            } else {
                // Later adapter positions are shifted back by the pending count: with one card
                // pending, adapter position 2 is mCards index 1.
                int index = position - mPendingRemoved;
                // Pulling the top card's view out during a gesture or animation would disturb the
                // running drag or animator, so a full rebuild is postponed instead.
                if (index == 0 && isBusy()) {
                    mPendingRebuild = true;
                    return;
                }
                // A position below the shown cards has no view to drop. fill then adds the next
                // card so that up to three stay shown.
                if (index >= 0 && index < mCards.size()) removeView(mCards.remove(index));
            }
            fill();
        }
    };

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackCardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical shift per level: 10 dp in pixels.
        mLayerOffset = (int) (10 * getResources().getDisplayMetrics().density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A release counts as a fling only above eight times the platform's minimum fling
        // velocity.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered so its notifications no longer change this stack.
        if (mAdapter != null) mAdapter.unregisterDataObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataObserver(mObserver);
        rebuild();
    }

    /**
     * When false, a dragged card springs back instead of being dismissed. removeCover still works.
     */
    public void setAllowDismiss(boolean allowDismiss) {
        mAllowDismiss = allowDismiss;
    }

    public void addOnCardSwipedListener(OnCardSwipedListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeOnCardSwipedListener(OnCardSwipedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Throws the top card off in the given direction (SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP or
     * SWIPE_DOWN); the listeners then get onCardDismiss(direction).
     */
    public void removeCover(int direction) {
        // Ignored when there are no cards or while any animation, a throw or a spring-back, is
        // running.
        if (mCards.isEmpty() || (mAnimator != null && mAnimator.isRunning())) return;
        if (direction != SWIPE_LEFT && direction != SWIPE_RIGHT && direction != SWIPE_UP
                && direction != SWIPE_DOWN) return;
        // After this, isBusy depends only on the animator, which is cleared once the card has
        // left.
        mDragging = false;
        animateDismiss(direction);
    }

    private boolean isBusy() {
        return mDragging || (mAnimator != null && mAnimator.isRunning());
    }

    private void rebuild() {
        if (isBusy()) {
            mPendingRebuild = true;
            return;
        }
        mPendingRebuild = false;
        // Every view is dropped and mPendingRemoved is reset, because a data-set change is taken
        // to describe the adapter's whole current list from position 0.
        for (View card : mCards) removeView(card);
        mCards.clear();
        mPendingRemoved = 0;
        fill();
    }

    /**
     * Adds views for the adapter's next cards until MAX_VISIBLE_CNT are shown, each below the
     * others.
     */
    private void fill() {
        if (mAdapter == null) return;
        // Cards thrown off but not yet removed by the adapter are skipped: with 5 items and 1
        // pending, views are made for positions 1, 2 and 3.
        int count = mAdapter.getCount() - mPendingRemoved;
        StackCardConfig config = StackCardConfig.getInstance();
        int width = config.getDefaultItemWidth() > 0 ? config.getDefaultItemWidth() : LayoutParams.MATCH_PARENT;
        int height = config.getDefaultItemHeight() > 0 ? config.getDefaultItemHeight() : LayoutParams.MATCH_PARENT;
        while (mCards.size() < Math.min(count, MAX_VISIBLE_CNT)) {
            // The index in mCards plus the pending count gives the adapter position of the card
            // being added.
            View card = mAdapter.getView(mCards.size() + mPendingRemoved, null, this);
            // Added at child index 0 so each new card is drawn beneath the existing ones. Sizes
            // from StackCardConfig are used when set above 0; otherwise the card matches the
            // parent.
            addView(card, 0, new LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            mCards.add(card);
        }
        updateLayers(0);
    }

    /**
     * Places the cards below the top one: each level smaller and lower. progress (0..1) of the
     * top card's way out moves them a level up.
     */
    private void updateLayers(float progress) {
        // Starts at 1, because the top card's transforms belong to the drag and the animations.
        for (int i = 1; i < mCards.size(); i++) {
            View card = mCards.get(i);
            // Example: the second card (i = 1) at progress 0.5 sits at level 0.5, scaled to 0.97
            // and shifted down by half of mLayerOffset. At progress 1 it reaches the top card's
            // rest state.
            float level = i - progress;
            card.setPivotX(card.getWidth() / 2f);
            card.setPivotY(card.getHeight());
            card.setScaleX(1 - LAYER_SCALE_STEP * level);
            card.setScaleY(1 - LAYER_SCALE_STEP * level);
            card.setTranslationY(mLayerOffset * level);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pivots use the views' sizes, which are 0 before the first layout, so the levels are
        // applied again after layout. This is skipped while busy so the levels shown mid-gesture
        // are not undone.
        if (!isBusy()) updateLayers(0);
    }

    private static int directionOf(float dx, float dy) {
        // The larger of |dx| and |dy| picks the axis, and a tie goes horizontal; no movement at
        // all gives SWIPE_RIGHT.
        if (Math.abs(dx) >= Math.abs(dy)) return dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        return dy < 0 ? SWIPE_UP : SWIPE_DOWN;
    }

    private float dismissDistance(int direction) {
        boolean horizontal = direction == SWIPE_LEFT || direction == SWIPE_RIGHT;
        float size = horizontal ? getWidth() : getHeight();
        // Before layout the size is 0, so the screen width is used instead.
        if (size <= 0) size = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1000 px wide view dismisses at 300 px sideways, and a 1500 px tall one at 300
        // px vertically.
        return size * (horizontal ? 0.3f : 0.2f);
    }

    /**
     * How far (0..1) the top card is on its way out in the direction, by its translation.
     */
    private float progressOf(View card, int direction) {
        float distance = direction == SWIPE_LEFT || direction == SWIPE_RIGHT
                ? Math.abs(card.getTranslationX()) : Math.abs(card.getTranslationY());
        // Only the axis of the direction counts, and the result is capped at 1: 150 px left in a
        // 1000 px wide view gives 0.5.
        return Math.min(1f, distance / dismissDistance(direction));
    }

    private void dispatchScrolled(View card, float progress, int direction) {
        updateLayers(progress);
        for (OnCardSwipedListener listener : new ArrayList<>(mListeners)) {
            listener.onCardScrolled(card, progress, direction);
        }
    }

    private void animateDismiss(final int direction) {
        final View card = mCards.get(0);
        final int maxRotation = mAdapter.getMaxRotation(mPendingRemoved);
        final float startX = card.getTranslationX();
        final float startY = card.getTranslationY();
        final float startRotation = card.getRotation();
        // The end point lies past the larger of the view and the screen by a whole card size, so
        // the card leaves the visible area entirely.
        float distanceX = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels) + card.getWidth();
        float distanceY = Math.max(getHeight(), getResources().getDisplayMetrics().heightPixels) + card.getHeight();
        // Only the axis of the direction moves; the other keeps the offset the drag left.
        final float endX = direction == SWIPE_LEFT ? -distanceX : direction == SWIPE_RIGHT ? distanceX : startX;
        final float endY = direction == SWIPE_UP ? -distanceY : direction == SWIPE_DOWN ? distanceY : startY;
        // Horizontal throws end tilted by maxRotation degrees toward their side; vertical ones
        // keep their current tilt.
        final float endRotation = direction == SWIPE_LEFT ? -maxRotation
                : direction == SWIPE_RIGHT ? maxRotation : startRotation;

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DISMISS_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                card.setTranslationX(startX + (endX - startX) * f);
                card.setTranslationY(startY + (endY - startY) * f);
                card.setRotation(startRotation + (endRotation - startRotation) * f);
                // Progress is taken from the translation, so the lower cards finish moving up once
                // the card passes the dismiss distance.
                dispatchScrolled(card, progressOf(card, direction), direction);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onCardDismissed(card, direction);
            }
        });
        mAnimator.start();
    }

    private void onCardDismissed(View card, int direction) {
        // Cleared first so that isBusy is false for the rebuild or fill below.
        mAnimator = null;
        removeView(card);
        mCards.remove(card);
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        // Counted before the listeners run, so an adapter that removes position 0 and notifies
        // from inside onCardDismiss has that report matched to this card.
        mPendingRemoved++;
        updateLayers(0);
        for (OnCardSwipedListener listener : new ArrayList<>(mListeners)) {
            listener.onCardDismiss(direction);
        }
        // A rebuild postponed during the animation runs now, in place of fill.
        if (mPendingRebuild) {
            rebuild();
        } else {
            fill();
        }
    }

    private void animateReset() {
        final View card = mCards.get(0);
        final int direction = mDragDirection;
        final float startX = card.getTranslationX();
        final float startY = card.getTranslationY();
        final float startRotation = card.getRotation();
        // Runs from 1 to 0, scaling the release translation and rotation down to rest, so the
        // progress reported with the drag's direction falls to 0.
        mAnimator = ValueAnimator.ofFloat(1f, 0f);
        mAnimator.setDuration(RESET_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                card.setTranslationX(startX * f);
                card.setTranslationY(startY * f);
                card.setRotation(startRotation * f);
                dispatchScrolled(card, progressOf(card, direction), direction);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (mPendingRebuild) rebuild();
            }
        });
        mAnimator.start();
    }

    private boolean isOnTopCard(float x, float y) {
        if (mCards.isEmpty()) return false;
        View card = mCards.get(0);
        // Uses the layout box moved by the translation; rotation is not taken into account.
        float left = card.getLeft() + card.getTranslationX();
        float top = card.getTop() + card.getTranslationY();
        return x >= left && x < left + card.getWidth() && y >= top && y < top + card.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a card animates, every touch is taken from the children and then consumed in
        // onTouchEvent.
        if (mAnimator != null && mAnimator.isRunning()) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded here too, because a child that handles the touch keeps
                // onTouchEvent from seeing it.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mTouchingTop = isOnTopCard(mDownX, mDownY);
                trackVelocity(ev, true);
                // Touches on the edges of the cards below are not theirs.
                return !mTouchingTop;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // Once a drag starts, the touch is taken from the child, which gets a cancel, and
                // the moves go to onTouchEvent.
                return startDraggingIfMoved(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAnimator != null && mAnimator.isRunning()) {
            // A touch that starts while a card animates does not drag the next one.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mTouchingTop = false;
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No card view took the touch.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mTouchingTop = isOnTopCard(mDownX, mDownY);
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // Moves inside the slop, or against the allowed directions, leave the card where
                // it is.
                if (startDraggingIfMoved(ev)) drag(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(ev, false);
                // Only an up can dismiss; a cancel always springs the card back.
                if (mDragging) release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                mDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        if (restart) mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
    }

    private boolean startDraggingIfMoved(MotionEvent ev) {
        if (!mDragging && mTouchingTop && !mCards.isEmpty()) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            int swipeDir = mAdapter.getSwipeDirection(mPendingRemoved);
            // Example: with only SWIPE_LEFT | SWIPE_RIGHT allowed, a mostly vertical move never
            // starts a drag, which leaves the gesture to the parent.
            if (Math.hypot(dx, dy) > mTouchSlop && (swipeDir & directionOf(dx, dy)) != 0) {
                mDragging = true;
                // Keeps an enclosing scrolling parent from taking the gesture once the card is
                // being dragged.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void drag(MotionEvent ev) {
        View card = mCards.get(0);
        int swipeDir = mAdapter.getSwipeDirection(mPendingRemoved);
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The card moves only along the directions it may be swiped in.
        if ((dx < 0 && (swipeDir & SWIPE_LEFT) == 0) || (dx > 0 && (swipeDir & SWIPE_RIGHT) == 0)) dx = 0;
        if ((dy < 0 && (swipeDir & SWIPE_UP) == 0) || (dy > 0 && (swipeDir & SWIPE_DOWN) == 0)) dy = 0;
        card.setTranslationX(dx);
        card.setTranslationY(dy);
        float width = getWidth() > 0 ? getWidth() : 1;
        int maxRotation = mAdapter.getMaxRotation(mPendingRemoved);
        // The tilt grows with the sideways drag: maxRotation 8 in a 1000 px wide view gives 4
        // degrees at dx = 500, clamped to ±8.
        card.setRotation(Math.max(-maxRotation, Math.min(maxRotation, maxRotation * dx / width)));
        // The direction comes from the clamped movement and is the one release and animateReset
        // use.
        mDragDirection = directionOf(dx, dy);
        dispatchScrolled(card, progressOf(card, mDragDirection), mDragDirection);
    }

    private void release(boolean up) {
        mDragging = false;
        View card = mCards.get(0);
        int direction = mDragDirection;
        int position = mPendingRemoved;
        // Dismissing needs an up, dismissing enabled, and the drag's direction in the adapter's
        // dismiss set for the top card.
        boolean dismissible = up && mAllowDismiss && (mAdapter.getDismissDirection(position) & direction) != 0;
        boolean fling = false;
        if (dismissible && mAdapter.isFastDismissAllowed(position) && mVelocityTracker != null) {
            // Velocity is in pixels per second along the direction's axis. It must point the same
            // way as the direction and exceed mMinFlingVelocity.
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = direction == SWIPE_LEFT || direction == SWIPE_RIGHT
                    ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
            boolean towards = direction == SWIPE_LEFT || direction == SWIPE_UP ? velocity < 0 : velocity > 0;
            fling = towards && Math.abs(velocity) > mMinFlingVelocity;
        }
        // Without a fling, the card must have reached the dismiss distance: 300 px sideways in a
        // 1000 px wide view.
        if (dismissible && (fling || progressOf(card, direction) >= 1f)) {
            animateDismiss(direction);
        } else {
            animateReset();
        }
    }

    public interface OnCardSwipedListener {
        /**
         * The top card was thrown off in the direction; adapter position 0 is that card.
         */
        void onCardDismiss(int direction);

        /**
         * The top card (the view the adapter gave) moved: progress 0..1 of the way to being
         * dismissed, in the direction; 0 when it is back at rest.
         */
        void onCardScrolled(View view, float progress, int direction);
    }

    public interface CardDataObserver {
        void onDataSetChanged();

        void onItemRemoved(int position);
    }

    /**
     * Supplies cards by position, and the per-position methods are called with the top card's
     * adapter position. By default swiping and dismissing are allowed in every direction, flings
     * may dismiss, and the tilt limit is 8 degrees.
     */
    public static abstract class Adapter {
        private final List<CardDataObserver> mObservers = new ArrayList<>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public int getSwipeDirection(int position) {
            return SWIPE_ALL;
        }

        public int getDismissDirection(int position) {
            return SWIPE_ALL;
        }

        public boolean isFastDismissAllowed(int position) {
            return true;
        }

        public int getMaxRotation(int position) {
            return 8;
        }

        public final void registerDataObserver(CardDataObserver observer) {
            if (!mObservers.contains(observer)) mObservers.add(observer);
        }

        public final void unregisterDataObserver(CardDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            // Observers are called on a copy, so one may unregister during the call.
            for (CardDataObserver observer : new ArrayList<>(mObservers)) observer.onDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            for (CardDataObserver observer : new ArrayList<>(mObservers)) observer.onItemRemoved(position);
        }
    }
}
