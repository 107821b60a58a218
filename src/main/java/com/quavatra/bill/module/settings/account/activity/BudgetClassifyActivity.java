/*
 * Lists the budget category entries of a UserSettingModel that start() hands over through a static
 * field. The adapter is built on that model's own list, so additions and drag reordering change
 * the caller's settings object directly. The add button opens AddBudgetClassifyActivity with no
 * entry and the current list. On RESULT_OK, the entry it left in editingClassify is inserted at
 * the top if new, or its row is refreshed if already present.
 */
package com.quavatra.bill.module.settings.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.settings.account.activity.budgetclassify.BudgetClassifyAdapter;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;

public class BudgetClassifyActivity extends BaseSwipeBackActivity implements View.OnClickListener {

	private ImageView backView;
	private TextView noDataText;
	private TextView hasDataText;
	private RecyclerView recyclerView;
	private TextView addButton;

	private BudgetClassifyAdapter adapter;


	/**
	 * Set by start() before the activity is launched; onCreate reads it through initRecycler.
	 */
	private static UserSettingModel sharedSettings;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_budget_classify );

		initViews();
		initRecycler();
		bindListeners();
	}

	private void bindListeners() {
		backView.setOnClickListener( this );
		addButton.setOnClickListener( this );
	}

	private void initRecycler() {
		if( null == sharedSettings ||
				null == sharedSettings.list || sharedSettings.list.size() == 0 ) {
			noDataText.setVisibility( View.VISIBLE );
			hasDataText.setVisibility( View.GONE );

			// Only a null model is replaced; a model whose list is null still passes that null
			// list to the adapter.
			if( null == sharedSettings ) {
				sharedSettings = new UserSettingModel();
			}
		}
		else {
			noDataText.setVisibility( View.GONE );
			hasDataText.setVisibility( View.VISIBLE );
		}

		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager( this );
		recyclerView.setLayoutManager( mLinearLayoutManager );
		// The adapter receives the same list object, so the list.add in onActivityResult shows up
		// once the adapter is notified.
		adapter = new BudgetClassifyAdapter( this, sharedSettings.list );
		recyclerView.setAdapter( adapter );

		ItemDragCallback callback = new ItemDragCallback( adapter );
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper( callback );
		itemTouchHelper.attachToRecyclerView( recyclerView );
	}


	private void initViews() {
		backView = ( ImageView ) findViewById( R.id.imgBack );
		noDataText = ( TextView ) findViewById( R.id.text_no_data );
		hasDataText = ( TextView ) findViewById( R.id.text );
		recyclerView = ( RecyclerView ) findViewById( R.id.recyclerView );
		addButton = ( TextView ) findViewById( R.id.addClassify );
	}

	public static void start( Activity activity, UserSettingModel settings ) {
		Intent intent = new Intent( activity,BudgetClassifyActivity.class );
		sharedSettings = settings;
		activity.startActivityForResult( intent,10005 );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if( resultCode == RESULT_OK ) {
			UserSettingModel.BudgetClassifyBean classify = AddBudgetClassifyActivity.editingClassify;
			if( null != sharedSettings && null != sharedSettings.list ) {
				// An edited entry is the same object already in the list, so contains finds it and
				// only its row is refreshed. A newly created bean is inserted at position 0.
				if( !sharedSettings.list.contains( classify ) ) {
					sharedSettings.list.add( 0, classify );
					updateEmptyView();
					adapter.notifyItemRangeInserted( 0, 1 );   //动画
				}
				else {
					adapter.notifyItemRangeChanged( sharedSettings.list.indexOf( classify ), 1 );
				}
			}
		}
	}

	private void updateEmptyView() {
		if( null == sharedSettings ||
				null == sharedSettings.list || sharedSettings.list.size() == 0 ) {
			noDataText.setVisibility( View.VISIBLE );
			hasDataText.setVisibility( View.GONE );
		}
		else {
			noDataText.setVisibility( View.GONE );
			hasDataText.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public void onClick( View v ) {
		if( v == backView ) {
			finish();
		}
		else if( v == addButton ) {
			// sharedSettings is non-null here because initRecycler creates it. Passing the list
			// lets the add screen hide categories other entries already use.
			AddBudgetClassifyActivity.start( this, null, sharedSettings.list );
		}
	}


	public class ItemDragCallback extends ItemTouchHelper.Callback {

		private BudgetClassifyAdapter adapter;

		public ItemDragCallback( BudgetClassifyAdapter adapter ) {
			this.adapter = adapter;
		}

		@Override
		public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder ) {
			// Drag is allowed in all four directions. Swipe flags are 0, so onSwiped is never
			// triggered.
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN // 上下拖动
					| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; // 左右拖动
			return makeMovementFlags( dragFlags, 0 );
		}

		@Override
		public boolean onMove( RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target ) {
			int from = source.getAdapterPosition();
			int to = target.getAdapterPosition();
			// Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
			// dragged row at its new position.
			adapter.moveItem( from, to );
			return true;
		}

		@Override
		public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction ) { // 不支持侧滑
		}

		@Override
		public void onChildDrawOver( Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive ) {
			super.onChildDrawOver( c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive );
		}
	}
}
