/*
 * Wraps a ListAdapter for a grid so that whole-row header views, single-cell header items, the
 * wrapped items, single-cell footer items, blank filler cells and whole-row footer views form one
 * flat sequence of positions. Each position method subtracts these section sizes in that order to
 * find which section a position falls in. A full-width header or footer view takes numColumns
 * cells: the first cell returns the real view and the rest return blank placeholders of equal
 * height. fillerCount is shared state written by computeFillerCount, which getCount calls, and
 * later read by getView, getFooterView, isEnabled and getFooterRowIndex.
 */
package com.quavatra.base.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class HeaderFooterGridAdapter implements WrapperListAdapter,
		Filterable {

	/**
	 * Shared empty lists stand in for null header or footer arguments, so size() and get() calls
	 * elsewhere need no null checks.
	 */
	private static final ArrayList<HeaderFooterGridView.HeaderFooterItem> emptyItems = new ArrayList<>();
	private final static ArrayList<View> emptyViews = new ArrayList<>();
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	private ListAdapter adapter;
	private final ArrayList<View> headerViews;
	private final ArrayList<View> footerViews;
	private final boolean filterable;
	private final ArrayList<HeaderFooterGridView.HeaderFooterItem> headerItems;
	private final ArrayList<HeaderFooterGridView.HeaderFooterItem> footerItems;
	private boolean allEnabled;
	/**
	 * Number of blank cells between the last footer item and the first footer row; it is only
	 * current after computeFillerCount has run.
	 */
	private int fillerCount = 0;
	private int numColumns;

	public HeaderFooterGridAdapter(ArrayList<HeaderFooterGridView.HeaderFooterItem> headerItems,
			ArrayList<HeaderFooterGridView.HeaderFooterItem> footerItems, ListAdapter adapter,
			ArrayList<View> headerViews, ArrayList<View> footerViews,
			int numColumns) {
		this.adapter = adapter;
		this.headerViews = headerViews == null ? HeaderFooterGridAdapter.emptyViews
				: headerViews;
		this.footerViews = footerViews == null ? HeaderFooterGridAdapter.emptyViews
				: footerViews;

		this.filterable = adapter instanceof Filterable;

		this.headerItems = headerItems == null ? HeaderFooterGridAdapter.emptyItems
				: headerItems;
		this.footerItems = footerItems == null ? HeaderFooterGridAdapter.emptyItems
				: footerItems;

		// Runs after headerViews and footerViews are assigned because allItemsSelectable reads
		// them; any header or footer view makes allEnabled false.
		this.allEnabled = allItemsSelectable(this.headerItems)
				&& allItemsSelectable(this.footerItems);

		// A column count of zero or less is clamped to 1, so the divisions and modulo operations
		// on numColumns stay defined.
		if (numColumns > 0) {
			this.numColumns = numColumns;
		} else {
			this.numColumns = 1;
		}
	}

	private boolean allItemsSelectable(ArrayList<HeaderFooterGridView.HeaderFooterItem> items) {
		boolean b = true;
		if (headerViews != null && headerViews.size() > 0) {
			b = false;
		}

		if (footerViews != null && footerViews.size() > 0) {
			b = false;
		}

		if (items != null) {
			for (HeaderFooterGridView.HeaderFooterItem headerFooterItem : items) {
				if (!headerFooterItem.isSelectable) {
					b = false;
				}
			}

		}

		return b;
	}

	private View getFooterView(int footerRowIndex) {
		// Strips every cell before the footer rows, including the filler from the last
		// computeFillerCount, so index 0 is the first cell of the first footer row.
		int index = footerRowIndex - this.getHeaderRowCount()
				- this.getHeaderItemCount() - this.getAdapterCount()
				- this.getFooterItemCount() - fillerCount;

		// Finds i as index / numColumns: with 3 columns, index 4 fails for i = 0 (4 < 3) and
		// passes for i = 1 (4 < 6), giving the second footer view.
		for (int i = 0; i <= this.footerViews.size(); ++i) {
			if (index < this.numColumns * (i + 1)) {
				return this.footerViews.get(i);
			}
		}

		return null;
	}

	private View getHeaderView(int headerRowIndex) {
		for (int i = 0; i <= this.headerViews.size(); ++i) {
			if (headerRowIndex < this.numColumns * (i + 1)) {
				return this.headerViews.get(i);
			}
		}

		return null;
	}

	// Returns an empty placeholder with the same height as the given view.
	private View wrapInLayout(View viewParam) {
		int maxHeight = viewParam.getMeasuredHeight();
		// An unmeasured view is given AbsListView layout params if it lacks them and is measured
		// with no size limit, so its natural height can be copied.
		if (maxHeight == 0) {
			ViewGroup.LayoutParams params = viewParam.getLayoutParams();
			if (!(params instanceof AbsListView.LayoutParams)) {
				params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			}
			viewParam.setLayoutParams(params);

			viewParam.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			maxHeight = viewParam.getMeasuredHeight();
		}

		LinearLayout v = new LinearLayout(viewParam.getContext());
		final View dummy = new View(viewParam.getContext());
		v.addView(dummy);
		// addView has already given the blank child default layout params, so only their height
		// needs setting here.
		ViewGroup.LayoutParams params1 = dummy.getLayoutParams();
		params1.height = maxHeight;
		dummy.setLayoutParams(params1);
		return v;
	}

	public boolean areAllItemsEnabled() {
		return this.adapter == null
				|| this.allEnabled && this.adapter.areAllItemsEnabled();
	}

	public int getFirstPosition() {
		// The first content position is the header row count whenever any header item, wrapped
		// item or footer item exists; otherwise the result is -1.
		return this.adapter != null
				&& this.adapter.getCount() > 0
				|| this.getHeaderItemCount() > 0
				|| this.getFooterItemCount() > 0 ? this.getHeaderRowCount()
				: -1;
	}

	public int getAdapterStartPosition() {
		return this.adapter != null && this.adapter.getCount() > 0 ? this
				.getHeaderRowCount() + this.getHeaderItemCount() : -1;
	}

	public int getCount() {
		return this.getHeaderRowCount()
				+ this.getHeaderItemCount()
				+ this.getAdapterCount()
				+ this.getFooterItemCount()
				+ computeFillerCount();
	}

	public Filter getFilter() {
		return this.filterable ? ((Filterable) this.adapter).getFilter() : null;
	}

	public Object getItem(int position) {
		if (position < this.getHeaderRowCount())
			return null;

		// Example with 2 columns, 1 header view, 1 header item and 3 wrapped items: positions 0
		// and 1 return null, 2 returns the header item's data, and 3 to 5 map to wrapped items 0
		// to 2.
		if (position < this.getHeaderRowCount() + this.getHeaderItemCount()
				+ this.getAdapterCount() + this.getFooterItemCount()) {
			position -= this.getHeaderRowCount();
			int count = this.getHeaderItemCount();
			if (position < count) {
				return this.headerItems.get(position).data;
			} else {
				position -= count;
				count = 0;
				if (this.adapter != null) {
					count = this.adapter.getCount();
					if (position < count) {
						return this.adapter.getItem(position);
					}
				}

				// Whatever remains past the wrapped items indexes footerItems after their count is
				// subtracted.
				return this.footerItems.get(position - count).data;
			}
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		int offset = this.getHeaderItemCount() + this.getHeaderRowCount();
		return this.adapter != null && position >= offset
				&& position - offset < this.adapter.getCount() ? this.adapter
				.getItemId(position - offset) : -1L;
	}

	public int getItemViewType(int position) {
		int offset = this.getHeaderItemCount() + this.getHeaderRowCount();
		// Header, footer and filler cells get ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so the list does not
		// recycle them.
		return this.adapter != null && position >= offset
				&& position - offset < this.adapter.getCount() ? this.adapter
				.getItemViewType(position - offset) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < this.getHeaderRowCount()) {
			// A header view fills a whole row: only the first column gets the real view, and the
			// other cells get blanks of the same height.
			return position % this.numColumns == 0 ? this.getHeaderView(position)
					: wrapInLayout(getHeaderView(position));
		} else {
			if (position < this.getHeaderRowCount() + this.getHeaderItemCount()
					+ this.getAdapterCount() + this.getFooterItemCount()) {
				position -= this.getHeaderRowCount();
				int count = this.getHeaderItemCount();
				if (position < count) {
					return this.headerItems.get(position).view;
				} else {
					position -= count;
					count = 0;
					if (this.adapter != null) {
						count = this.adapter.getCount();
						if (position < count) {
							return this.adapter.getView(position, convertView,
									parent);
						}
					}

					return this.footerItems.get(position - count).view;
				}
			} else if (position < this.getHeaderRowCount()
					+ this.getHeaderItemCount() + this.getAdapterCount()
					+ this.getFooterItemCount() + this.fillerCount) {
				// Filler cells copy the height of the last real cell before them, searching footer
				// items first, then the last wrapped item, then header items, then header views.
				View dummy = null;
				if (footerItems.size() > 0)
					dummy = footerItems.get(this.footerItems.size() - 1).view;
				else if (this.adapter != null && this.adapter.getCount() > 0)
					dummy = this.adapter.getView(this.adapter.getCount() - 1,
							null, parent);
				else if (headerItems.size() > 0)
					dummy = headerItems.get(this.headerItems.size() - 1).view;
				else if (headerViews.size() > 0)
					dummy = headerViews.get(this.headerViews.size() - 1);

				return this.wrapInLayout(dummy);
			} else {
				// Positions past the filler belong to footer rows and use the same pattern as
				// header rows: real view in the first cell, blanks in the rest.
				return position % this.numColumns == 0 ? this
						.getFooterView(position) : this
						.wrapInLayout(this.getFooterView(position));
			}
		}
	}

	public int getViewTypeCount() {
		// Header, footer and filler cells add no view type of their own because they report
		// ITEM_VIEW_TYPE_HEADER_OR_FOOTER.
		return this.adapter != null ? this.adapter.getViewTypeCount() : 1;
	}

	public ListAdapter getWrappedAdapter() {
		return this.adapter;
	}

	@Override
	public boolean hasStableIds() {
		return this.adapter != null && this.adapter.hasStableIds();
	}

	public int getFooterItemCount() {
		return this.footerItems.size();
	}

	public boolean isEmpty() {
		return this.adapter == null || this.adapter.isEmpty();
	}

	public boolean isEnabled(int position) {
		if (position < this.getHeaderRowCount()) {
			return false;
		} else if (position < getHeaderRowCount() + this.getHeaderItemCount()
				+ this.getAdapterCount() + this.getFooterItemCount()) {
			position -= this.getHeaderRowCount();
			int count = this.getHeaderItemCount();
			if (position < count) {
				return this.headerItems.get(position).isSelectable;
			} else {
				position -= count;
				count = 0;
				if (this.adapter != null) {
					count = this.adapter.getCount();
					if (position < count) {
						return this.adapter.isEnabled(position);
					}
				}

				return this.footerItems.get(position - count).isSelectable;
			}
		} else {
			// Filler cells and footer-row cells are never enabled; both outcomes of this test are
			// false.
			return position < this.getHeaderRowCount()
					+ this.getHeaderItemCount() + this.getAdapterCount()
					+ this.getFooterItemCount() + this.fillerCount ? false
					: false;
		}
	}

	// Counts the cells after the content up to and including the footer rows,
	// recording the empty cells before the first footer row in fillerCount.
	public int computeFillerCount() {
		// Worked example with 3 columns, 7 content cells and one footer view: k = 7 and k = 8 are
		// filler, so fillerCount is 2. k = 9 starts the footer row and ends the loop at k = 10, so
		// the result is 3. With no footer views the loop never runs and both values are 0.
		fillerCount = 0;
		int v = this.getHeaderRowCount() + this.getHeaderItemCount()
				+ this.getAdapterCount() + this.getFooterItemCount();
		int i = 0;
		int k = v;
		for (; i < footerViews.size(); k++) {
			if (k % this.numColumns == 0) {
				i++;
			}

			if (i == 0) {
				fillerCount++;
			}
		}

		return k - v;
	}

	public int getHeaderItemCount() {
		return this.headerItems.size();
	}

	public int getHeaderRowCount() {
		return this.headerViews.size() * this.numColumns;
	}

	public int getAdapterCount() {
		return this.adapter != null ? this.adapter.getCount() : 0;
	}

	public int getLastPosition() {
		return this.adapter != null && this.adapter.getCount() > 0
				|| this.getHeaderItemCount() > 0
				|| this.getFooterItemCount() > 0 ? this.getHeaderRowCount()
				+ this.getHeaderItemCount() + this.getAdapterCount()
				+ this.getFooterItemCount() - 1 : -1;
	}

	public int getNumColumns() {
		return this.numColumns;
	}

	public void notifyDataChanged() {
		this.dataSetObservable.notifyChanged();
	}

	/**
	 * The observer is attached here, for setNumColumns changes, and also on the wrapped adapter,
	 * for its own data changes.
	 */
	public void registerDataSetObserver(final DataSetObserver observer) {
		this.dataSetObservable.registerObserver(observer);
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(observer);
		}
	}

	public int getFooterRowIndex(int usableRow) {
		// v uses the fillerCount left by the last computation, which is read before
		// computeFillerCount below refreshes it.
		int v = this.getHeaderRowCount() + this.getHeaderItemCount()
				+ this.getAdapterCount() + this.getFooterItemCount()
				+ fillerCount;
		if (computeFillerCount() > 0 && usableRow >= v) {
			return (usableRow - v) / this.numColumns;
		} else {
			return -1;
		}
	}

	public int getHeaderRowIndex(int usableRow) {
		if (this.getHeaderRowCount() > 0 && usableRow < this.getHeaderRowCount()) {
			// With 3 columns, positions 0 to 2 are header row 0 and positions 3 to 5 are header
			// row 1.
			return usableRow / this.numColumns;
		} else {
			return -1;
		}
	}

	public void setNumColumns(int numColumns) {
		// Non-positive or unchanged counts are ignored; a real change notifies observers so the
		// grid asks again for counts and views.
		if (this.numColumns != numColumns && numColumns > 0) {
			this.numColumns = numColumns;
			this.notifyDataChanged();
		}

	}

	public void unregisterDataSetObserver(final DataSetObserver observer) {
		this.dataSetObservable.unregisterObserver(observer);
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}

	}
}
