/*
 * Callback for a long press on a list row, with its view, position and item.
 */
package lib.widget.recycler.adapter;

import android.view.View;

public interface AssetsItemLongClickListener<T> {
    void onItemLongClick(View view, int position, T item);
}
