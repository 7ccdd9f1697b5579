// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseViewHolder), for
// this build: a RecyclerView.ViewHolder that caches its views by id, sets texts, and registers the
// child views whose clicks and long clicks are reported as item-child events. A registered child
// view gets its own click (long click) listener, so a click on it, by touch or by performClick(),
// reaches every listener.OnItemClickListener added to the RecyclerView that shows this row.
package com.chad.library.adapter.base;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
    private final LinkedHashSet<Integer> itemChildLongClickViewIds = new LinkedHashSet<>();
    private BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    public LinkedHashSet<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public LinkedHashSet<Integer> getItemChildLongClickViewIds() {
        return itemChildLongClickViewIds;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Registers a child view whose clicks are reported through onItemChildClick.
     */
    public BaseViewHolder addOnClickListener(@IdRes int viewId) {
        childClickViewIds.add(viewId);
        View view = getView(viewId);
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || adapter == null) {
                        return;
                    }
                    position -= adapter.getHeaderLayoutCount();
                    for (OnItemClickListener listener : itemClickListeners()) {
                        listener.onItemChildClick(adapter, v, position);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Registers a child view whose long clicks are reported through onItemChildLongClick.
     */
    public BaseViewHolder addOnLongClickListener(@IdRes int viewId) {
        itemChildLongClickViewIds.add(viewId);
        View view = getView(viewId);
        if (view != null) {
            if (!view.isLongClickable()) {
                view.setLongClickable(true);
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || adapter == null) {
                        return false;
                    }
                    position -= adapter.getHeaderLayoutCount();
                    List<OnItemClickListener> listeners = itemClickListeners();
                    for (OnItemClickListener listener : listeners) {
                        listener.onItemChildLongClick(adapter, v, position);
                    }
                    return !listeners.isEmpty();
                }
            });
        }
        return this;
    }

    private static Field touchListenersField;

    /**
     * The OnItemClickListeners added (addOnItemTouchListener) to the RecyclerView holding this row.
     * RecyclerView 28.0.0 keeps them in its private list mOnItemTouchListeners.
     */
    private List<OnItemClickListener> itemClickListeners() {
        List<OnItemClickListener> result = new ArrayList<>();
        ViewParent parent = itemView.getParent();
        if (!(parent instanceof RecyclerView)) {
            return result;
        }
        try {
            if (touchListenersField == null) {
                Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
                field.setAccessible(true);
                touchListenersField = field;
            }
            List<?> listeners = (List<?>) touchListenersField.get(parent);
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener instanceof OnItemClickListener) {
                    result.add((OnItemClickListener) listener);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("RecyclerView touch listeners not readable", e);
        }
        return result;
    }
}
