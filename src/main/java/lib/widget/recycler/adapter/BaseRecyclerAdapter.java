/*
 * Shows the caller's list as rows: subclasses fill each row in onBind and may override
 * getViewType, whose result both tags the row type and picks the layout in onCreateViewHolder.
 * setData, addItems and clear change that same list in place, then redraw every row.
 */
package lib.widget.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list, with one layout per view type: the layouts given to the
 * constructor are picked by the index getViewType returns.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context context;
    protected List<T> cachedItems;
    protected int[] layouts;

    /**
     * The list is stored as given, not copied, so the caller and the adapter share it; a later
     * change by either shows after the next notify.
     */
    public BaseRecyclerAdapter(Context context, List<T> items, int... layouts) {
        this.context = context;
        this.cachedItems = items;
        this.layouts = layouts;
    }

    protected abstract void onBind(RecyclerViewHolder holder, int position, T item);

    /**
     * The returned index must lie within layouts: returning 2 needs at least three layout ids, or
     * onCreateViewHolder throws ArrayIndexOutOfBoundsException.
     */
    public int getViewType(int position, T item) {
        return 0;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while keeping the
        // parent's layout params.
        View view = LayoutInflater.from(context).inflate(layouts[viewType], parent, false);
        return new RecyclerViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        onBind(holder, position, cachedItems.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position, cachedItems.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view can be attached before data arrives.
        return cachedItems == null ? 0 : cachedItems.size();
    }

    public T getItem(int position) {
        return cachedItems.get(position);
    }

    public List<T> getItems() {
        return cachedItems;
    }

    /**
     * Clears and refills the stored list rather than replacing it, which keeps the list shared
     * with the caller.
     */
    public void setData(List<T> items) {
        cachedItems.clear();
        cachedItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        cachedItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        cachedItems.clear();
        notifyDataSetChanged();
    }

    /** Empties the list, leaving the view with no rows. */
    public void showEmpty() {
        clear();
    }
}
