/*
 * Lets the user create or edit one budget category entry, received through static fields that
 * start() sets instead of intent extras. initData puts the entry's categories in a selected list
 * and drops from the available list every category already used by this entry or by any entry in
 * existingClassifies. The adapter shows both lists as two groups, and add/minus clicks move one
 * category between them. Save writes the selection, its picture indexes, the amount and a joined
 * name back into the same bean, then finishes with RESULT_OK so the caller can read
 * editingClassify.
 */
package com.quavatra.bill.module.settings.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.Logger;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.settings.account.activity.budgetclassify.CategoryExpandableAdapter;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;
import com.quavatra.bill.module.settings.category.CategoryModel;
import com.quavatra.bill.module.settings.category.CategoryRepository;

import java.util.ArrayList;
import java.util.List;

public class AddBudgetClassifyActivity extends BaseSwipeBackActivity implements View.OnClickListener
		, ExpandableListView.OnGroupClickListener {

	private TextView cancelView;
	private TextView saveView;

	private EditText moneyEdit;
	private ExpandableListView classifyList;


	/**
	 * Shared with the caller: BudgetClassifyActivity reads this same object after RESULT_OK. When
	 * it is null at onCreate, initData creates a fresh bean, and that bean is what save fills.
	 */
	public static UserSettingModel.BudgetClassifyBean editingClassify;
	public static List<UserSettingModel.BudgetClassifyBean> existingClassifies;
	private List<CategoryModel> availableCategories;
	private List<CategoryModel> selectedCategories;
	private CategoryExpandableAdapter adapter;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_add_budget_classify );

		initViews();
		initData();
		bindListeners();
	}

	private void bindListeners() {
		cancelView.setOnClickListener( this );
		saveView.setOnClickListener( this );
	}

	private void initData() {
		if( null != editingClassify ) {
			moneyEdit.setText( editingClassify.budget );
			// The available list starts from the repository and loses, by name, each category
			// already held by the entry being edited.
			availableCategories = CategoryRepository.getCategories( 0 );
			selectedCategories = new ArrayList<CategoryModel>();
			for( int i = 0; i < editingClassify.classify.size(); i++ ) {
				CategoryModel c = new CategoryModel();
				// picList and classify are parallel lists read with the same index, so picList
				// must be at least as long as classify.
				c.picIndex = editingClassify.picList.get( i );
				c.name = editingClassify.classify.get( i );
				selectedCategories.add( c );

				for(int index = 0;index < availableCategories.size();index++){
					CategoryModel item = availableCategories.get(index);
					if( item.name.equals(c.name) ){
						availableCategories.remove(index);
					}
				}
			}
		}
		else {
			editingClassify = new UserSettingModel.BudgetClassifyBean();
			availableCategories = CategoryRepository.getCategories( 0 );
			selectedCategories = new ArrayList<CategoryModel>();
		}

		// Also drops categories claimed by other budget entries, so they are not offered again
		// here.
		if( null != existingClassifies && existingClassifies.size() > 0 ) {
			for( int index = 0; index < existingClassifies.size(); index++ ) {
				UserSettingModel.BudgetClassifyBean item = existingClassifies.get( index );

				for( int j = 0; j < item.classify.size(); j++ ) {
					String name = item.classify.get( j );

					for(int _index = 0;_index < availableCategories.size();_index++){
						CategoryModel temp = availableCategories.get(_index);
						if(temp.name.equals(name)){
							availableCategories.remove(_index);
						}
					}
				}
			}
		}

		// The adapter gets this activity as its click listener, which is how the add and minus
		// clicks reach onClick.
		adapter = new CategoryExpandableAdapter(this,selectedCategories,availableCategories,this);
		classifyList.setAdapter(adapter);
		classifyList.setGroupIndicator(null);
		// Both groups are opened up front, and onGroupClick keeps them from collapsing.
		classifyList.expandGroup(0);
		classifyList.expandGroup(1);
		classifyList.setOnGroupClickListener(this);
	}

	@Override
	public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
		// Returning true consumes the header click, so neither group can be collapsed.
		return true;
	}

	private void initViews() {
		cancelView = ( TextView ) findViewById( R.id.cancel );
		saveView = ( TextView ) findViewById( R.id.save );
		moneyEdit = ( EditText ) findViewById( R.id.money_edit );
		classifyList = ( ExpandableListView ) findViewById( R.id.list );
	}


	public static void start(
			Activity activity
			, UserSettingModel.BudgetClassifyBean classify
			, List<UserSettingModel.BudgetClassifyBean> data
	) {
		Intent intent = new Intent( activity, AddBudgetClassifyActivity.class );
		editingClassify = classify;
		existingClassifies = data;
		// Request code 10005 matches the one BudgetClassifyActivity uses when it starts itself.
		activity.startActivityForResult( intent, 10005 );
	}

	@Override
	public void onClick( View v ) {
		if( v.getId() == R.id.cancel ) {
			finish();
		}
		else if( v.getId() == R.id.save ) {
			// Empty selection or empty amount logs an error and leaves the bean untouched.
			if( 0 == selectedCategories.size() ) {
				Logger.e("请选择预算类别");
				return;
			}

			String money = moneyEdit.getText().toString();

			if( TextUtils.isEmpty( money ) ){
				Logger.e("请输入预算金额");
				return;
			}

			// Cleared and rebuilt in place so the caller's list, which holds this same object,
			// sees the new values. For example, selected [Food, Rent] gives the name "Food、Rent".
			editingClassify.classify.clear();
			editingClassify.picList.clear();
			editingClassify.budget = money;

			StringBuffer sb = new StringBuffer();

			for( int i = 0; i < selectedCategories.size(); i++ ) {
				editingClassify.classify.add( selectedCategories.get( i ).name );
				editingClassify.picList.add( selectedCategories.get( i ).picIndex );
				sb.append( selectedCategories.get( i ).name );
				if( i != selectedCategories.size() - 1 ) {
					sb.append( "、" );
				}
			}
			editingClassify.name = sb.toString();

			setResult( Activity.RESULT_OK, null );
			finish();
		}
		else if( v.getId() == R.id.add || v.getId() == R.id.minus ) {
			// The add/minus views carry their CategoryModel as the view tag.
			CategoryModel item = ( CategoryModel ) v.getTag();
			if( v.getId() == R.id.add ) {
				// Adding is refused once anything is selected. An entry loaded with several
				// categories can still have them removed with minus.
				if( selectedCategories.size() > 0 ) {
					Logger.e("只能添加一个类别");
					return;
				}
				selectedCategories.add( 0,item );
				availableCategories.remove( item );
				// Delayed 200 ms so the list has applied the change before it jumps back to the
				// top.
				BaseApplication.postToMainDelayed( new Runnable() {
					@Override
					public void run() {
						classifyList.setSelection(0);
						classifyList.scrollTo(0,0);
					}
				},200L );
			}
			else {
				selectedCategories.remove( item );
				// A removed category goes back to the head of the available list.
				availableCategories.add(0, item);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
