/*
 * Lays out every adapter item in one row at its measured width and scrolls the whole row with
 * scrollTo. A DataSetObserver sets dataChanged so the next onMeasure rebuilds the children, and
 * onLayout then computes maxScrollX, which limits both dragging and flinging.
 * onInterceptTouchEvent claims a gesture once it passes touchSlop. onTouchEvent moves the content
 * and starts a Scroller fling on release, and computeScroll advances the fling each frame.
 * onScrollChanged reports the visible range to a HorizontalListViewActivity host.
 */
package com.norrovex.pullups.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.norrovex.pullups.activities.HorizontalListViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling list: the adapter's views side by side, dragged or flung sideways.
 * Taps go to the rows' own listeners; a drag is taken from them once it passes the touch slop.
 * isScrolling is true while the list is dragged or flung.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public boolean isScrolling = false;

    private ListAdapter adapter;
    /**
     * Starts true so the first measure fills the children before any adapter change.
     */
    private boolean dataChanged = true;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop, minFlingVelocity, maxFlingVelocity;
    /**
     * downX is where the gesture began and is used for the slop test; lastX is the previous
     * position, so each move scrolls by the difference.
     */
    private float downX, lastX;
    /**
     * The largest scrollX allowed, set in onLayout; it is 0 when the content fits.
     */
    private int maxScrollX = 0;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        removeAllViewsInLayout();
        scrollTo(0, 0);
        // Calling the observer directly marks the data changed and requests a layout, so the
        // children are rebuilt on the next measure pass.
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept: getSelectedView always returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds the children from the adapter, handing each old child back as its convertView.
     */
    private void fillChildren() {
        // Every item is created at once, so the child count always equals the adapter count; old
        // child i is offered as the convertView for item i.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Passing true skips requestLayout, which matters because this runs inside onMeasure.
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly; MATCH_PARENT or WRAP_CONTENT become UNSPECIFIED, so
            // each child takes its natural width and the row may be wider than the view.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // The width follows the parent's spec. The height is the tallest child plus vertical
        // padding: children 80 and 120 high with 8 padding give 128, limited by the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // maxScrollX is how far the content overflows the view: three 200px children in a 400px
        // view with no padding give x = 600 and maxScrollX = 200. If the data shrank, the current
        // scroll is pulled back into range.
        maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        if (getScrollX() > maxScrollX) {
            scrollTo(maxScrollX, 0);
        }
    }

    // --- scrolling --------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                if (!scroller.isFinished()) {
                    // a touch during a fling stops it and is not a tap on a row
                    scroller.forceFinished(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves past the slop from downX, the gesture is taken from the
                // child. lastX is reset here so the first scroll step starts from this point, not
                // from the down position.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    lastX = ev.getX();
                    setScrolling(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the gesture was intercepted, the first event seen here may be a MOVE, so the
        // tracker is created on whatever event comes first.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, isScrolling keeps later moves scrolling even if the finger comes back
                // within the slop.
                if (isScrolling || Math.abs(ev.getX() - downX) > touchSlop) {
                    setScrolling(true);
                    // A finger moving left scrolls the content forward: lastX 300 and x 280 add 20
                    // to scrollX, clamped to 0..maxScrollX.
                    scrollTo(clampScrollX(getScrollX() + (int) (lastX - ev.getX())), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                if (isScrolling && Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because a finger moving right must lower scrollX,
                    // and the fling is bounded to 0..maxScrollX. isScrolling stays true until
                    // computeScroll sees the fling end.
                    scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScrollX, 0, 0);
                    postInvalidate();
                } else {
                    setScrolling(false);
                }
                // Releasing the tracker also sets it to null, which lets computeScroll treat the
                // scroll as over.
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                scroller.forceFinished(true);
                setScrolling(false);
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame scrolls to its clamped position and posts another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScrollX(scroller.getCurrX()), 0);
            postInvalidate();
        } else if (isScrolling && velocityTracker == null) {
            // the fling has ended
            setScrolling(false);
        }
    }

    private int clampScrollX(int x) {
        return Math.max(0, Math.min(x, maxScrollX));
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
        if (scrolling) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Asks the ancestors not to intercept, so an enclosing vertical scroller does not
                // take over the horizontal drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * Tells a HorizontalListViewActivity host which rows are in view after each scroll step.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!(getContext() instanceof HorizontalListViewActivity)) {
            return;
        }
        // When no child is visible, firstVisible stays -1 and is reported as 0 with a count of 0.
        int firstVisible = -1, visibleCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child counts as visible if any part of it lies in [l, l + width). At l = 250 with
            // width 400 and children spanning 0-200, 200-400 and 400-600, the first is out, giving
            // firstVisible 1 and visibleCount 2.
            if (child.getRight() > l && child.getLeft() < l + getWidth()) {
                if (firstVisible < 0) {
                    firstVisible = i;
                }
                visibleCount++;
            }
        }
        ((HorizontalListViewActivity) getContext()).onHorizontalScrollChanged(Math.max(firstVisible, 0), visibleCount, getChildCount());
    }
}
