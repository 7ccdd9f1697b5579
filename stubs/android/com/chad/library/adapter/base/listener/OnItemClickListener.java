// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener.OnItemClickListener),
// for this build: a RecyclerView.OnItemTouchListener that watches the RecyclerView's touches with a
// GestureDetector and reports taps and long presses on data rows of a BaseQuickAdapter, with the
// row's data position (header row not counted). A tap or long press that lands on a visible,
// enabled child view registered with BaseViewHolder.addOnClickListener / addOnLongClickListener is
// reported by that child's own click (long click) listener as onItemChildClick /
// onItemChildLongClick (so view.performClick() reports it as well); any other tap on a row is
// onSimpleItemClick and any other long press onItemLongClick. Header, footer, empty and
// load-more rows report nothing. Several of these listeners may be added to one RecyclerView.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

/**
 * No pressed state or ripple hotspot is set on the row or child view during a press here, unlike
 * the library's SimpleClickListener, which marks the pressed view while the finger is down.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;
    private View pressedView;
    /** A long press was reported for the row: the rest of this touch is kept from the row's views. */
    private boolean longPressReported;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv || gestureDetector == null) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureListener());
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            longPressReported = false;
        }
        gestureDetector.onTouchEvent(e);
        return longPressReported && e.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            return pressedView != null;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            BaseViewHolder holder = pressedHolder();
            if (holder == null) {
                return false;
            }
            if (hitChild(holder.getChildClickViewIds(), e) != null) {
                // reported by the child's own click listener (BaseViewHolder.addOnClickListener)
                return true;
            }
            BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
            onSimpleItemClick(adapter, pressedView, holder.getLayoutPosition() - adapter.getHeaderLayoutCount());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            BaseViewHolder holder = pressedHolder();
            if (holder == null) {
                return;
            }
            if (hitChild(holder.getItemChildLongClickViewIds(), e) != null) {
                // reported by the child's own long click listener (addOnLongClickListener)
                return;
            }
            BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
            longPressReported = true;
            onItemLongClick(adapter, pressedView, holder.getLayoutPosition() - adapter.getHeaderLayoutCount());
        }
    }

    /**
     * The holder of the pressed data row, or null (no row, a header/footer/empty/load-more row,
     * another adapter, or the list is scrolling).
     */
    private BaseViewHolder pressedHolder() {
        if (pressedView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return null;
        }
        if (!(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(pressedView);
        if (!(holder instanceof BaseViewHolder) || holder.getLayoutPosition() == RecyclerView.NO_POSITION) {
            return null;
        }
        int type = holder.getItemViewType();
        if (type == BaseQuickAdapter.HEADER_VIEW || type == BaseQuickAdapter.FOOTER_VIEW
                || type == BaseQuickAdapter.EMPTY_VIEW || type == BaseQuickAdapter.LOADING_VIEW) {
            return null;
        }
        return (BaseViewHolder) holder;
    }

    /**
     * The registered child view of the pressed row under the touch, if it is shown and enabled.
     */
    private View hitChild(Set<Integer> ids, MotionEvent e) {
        for (Integer id : ids) {
            View child = pressedView.findViewById(id);
            if (child == null || !child.isShown() || !child.isEnabled()) {
                continue;
            }
            Rect bounds = new Rect(0, 0, child.getWidth(), child.getHeight());
            recyclerView.offsetDescendantRectToMyCoords(child, bounds);
            if (bounds.contains((int) e.getX(), (int) e.getY())) {
                return child;
            }
        }
        return null;
    }
}
