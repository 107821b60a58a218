/*
 * Callback for a tap on a list row, with its view, position and item.
 */
package lib.widget.recycler.adapter;

import android.view.View;

public interface AssetsItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
