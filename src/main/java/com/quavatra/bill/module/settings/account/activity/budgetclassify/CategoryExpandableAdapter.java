/*
 * Shows budget categories in an expandable list with two fixed groups: group 0 holds the selected
 * categories and group 1 the unselected ones. Each child row carries either a minus or an add
 * button. Both buttons share one click listener and are tagged with their CategoryModel. An empty
 * group still shows one row, which reveals a placeholder text in place of the category layout. Row
 * icons are looked up first in the skin resources, then in the app's bundled drawables.
 */
package com.quavatra.bill.module.settings.account.activity.budgetclassify;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.util.DensityUtil;
import com.quavatra.bill.R;
import com.quavatra.bill.module.settings.category.CategoryModel;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter
{

	private Context context;
	private Resources resources;
	/**
	 * Group 0 reads from this list and group 1 from the next one; both are kept as the references
	 * the constructor received.
	 */
	private List<CategoryModel> selectedCategories;
	private List<CategoryModel> unselectedCategories;
	/**
	 * Shared by every add and minus button; the handler can read the row's CategoryModel from the
	 * clicked view's tag.
	 */
	private View.OnClickListener clickListener;
	
	public CategoryExpandableAdapter(Context context, List<CategoryModel> selected, List<CategoryModel> selectable, View.OnClickListener listener)
	{
		this.context = context;
		this.resources = context.getResources();
		this.selectedCategories = selected;
		this.unselectedCategories = selectable;
		this.clickListener = listener;
	}
	
	@Override
	public CategoryModel getChild(int groupPosition, int childPosition)
	{
		// Any group other than 0 reads the unselected list.
		if(groupPosition == 0)
		{
			return selectedCategories.get(childPosition);
		}
		else
		{
			return unselectedCategories.get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		if(convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_budget_expand, null);
		// The check must run before getChild: for an empty group getChildrenCount still reports
		// one row, and fetching index 0 of an empty list would throw.
		if((groupPosition == 0 && selectedCategories.size() == 0) || (groupPosition == 1 && unselectedCategories.size() == 0))
		{
			convertView.findViewById(R.id.text).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout).setVisibility(View.GONE);
			return convertView;
		}
		convertView.findViewById(R.id.text).setVisibility(View.GONE);
		convertView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
		CategoryModel category = getChild(groupPosition, childPosition);
		final ImageView img = (ImageView)convertView.findViewById(R.id.img);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		ImageView addView = (ImageView)convertView.findViewById(R.id.add);
		ImageView minusView = (ImageView) convertView.findViewById(R.id.minus);
		// Selected rows offer only removal and unselected rows only addition.
		if(groupPosition == 0)
		{
			addView.setVisibility(View.GONE);
			minusView.setVisibility(View.VISIBLE);
		}
		else
		{
			addView.setVisibility(View.VISIBLE);
			minusView.setVisibility(View.GONE);
		}
		addView.setOnClickListener(clickListener);
		minusView.setOnClickListener(clickListener);
		// Tags are reset on every bind because a recycled row may have carried another category.
		addView.setTag(category);
		minusView.setTag(category);

		// Map the category's picture index to a drawable name; the skin's drawable wins over the bundled one
		String iconName = "";
		// Examples: picIndex 5 gives jz_5_normal, 28 at position 0 gives sr_1_normal, 29 gives
		// sr_2_normal, and 30 gives sr_4_normal. An index above 31 leaves the name empty.
		if(category.picIndex <= 28)
		{
			iconName = "jz_" + category.picIndex + "_normal";
			if(category.picIndex == 28 && category.position == 0)
				iconName = "sr_" + (category.picIndex - 27) + "_normal";
		}
		else if(category.picIndex == 29)
			iconName = "sr_" + (category.picIndex - 27) + "_normal";
		else if(category.picIndex == 30 || category.picIndex == 31)
			iconName = "sr_" + (category.picIndex - 26) + "_normal";
		Drawable drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(iconName);
		// Falls back to the drawable of the same name in this app's own package.
		if(drawable == null)
			drawable = resources.getDrawable(resources.getIdentifier(iconName, "drawable", context.getPackageName()));
		img.setImageDrawable(drawable);
		name.setText(category.name);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A count of at least 1 keeps an empty group able to show its placeholder row.
		if(groupPosition == 0)
			return selectedCategories.size() == 0? 1:selectedCategories.size();
		else
			return unselectedCategories.size() == 0? 1:unselectedCategories.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public int getGroupCount()
	{
		// The group count is fixed at 2, matching the two lists.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		// A new header view is built on every call, and convertView is ignored.
		TextView textView = new TextView(parent.getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		if(groupPosition == 0)
			textView.setText("已选择");
		else
			textView.setText("未选择");
		textView.setTextColor(parent.getResources().getColor(R.color.main_text_color_black));
		textView.setPadding(DensityUtil.dp2px(15), DensityUtil.dp2px(15), 0, DensityUtil.dp2px(8));
		return textView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Rows are never selectable, so interaction happens only through the add and minus
		// buttons.
		return false;
	}

}
