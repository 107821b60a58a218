/*
 * Lists stored assets so the user can pick one, and hands the choice back to the caller as an
 * activity result. onCreate registers on EventBus, then builds the views and the RecyclerView,
 * whose setup loads the list from the local database. The add icon opens AssetsAddActivity. Events
 * 3001 or 3002 make the list reload, so records added or edited on other screens appear without
 * reopening.
 */
package com.quavatra.bill.module.bill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.view.DividerItemDecoration;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.AssetsListAdapter;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.zhy.changeskin.SkinManager;

import lib.widget.recycler.adapter.AssetsItemClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssetsSelectActivity extends BaseSwipeBackActivity implements AssetsItemClickListener<AssetsModel> {
	private Context context;
	private ImageView backImage, addImage;
	private RecyclerView recyclerView;
	private AssetsListAdapter adapter;
	private TextView descText;

	/**
	 * Replaced on each load by the result of the first query, which then gets the second query's
	 * rows appended.
	 */
	private List<AssetsModel> assetsList = new ArrayList<>();
	private SelectClickListener clickListener = new SelectClickListener();

	private final class SelectClickListener extends CenterClickListener {

		@Override
		public void onViewClick(View view) {
			if (view == backImage) {
				finish();
			} else if (view == addImage) {
				Intent intent = new Intent(context, AssetsAddActivity.class);
				startActivity(intent);
			}
		}
	}

	private void bindClickListeners() {
		backImage.setOnClickListener(clickListener);
		addImage.setOnClickListener(clickListener);
	}

	/**
	 * Two queries, each ordered by type: the first covers types up to 3 and from 7 upward, the
	 * second types 4 through 6. Appending the second keeps 4 to 6 after the rest, e.g. [0, 1, 3,
	 * 7] followed by [4, 5, 6]. A SQLException is only printed and the adapter gets no new data.
	 */
	private void loadAssets() {
		try {
			assetsList = DatabaseManager.getQueryBuilder(AssetsModel.class).orderBy("type", true).where().le("type", 3).or().ge("type", 7).and().isNotNull("values").query();
			List<AssetsModel> liabilitiesList = DatabaseManager.getQueryBuilder(AssetsModel.class).orderBy("type", true).where().between("type", 4, 6).and().isNotNull("values").query();

			assetsList.addAll(liabilitiesList);

			adapter.setData(assetsList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initRecyclerView() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(10);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, 0, false));

		// 设置适配器
		adapter = new AssetsListAdapter(context, new ArrayList<AssetsModel>(), this);
		recyclerView.setAdapter(adapter);

		loadAssets();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		addImage = (ImageView) findViewById(R.id.imgAdd);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		descText = (TextView) findViewById(R.id.tvDes);
		descText.setTextColor(SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));

		// The hint is hidden when from is zhuanchu or zhuanru and shown with its warning
		// otherwise, including when the extra is missing.
		String from = getIntent().getStringExtra("from");
		if ("zhuanchu".equals(from) || "zhuanru".equals(from)) {
			descText.setVisibility(View.GONE);
		} else {
			descText.setVisibility(View.VISIBLE);
			descText.setText("选择后不可修改，请谨慎选择");
		}
	}

	@Override
	public void onItemClick(View v, int position, AssetsModel model) {
		// The chosen model is returned under assets_select with RESULT_OK, for a caller that reads
		// it in onActivityResult.
		Intent it = new Intent();
		it.putExtra("assets_select", model);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_assets_select);

		initViews();
		initRecyclerView();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(EventMessage message) {
		// The adapter is cleared first so the reload does not stack on the rows already shown;
		// AssetsModifyActivity posts 3002 after a successful save.
		if (message.what == 3001 || message.what == 3002) {
			adapter.clear();
			loadAssets();
		}
	}
}
