/*
 * Shows the budget list for one billing month. onCreate takes the year and month from intent
 * strings, or works out the current billing month from today and the configured start day. start()
 * chooses between this screen and the cycle settings screen, based on whether a budget exists. The
 * right-hand text opens cycle settings once the user is logged in, and an OK result from there
 * rebuilds the adapter.
 */
package com.quavatra.bill.module.settings.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.callback.EventCallback;
import com.quavatra.base.util.Logger;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.activity.budgetclassify.BudgetAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class BudgetActivity extends BaseSwipeBackActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView rightText;
	private RecyclerView recyclerView;
	private BudgetAdapter adapter;

	private int year = 0;
	private int month = 0;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_budget );

		//传递的日期
		Intent mIntent = getIntent();
		String mYear = mIntent.getStringExtra( "selectYear" );
		String mMonth = mIntent.getStringExtra( "selectMonth" );

		// A missing or empty year or month falls back to today's billing month.
		if( mYear == null || mYear.equals( "" ) || mMonth == null || mMonth.equals( "" ) ) {
			//获取当前日期
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
			String mDate = sdf.format( date );
			// Splitting the yyyy-MM-dd text gives year, month and day; parseInt turns "03" into 3.
			year = Integer.parseInt( mDate.split( "[-]" )[ 0 ] );
			month = Integer.parseInt( mDate.split( "[-]" )[ 1 ] );
			int day = Integer.parseInt( mDate.split( "[-]" )[ 2 ] );

			int startDay = UserSettingStore.getSettings().startDay;
			// Before the start day, the billing month is still the previous one. For example, day
			// 5 with startDay 10 in month 1 becomes month 12 of the previous year.
			if( day < startDay ){
				if( month == 1 ){
					year -= 1;
					month = 12;
				}else{
					month -= 1;
				}
			}
		} else {
			// parseInt throws NumberFormatException on non-numeric extras.
			year = Integer.parseInt( mYear );
			month = Integer.parseInt( mMonth );
		}
		initViews();

		initAdapter();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener( this );
		rightText.setOnClickListener( this );
	}

	/**
	 * Returns the first BudgetModel row whose account column matches. If the query fails or finds
	 * no row, it returns a new unsaved model bound to the account, so the result is never null.
	 */
	private static BudgetModel getBudget( AccountModel accountModel ) {
		BudgetModel budget = null;
		try {
			Where where = DatabaseManager.getQueryBuilder( BudgetModel.class ).where();
			where.eq( "account",accountModel );
			budget = ( BudgetModel ) where.queryForFirst();
		} catch( Exception e ) {
			e.printStackTrace();
		}

		if( null == budget ) {
			budget = new BudgetModel();
			budget.account = accountModel;
		}
		return budget;
	}

	private void initAdapter() {
		adapter = new BudgetAdapter( this,year,month );
		LinearLayoutManager layoutManager = new LinearLayoutManager( this );
		recyclerView.setLayoutManager( layoutManager );
		recyclerView.setAdapter( adapter );
		adapter.notifyDataSetChanged();
	}


	private void initViews() {
		backButton = ( ImageView ) findViewById( R.id.imgBack );
		rightText = ( TextView ) findViewById( R.id.tvRight );
		recyclerView = ( RecyclerView ) findViewById( R.id.recyclerView );
	}

	public static void start( Activity activity,String year, String month ) {
		boolean needsBudgetSetup = false;
		// When showType is the string "30", presence is checked for the current account. Otherwise
		// only the totalBudget setting decides.
		if( "30".equals( UserSettingStore.getSettings().showType ) ) {
			//查看当前账户是否有预算
			final AccountModel accountModel = AccountManager.getCurrentAccount();
			BudgetModel budget;
			// With no account (the default book), the account budget setting decides; an account's
			// budget is its stored row, and no row or a value not above 0 counts as missing.
			if( ( budget = accountModel == null ? null : getBudget( accountModel ) ) == null ?
					TextUtils.isEmpty( UserSettingStore.getSettings().accountBudget ) :
					!( budget.value > 0.0 ) ) {
				needsBudgetSetup = true;
			}
		}else{
			//查看本月是否有预算
			if( TextUtils.isEmpty( UserSettingStore.getSettings().totalBudget ) ) {
				needsBudgetSetup = true;
			}
		}


		Intent intent;
		if( needsBudgetSetup ) {
			intent = new Intent( activity,CycleSettingActivity.class );
			intent.putExtra( "showType","Budget" );
		}else{
			intent = new Intent( activity,BudgetActivity.class );
			// Extras are added only for a non-empty month. If the year is empty, onCreate still
			// falls back to today because it checks both.
			if( month!=null && !month.equals( "" )){
				intent.putExtra( "selectYear",year );
				intent.putExtra( "selectMonth",month );
			}
		}
		// Started without a result here, unlike the settings screen opened from inside this
		// activity.
		activity.startActivity( intent );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// The request code is not checked: any OK result builds a new BudgetAdapter for the same
		// year and month.
		if( resultCode == RESULT_OK) {
			initAdapter();
		}
	}

	@Override
	public void onClick( View v ) {
		if( v == backButton ) {
			finish();
		} else if( v == rightText ) {
			if( AVUser.getCurrentUser() == null ) {
				Logger.e( "该功能登录后可以使用，请先登录" );
				// Posts a login request carrying this activity. Its callback clicks again, which
				// re-runs the login check before opening settings.
				EventMessage message = new EventMessage( 1001 );
				message.activity = this;
				// 登录完成后重新触发点击
				message.callback = new EventCallback() {
					@Override
					public void onCallback( String result, int code, int extra ) {
						rightText.performClick();
					}
				};
				EventBus.getDefault().post( message );
				return;
			}
			Intent intent = new Intent( this,CycleSettingActivity.class );
			intent.putExtra( "showType","Budget" );
			// Request code 1000; the OK result comes back through onActivityResult.
			startActivityForResult( intent, 1000 );
		}
	}
}
