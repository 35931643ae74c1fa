/*
 * Stand-in for MeetMe's HorizontalListView widget: an adapter's views in a row, left to right,
 * dividerWidth apart (all as wide as the first), scrolled sideways by dragging, flinging or scrollTo(x).
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int dividerWidth;
    private int itemWidth;              // measured width of the items, 0 until one is laid out
    private int offset;                 // scroll position of the left edge, px
    private boolean dataChanged;
    private final SparseArray<View> shown = new SparseArray<View>();   // children by position
    private final List<View> spare = new ArrayList<View>();
    private final Scroller scroller;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                getParent().requestDisallowInterceptTouchEvent(true);
                offset = clamp(offset + (int) dx);
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(offset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
                requestLayout();
                return true;
            }

            // Taps are the only gesture turned into item events here; a long press reaches no
            // OnItemLongClickListener, unlike the library's widget.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < shown.size(); i++) {
                    View child = shown.valueAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = shown.keyAt(i);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        // Always null here; the library's widget returns the child shown at the selected position.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Scrolls to the item's slot, e.g. position 3 with items 100 wide and dividers of 10
        // scrolls to x 330; the library's setSelection only records the selected index and does
        // not scroll.
        scrollTo(position * (itemWidth + dividerWidth));
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    /** Scrolls so that the left edge is at x px from the start. */
    public void scrollTo(int x) {
        scroller.forceFinished(true);
        scroller.startScroll(offset, 0, clamp(x) - offset, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        return gestures.onTouchEvent(ev) || handled;
    }

    private int maxOffset() {
        int count = adapter == null ? 0 : adapter.getCount();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, count * (itemWidth + dividerWidth) - dividerWidth - viewWidth);
    }

    // Before an item is measured the content width is unknown: only the left end is clamped then.
    private int clamp(int x) {
        return itemWidth == 0 ? Math.max(0, x) : Math.max(0, Math.min(x, maxOffset()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            offset = clamp(scroller.getCurrX());
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        offset = clamp(offset);
        SparseArray<View> previous = shown.clone();
        shown.clear();
        detachAllViewsFromParent();
        if (dataChanged) {
            release(previous);
            dataChanged = false;
        }
        int count = adapter == null ? 0 : adapter.getCount();
        int slot = itemWidth + dividerWidth;
        int position = slot > 0 ? offset / slot : 0;
        int x = getPaddingLeft() + position * slot - offset;
        for (; position < count && x < right - left - getPaddingRight(); position++) {
            View child = previous.get(position);
            ViewGroup.LayoutParams params;
            if (child != null) {
                previous.remove(position);
                params = child.getLayoutParams();
                attachViewToParent(child, -1, params);
            } else {
                child = adapter.getView(position, spare.isEmpty() ? null : spare.remove(0), this);
                params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY),
                            getPaddingTop() + getPaddingBottom(), params.height));
            if (itemWidth == 0) {
                itemWidth = child.getMeasuredWidth();
            }
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            shown.put(position, child);
            x += itemWidth + dividerWidth;
        }
        release(previous);
    }

    // Children that went out of sight are kept for the adapter to fill again.
    private void release(SparseArray<View> children) {
        for (int i = 0; i < children.size(); i++) {
            removeDetachedView(children.valueAt(i), false);
            spare.add(children.valueAt(i));
        }
        children.clear();
    }
}
