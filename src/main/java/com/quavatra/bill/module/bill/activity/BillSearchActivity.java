/*
 * Searches stored bills for a typed keyword and lets the user open a result for editing. Setup
 * fetches the views first, then binds the adapter to the shared bills list, then attaches
 * listeners, since each later step uses views found earlier. The keyboard's search action runs a
 * newest-first database query whose results replace the shown list, and tapping a row hands that
 * bill to the editing screen.
 */
package com.quavatra.bill.module.bill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.listener.ClickListener;
import com.quavatra.base.util.ToastUtil;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.BillAdapter;
import com.quavatra.bill.module.bill.model.BillModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BillSearchActivity extends BaseSwipeBackActivity implements
		TextView.OnEditorActionListener {

	private Context context;
	private ImageView backButton;
	private EditText searchInput;
	private ListView resultList;

	private BillAdapter adapter;
	/**
	 * Starts empty so the adapter has a list before any search; each successful query replaces it.
	 */
	private List<BillModel> bills = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_bill_search);
		initViews();
		initAdapter();
		initListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		searchInput = (EditText) findViewById(R.id.etBillSearch);
		resultList = (ListView) findViewById(R.id.lvBillSearch);
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new BillAdapter();
		}
		adapter.setBills(bills);
		resultList.setAdapter(adapter);
	}

	private void initListeners() {
		searchInput.setOnEditorActionListener(this);

		backButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				finish();
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(context, WriteBillActivity.class);
				// The tapped bill is looked up by list position and passed under the "bill" extra.
				intent.putExtra("bill", adapter.getBill(position));
				startActivityForResult(intent, 10002);
			}
		});
	}

	private void searchBills(String searchKey) {
		try {
			QueryBuilder<BillModel, Object> queryBuilder = DatabaseManager
					.getQueryBuilder(BillModel.class);
			queryBuilder.orderBy("time", false);
			// Builds extra LIKE %key% OR name LIKE %key%, so a key of "tea" matches any bill whose
			// extra or name contains "tea".
			Where<BillModel, Object> where = queryBuilder.where();
			where.like("extra", "%" + searchKey + "%");
			where.or().like("name", "%" + searchKey + "%");
			bills = queryBuilder.query();
			adapter.setBills(bills);
			adapter.notifyDataSetChanged();
			// With matches the keyboard is hidden so the list is visible; with none a toast
			// reports it and the keyboard is shown again for another try.
			if (bills.size() > 0) {
				InputMethodManager manager = ((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				if (manager != null) {
					manager.hideSoftInputFromWindow(
							searchInput.getWindowToken(), 0);
				}
			} else {
				ToastUtil
						.show("没有找到相关账单");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(searchInput, 0);
			}
		} catch (SQLException e) {
			// Query errors are only logged; the adapter keeps its previous list.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Whitespace-only input trims to empty and is ignored; false is returned in every
			// case, so the editor keeps its default handling.
			String searchKey = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(searchKey)) {
				return false;
			} else {
				searchBills(searchKey);
			}
		}
		return false;
	}
}
