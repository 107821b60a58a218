/*
 * Shows the chart for a single month passed in by the caller, with that month as the title.
 * onCreate adds a ChartMainView to the container, then reads the year and month extras and passes
 * them to it.
 */
package com.quavatra.bill.module.bill.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.chart.ChartMainView;

public class BillChartActivity extends BaseSwipeBackActivity {

	private LinearLayout chartContainer;
	private ChartMainView chartView;
	private ImageView backImage;
	private TextView titleText;

	private void bindBackButton() {
		backImage.setOnClickListener(new CenterClickListener() {
			@Override
			public void onViewClick(View v) {
				finish();
			}
		});
	}

	private void showSelectedMonth() {
		// The month is zero-based: select_month 0 shows 1月 and 11 shows 12月. Missing extras
		// default to -1, which gives the title -1年0月.
		int year = getIntent().getIntExtra("select_year", -1);
		int month = getIntent().getIntExtra("select_month", -1);

		titleText.setText(year + "年" + (month + 1) + "月");

		chartView.setSelectMonth(year, month);
	}

	private void initViews() {
		chartContainer = (LinearLayout) findViewById(R.id.layoutConyainer);
		backImage = (ImageView) findViewById(R.id.imgBack);
		titleText = (TextView) findViewById(R.id.tvTitle);

		// 图表
		chartView = new ChartMainView(this, false);
		chartContainer.addView(chartView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_chart);

		initViews();
		showSelectedMonth();
		bindBackButton();
	}
}
