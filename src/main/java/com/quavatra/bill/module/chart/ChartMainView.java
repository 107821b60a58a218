/*
 * Shows bill statistics for one month or a custom date range: it sums income and expense from the
 * database, plots one bill type's per-day totals as a line, and groups that type's bills by name
 * into a ranked list and a pie. refresh drives the flow. loadMonthData, or loadCustomRangeData
 * when year is -1, sets the totals, the averages and dayCount. switchBillType then calls
 * reloadChart, where queryBills fills billsByName and the line, and buildPieChart sorts that map
 * for the list and the pie. All date math shares the calendar in AppContext.
 */
package com.quavatra.bill.module.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.adapter.BillListAdapter;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.chart.adapter.ChartRankAdapter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 账单图表页面
 */
public class ChartMainView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout leftLayout, rightLayout;
    private TextView billDescText, incomeText, expenseText, rankTitleText, titleText;
    private PieChart pieChart;
    private RelativeLayout topLayout, dateSelectLayout;
    private int chartMode = 0;// 默认折线；1 饼状
    /**
     * year is -1 in custom-range mode, where the range fields below drive the queries instead of
     * year and month. month is zero-based like Calendar.MONTH and shown plus one in titles.
     * viewType is never changed in this class, and queryBills builds data only when it is 2.
     * selectedDay is only passed along; queryBills does not read it.
     */
    private int month = AppContext.currentMonth, year = AppContext.currentYear, selectedDay = 0, viewType = 2, billType = 0; // billType = 0,支出，1收入

    /**
     * Totals from the last load divided by a month's day count. switchBillType shows them, so a
     * load must come first.
     */
    double monthlyAvgExpense = 0, monthlyAvgIncome = 0;
    private LineChartData lineData;
    private View headerView, footerView;
    private Button switchChartButton;
    private ListView listView;
    private LineChartView lineChartView;
    private Context context;
    private PieChartData pieData;

    /**
     * Style flags for the single line that queryBills builds. Nothing here changes them, so the
     * line is always cubic and filled, with circular points, no labels and hasLines false.
     */
    private boolean cubicLine = true;
    private boolean filledLine = true;
    private ValueShape pointShape = ValueShape.CIRCLE;
    private boolean hasPoints = true;
    private boolean hasLabels = false;
    private boolean hasLines = false;
    private boolean hasLabelsOnlyForSelected = false;
    private boolean hasGradientToAlpha = false;
    /**
     * Bills of the selected type, grouped by display name. queryBills clears and refills it and
     * buildPieChart reads it, so buildPieChart must run after queryBills.
     */
    private HashMap<String, ArrayList<BillModel>> billsByName = new HashMap<String, ArrayList<BillModel>>();
    /**
     * Holds the sorted groups. List positions are shifted by one because the header view takes
     * position 0.
     */
    private ChartRankAdapter adapter;

    /**
     * 日期范围
     */
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;

    public ChartMainView(Context context) {
        this(context, true);
    }

    public ChartMainView(Context context, boolean needRefresh) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.module_chart, this);
        // The context must be an Activity: it is cast here and again when a detail screen is
        // opened.
        BaseSwipeBackActivity.setupView((Activity) context, this);
        titleText = findViewById(R.id.tvTitle);
        topLayout = findViewById(R.id.layoutTop);
        dateSelectLayout = findViewById(R.id.top_layout);
        dateSelectLayout.setOnClickListener(this);

        listView = ((ListView) findViewById(R.id.list));
        headerView = LayoutInflater.from(context).inflate(R.layout.chart_header, null);

        listView.setOnItemClickListener(this);
        // The header takes list position 0, which onItemClick ignores.
        listView.addHeaderView(headerView);
        footerView = new View(getContext());
        listView.addFooterView(footerView);
        footerView.setBackgroundColor(Color.WHITE);

        // 底部占位视图拦截触摸事件
        footerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Starts with an empty list; updateRanking supplies the real groups after each chart
        // reload.
        adapter = new ChartRankAdapter(this.context, new ArrayList<Map.Entry<String, ArrayList<BillModel>>>());

        listView.setAdapter(adapter);
        switchChartButton = ((Button) findViewById(R.id.switch_chart_btn));
        switchChartButton.setOnClickListener(this);
        lineChartView = (LineChartView) findViewById(R.id.linechart);
        lineChartView.setZoomEnabled(false);
        // A listener that does nothing, so touching a point on the line has no effect.
        lineChartView.setOnValueTouchListener(new EmptyValueTouchListener());

        pieChart = (PieChart) findViewById(R.id.piechart);
        leftLayout = (RelativeLayout) headerView.findViewById(R.id.leftLayout);
        rightLayout = (RelativeLayout) headerView.findViewById(R.id.rightLayout);
        incomeText = ((TextView) headerView.findViewById(R.id.shouru));
        expenseText = ((TextView) headerView.findViewById(R.id.zhichu));
        billDescText = ((TextView) headerView.findViewById(R.id.billDes));
        rankTitleText = ((TextView) findViewById(R.id.text3));

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // Restores a range saved by the picker callbacks. Each string holds three dash-separated
        // integers, with the month already zero-based.
        String startDateTime = MoneyFormat.getString("char_startstr", "");
        String endDateTime = MoneyFormat.getString("char_endstr", "");
        if (startDateTime != null && !"".equals(startDateTime) && endDateTime != null
                && !"".equals(endDateTime)) {
            try {
                String[] startdts = startDateTime.split("[-]");
                String[] enddts = endDateTime.split("[-]");
                this.startYear = Integer.parseInt(startdts[0]);
                this.startMonth = Integer.parseInt(startdts[1]);
                this.startDay = Integer.parseInt(startdts[2]);
                this.endYear = Integer.parseInt(enddts[0]);
                this.endMonth = Integer.parseInt(enddts[1]);
                this.endDay = Integer.parseInt(enddts[2]);
                // year is set to -1 only after all six parts parse. Any parse error or missing
                // part lands in the empty catch and leaves month mode, but fields parsed before
                // the failure keep their new values.
                year = -1;
            } catch (Exception e) {
            }
        }
        // With needRefresh false nothing loads until refresh or setSelectMonth is called.
        if (needRefresh) {
            refresh();
        }
    }

    /**
     * Number of whole days in the custom range, set by loadCustomRangeData and read by queryBills
     * in range mode. It stays 0 until a range has been loaded.
     */
    private int dayCount;

    /**
     * The adapter gets the sorted group list itself; buildPieChart reads adapter.total right after
     * this call.
     */
    private void updateRanking(List<Entry<String, ArrayList<BillModel>>> entries) {
        adapter.setData(entries);
    }

    /**
     * Ranks the groups in billsByName by total, feeds the ranking list, and builds the pie
     * entries: up to nine named slices plus one merged slice.
     */
    private void buildPieChart() {
        List<SliceValue> values = new ArrayList<SliceValue>();
        List<PieEntry> values2 = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // The entries are copied into a list, so sorting reorders the list and leaves the map
        // alone.
        List<Entry<String, ArrayList<BillModel>>> entries = new ArrayList<Entry<String, ArrayList<BillModel>>>(
                billsByName.entrySet());

        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // 按分类总金额从大到小排序
        Collections.sort(entries, new Comparator<Map.Entry<String, ArrayList<BillModel>>>() {
            public int compare(Entry<String, ArrayList<BillModel>> o1, Entry<String, ArrayList<BillModel>> o2) {
                ArrayList<BillModel> bills1 = o1.getValue();
                ArrayList<BillModel> bills2 = o2.getValue();
                double all1 = 0;
                double all2 = 0;

                for (int j = 0; j < bills1.size(); j++) {
                    all1 = new BigDecimal(String.valueOf(all1)).add(new BigDecimal(String.valueOf(bills1.get(j).value)))
                            .doubleValue();
                }
                for (int j = 0; j < bills2.size(); j++) {
                    all2 = new BigDecimal(String.valueOf(all2)).add(new BigDecimal(String.valueOf(bills2.get(j).value)))
                            .doubleValue();
                }
                if (all1 > all2) {
                    return -1;
                } else if (all1 < all2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        updateRanking(entries);
        // stack counts groups in sorted order and picks each color, so the list and the pie share
        // one color per rank. percentAll adds up the real percentages of the first nine.
        int stack = 0;
        double percentAll = 0;
        for (Entry<String, ArrayList<BillModel>> entry : entries) {
            ArrayList<BillModel> bills = entry.getValue();
            // queryBills adds a bill before each put, so every group holds at least one bill and
            // this check skips nothing in practice.
            if (bills.size() > 0) {
                double all = 0;
                for (int j = 0; j < bills.size(); j++) {
                    all = new BigDecimal(String.valueOf(all)).add(new BigDecimal(String.valueOf(bills.get(j).value)))
                            .doubleValue();
                }
                // A SliceValue is made for every group, including those past the tenth; they all
                // end up in pieData.
                SliceValue value = new SliceValue((float) all, ChartColorUtils.getColor(stack));
                value.setLabel(bills.get(0).name);
                // Share of the adapter's total in percent. For example, a group summing 50 against
                // a total of 200 gives 25.
                double tempPercent = all * 100 / adapter.total;
                String sliceText = bills.get(0).name;
                // Names longer than four characters become their first three plus "...". A
                // six-character name shows three characters, while a four-character name stays
                // whole.
                if (sliceText.length() > 4) {
                    sliceText = sliceText.substring(0, 3) + "...";
                }
                // 前 9 个分类单独显示，其余合并为“其他”，每块至少占 8%
                if (stack < 9) {
                    percentAll = percentAll + tempPercent;
                    // The slice size is floored at 8 while the label keeps the real value. A 3%
                    // group is drawn at size 8 but labelled 3%, so small slices look larger than
                    // their labels.
                    values2.add(new PieEntry((float) (tempPercent > 8 ? tempPercent : 8),
                            new StringBuilder(sliceText).append(" ")
                                    .append(MoneyFormat.format(tempPercent)).append("%").toString()));
                    colors.add(ChartColorUtils.getColor(stack));
                } else if (stack == 9) {
                    // The tenth group stands for itself and every group after it: its value is 100
                    // minus the first nine. If those nine add to 92, the label reads 8%. Groups
                    // after the tenth add no entry, and with fewer than ten groups there is no
                    // merged slice.
                    tempPercent = 100 - percentAll;
                    tempPercent = tempPercent > 8 ? tempPercent : 8;
                    values2.add(new PieEntry((float) tempPercent, new StringBuilder("其他").append(" ")
                            .append(MoneyFormat.format(100 - percentAll)).append("%").toString()));
                    colors.add(ChartColorUtils.getColor(stack));
                }
                stack++;
                values.add(value);
            }
        }
        // pieData takes one slice per group, with center text matching the bill type. The PieChart
        // view on screen is fed from values2 and colors through PieChartHelper.
        pieData = new PieChartData(values);
        pieData.setHasLabels(true);
        pieData.setCenterText1("100%");
        if (billType == 0) {
            pieData.setCenterText2("总体支出");
            pieData.setCenterText2Color(getResources().getColor(R.color.zhichu_color));
        } else {
            pieData.setCenterText2("总体收入");
            pieData.setCenterText2Color(getResources().getColor(R.color.shouru_color));
        }
        pieData.setCenterText1FontSize(20);
        pieData.setCenterText2FontSize(12);
        pieData.setHasCenterCircle(true);
        pieData.setHasLabelsOutside(true);

        // The helper receives at most ten entries with matching colors, labelled by the current
        // bill type.
        PieChartHelper pieUtils = new PieChartHelper(pieChart);
        if (billType == 0) {
            pieUtils.setData(values2, colors, "支出");
        } else {
            pieUtils.setData(values2, colors, "收入");
        }
    }

    // 支出 或 收入
    private void switchBillType(int type) {

        // Switches the header marker, reloads the chart for the new type, then shows the average
        // saved by the last load. This is why refresh loads before calling it.
        if (type == 0) {
            rightLayout.findViewById(R.id.rightV).setVisibility(View.INVISIBLE);
            leftLayout.findViewById(R.id.leftV).setVisibility(View.VISIBLE);
            billType = 0;
            reloadChart(year, month, selectedDay, viewType, 0);
            billDescText.setText("月平均支出：" + MoneyFormat.format(monthlyAvgExpense));
            rankTitleText.setText("支出排行榜");
        } else {
            rightLayout.findViewById(R.id.rightV).setVisibility(View.VISIBLE);
            leftLayout.findViewById(R.id.leftV).setVisibility(View.INVISIBLE);
            billType = 1;
            reloadChart(year, month, selectedDay, viewType, 1);
            billDescText.setText("月平均收入：" + MoneyFormat.format(monthlyAvgIncome));
            rankTitleText.setText("收入排行榜");
        }
    }

    /**
     * 读取数据：自定义日期
     */
    private void loadCustomRangeData() {
        // 获取开始时间搓和结束时间搓
        switchChartButton.setVisibility(View.GONE);
        // Range mode always shows the pie: the switch button is hidden and the line chart removed,
        // though queryBills still builds line data for it.
        chartMode = 1;
        switchChartButton.setBackgroundResource(R.drawable.line_chart_icon);
        lineChartView.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);
        billDescText.setVisibility(View.GONE);

        // The calendar is shared with queryBills and loadMonthData, so every field the calculation
        // needs is set again here.
        Calendar calendar = AppContext.calendar;
        calendar.set(Calendar.YEAR, startYear);
        calendar.set(Calendar.MONTH, startMonth);
        calendar.set(Calendar.DAY_OF_MONTH, startDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 时
        calendar.set(Calendar.MINUTE, 0); // 分
        calendar.set(Calendar.SECOND, 0); // 秒
        calendar.set(Calendar.MILLISECOND, 0);
        final long startTime = calendar.getTimeInMillis();

        calendar.set(Calendar.YEAR, endYear);
        calendar.set(Calendar.MONTH, endMonth);
        calendar.set(Calendar.DAY_OF_MONTH, endDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 时
        calendar.set(Calendar.MINUTE, 0); // 分
        calendar.set(Calendar.SECOND, 0); // 秒
        // End is the last millisecond of endDay: the next local midnight minus 1 ms, so the
        // query's between() includes the whole final day.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        final long endTime = calendar.getTimeInMillis() - 1;
        // Stepping back leaves the calendar on endDay, whose year and month the average below
        // uses.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // Rounding keeps the count whole when a day is 23 or 25 hours long because of a clock
        // change. A range from day 1 to day 10 of one month gives 10.
        dayCount = (int) Math.round((endTime + 1 - startTime) / (1000.0 * 60 * 60 * 24));
        try {
            // Only the listed columns are loaded into each BillModel.
            QueryBuilder<BillModel, ?> queryBuilder = DatabaseManager.getQueryBuilder(BillModel.class);
            queryBuilder.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type",
                    "nameIndex", "value", "picIndex", "name", "billImg", "account");
            Where<BillModel, ?> where = queryBuilder.where().between("time", startTime, endTime);
            // With no current account, only bills whose account column is null are counted;
            // otherwise only that account's bills.
            AccountModel account = AccountManager.getCurrentAccount();
            if (account == null) {
                where.and().isNull("account");
            } else {
                where.and().eq("account", account);
            }
            List<BillModel> bills = queryBuilder.query();

            double expenseTotal = 0, incomeTotal = 0;
            for (int j = 0; j < bills.size(); j++) {
                BillModel bill = bills.get(j);
                BigDecimal value = new BigDecimal(String.valueOf(bill.value));
                // Type 0 counts as expense; any other type counts as income.
                if (bill.type == 0) {
                    expenseTotal = new BigDecimal(String.valueOf(expenseTotal)).add(value).doubleValue();
                } else {
                    incomeTotal = new BigDecimal(String.valueOf(incomeTotal)).add(value).doubleValue();
                }
            }
            // The averages divide by the day count of the month containing the end date, not by
            // dayCount.
            int days = DateUtils.getDaysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            monthlyAvgExpense = expenseTotal / days;
            monthlyAvgIncome = incomeTotal / days;
            incomeText.setText(MoneyFormat.format(incomeTotal));
            expenseText.setText(MoneyFormat.format(expenseTotal));
            // Month 0, day 1 through month 11, day 31 is exactly what onYearSelected stores, so a
            // whole-year pick shows just the year.
            if (this.startMonth == 0 && this.startDay == 1 && this.endMonth == 11 && this.endDay == 31) {
                this.titleText.setText(this.startYear + "年");
            } else {
                this.titleText.setText(
                        this.startYear + "-" + (this.startMonth + 1) + "-" + this.startDay + "至" + this.endYear + "-"
                                + (this.endMonth + 1) + "-" + this.endDay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the list rows without querying again.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftLayout) {// 支出
            switchBillType(0);
        } else if (v == rightLayout) {// 收入
            switchBillType(1);
        } else if (v == switchChartButton) {
            if (chartMode == 0) {
                chartMode = 1;
                switchChartButton.setBackgroundResource(R.drawable.line_chart_icon);
                lineChartView.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                billDescText.setVisibility(View.GONE);
                // Going to the pie rebuilds it for the current settings. Going back only changes
                // visibility, because queryBills already set the line data.
                reloadChart(year, month, selectedDay, viewType, billType);
            } else {
                chartMode = 0;
                switchChartButton.setBackgroundResource(R.drawable.pie_chart_icon);
                lineChartView.setVisibility(View.VISIBLE);
                pieChart.setVisibility(View.GONE);
                billDescText.setVisibility(View.VISIBLE);
            }
        } else if (v == dateSelectLayout) {
            // 选择日期范围、整年或单月
            DateRangePicker.getInstance().show(dateSelectLayout, context, new DateRangePicker.DateRangeListener() {
                @Override
                public void onRangeSelected(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
                    // Packing as year*10000 + month*100 + day gives an integer whose order matches
                    // calendar order, since month and day each fit in two digits. Equal dates fail
                    // too, so the start must be strictly before the end.
                    if ((startYear * 10000 + startMonth * 100 + startDay) >= (endYear * 10000 + endMonth * 100 + endDay)) {
                        Logger.e("结束时间必须大于开始时间");
                        return;
                    }
                    ChartMainView.this.year = -1;
                    ChartMainView.this.startYear = startYear;
                    // Months from this callback are one-based and stored zero-based to match
                    // Calendar.MONTH.
                    ChartMainView.this.startMonth = startMonth - 1;
                    ChartMainView.this.startDay = startDay;
                    ChartMainView.this.endYear = endYear;
                    ChartMainView.this.endMonth = endMonth - 1;
                    ChartMainView.this.endDay = endDay;
                    // Saved in the same dash format the constructor parses, so range mode returns
                    // the next time the view is created.
                    MoneyFormat.putString("char_startstr",
                            ChartMainView.this.startYear + "-" + ChartMainView.this.startMonth + "-" + ChartMainView.this.startDay);
                    MoneyFormat.putString("char_endstr",
                            ChartMainView.this.endYear + "-" + ChartMainView.this.endMonth + "-" + ChartMainView.this.endDay);
                    ChartMainView.this.refresh();
                }

                @Override
                public void onYearSelected(int year) {
                    ChartMainView.this.year = -1;
                    ChartMainView.this.startYear = year;
                    // A year pick becomes a range from the first to the last day of that year.
                    ChartMainView.this.startMonth = 0;
                    ChartMainView.this.startDay = 1;
                    ChartMainView.this.endYear = year;
                    ChartMainView.this.endMonth = 11;
                    ChartMainView.this.endDay = 31;
                    MoneyFormat.putString("char_startstr",
                            ChartMainView.this.startYear + "-" + ChartMainView.this.startMonth + "-" + ChartMainView.this.startDay);
                    MoneyFormat.putString("char_endstr",
                            ChartMainView.this.endYear + "-" + ChartMainView.this.endMonth + "-" + ChartMainView.this.endDay);
                    ChartMainView.this.refresh();
                }

                @Override
                public void onMonthSelected(int year, int month) {
                    // The month is stored as given and later used as a zero-based Calendar month,
                    // unlike onRangeSelected, which subtracts one.
                    ChartMainView.this.year = year;
                    ChartMainView.this.month = month;
                    // Clearing the saved strings makes the constructor start in month mode next
                    // time.
                    MoneyFormat.putString("char_startstr", "");
                    MoneyFormat.putString("char_endstr", "");
                    ChartMainView.this.refresh();
                }
            });
        }
    }

    /**
     * Ignores value selection and deselection on the line chart.
     */
    private class EmptyValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueDeselected() {

        }

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so rows start at position 1 and map to adapter index position
        // - 1.
        if (position == 0) {
            return;
        }
        // The detail screen gets its bills through a static field set before the activity starts,
        // with request code 10002.
        BillListDetailActivity.billList = adapter.getItem(position - 1);
        Intent detailIntent = new Intent(getContext(), BillListDetailActivity.class);
        ((Activity) getContext()).startActivityForResult(detailIntent, 10002);
        return;
    }

    /**
     * Order matters: loadMonthData sets the averages and, for ranges, dayCount, and switchBillType
     * reads them when it reloads.
     */
    public void refresh() {
        loadMonthData();
        switchBillType(billType);
    }

    /**
     * Rebuilds the line data and billsByName, then the ranking and pie. An SQLException is only
     * printed, which leaves the earlier chart state.
     */
    public void reloadChart(int year, int month, int selectedDay, int viewType, int billType) {
        try {
            queryBills(year, month, selectedDay, viewType, billType);
            buildPieChart();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

    }

    public void queryBills(int year, int month, int selectedDay, int viewType, int billType) throws SQLException {
        // In range mode year is -1 here, but the loop sets every calendar field again before
        // reading a time.
        AppContext.calendar.set(Calendar.YEAR, year);
        AppContext.calendar.set(Calendar.MONTH, month);
        billsByName.clear();
        // The empty layout stays visible unless some day has a positive total for the chosen type.
        findViewById(R.id.emptylayout).setVisibility(View.VISIBLE);
        findViewById(R.id.container).setVisibility(View.GONE);
        if (viewType == 2) {
            List<Line> lines = new ArrayList<Line>();
            int dayPoints = dayCount;
            if (this.year != -1) {
                dayPoints = DateUtils.getDaysInMonth(year, month);
            }
            List<PointValue> values = new ArrayList<PointValue>();
            // Runs one database query per day. In a 30-day month that is 30 queries, giving points
            // with x from 1 to 30.
            for (int j = 1; j < dayPoints + 1; j++) {
                final long startTime;
                if (this.year != -1) {
                    AppContext.calendar.set(year, month, j, 0, 0, 0);
                    AppContext.calendar.set(Calendar.MILLISECOND, 0);
                    startTime = AppContext.calendar.getTimeInMillis();
                } else {
                    // In range mode day j is startDay + j - 1; Calendar rolls days past the month
                    // end into the next month.
                    AppContext.calendar.set(startYear, startMonth, startDay + j - 1, 0, 0, 0);
                    AppContext.calendar.set(Calendar.MILLISECOND, 0);
                    startTime = AppContext.calendar.getTimeInMillis();
                }
                AppContext.calendar.add(Calendar.DAY_OF_MONTH, 1);
                // The day ends one millisecond before the next local midnight, so between() covers
                // the whole day without touching the next.
                final long endTime = AppContext.calendar.getTimeInMillis() - 1;
                QueryBuilder<BillModel, ?> queryBuilder = DatabaseManager.getQueryBuilder(BillModel.class);
                queryBuilder.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type",
                        "nameIndex", "value", "picIndex", "picImg", "name", "billImg", "account");
                Where<BillModel, ?> where = queryBuilder.where()
                        .between("time", startTime, endTime);
                AccountModel account = AccountManager.getCurrentAccount();
                if (account == null) {
                    where.and().isNull("account");
                } else {
                    where.and().eq("account", account);
                }
                List<BillModel> bills = queryBuilder.query();
                double expenseTotal = 0, incomeTotal = 0;
                for (int k = 0; k < bills.size(); k++) {// 累计该月每一天账单
                    BillModel bill = bills.get(k);
                    BigDecimal value = new BigDecimal(String.valueOf(bill.value));
                    if (bill.type == 0) {
                        expenseTotal = new BigDecimal(String.valueOf(expenseTotal)).add(value).doubleValue();
                    } else {
                        incomeTotal = new BigDecimal(String.valueOf(incomeTotal)).add(value).doubleValue();
                    }
                    if (billType == bill.type) {
                        // Default items are renamed before grouping, so the map key is the name
                        // that is shown.
                        if (BillListAdapter.isDefaultItem(bill)) {
                            bill.name = BillListAdapter.getTypeName(bill.type, bill.nameIndex);
                        }
                        // Get-or-create: the first bill with a name starts a new list, and later
                        // bills with that name join it.
                        ArrayList<BillModel> sameNameBills = billsByName.get(bill.name);
                        if (sameNameBills == null) {
                            sameNameBills = new ArrayList<BillModel>();
                        }
                        sameNameBills.add(bill);
                        billsByName.put(bill.name, sameNameBills);
                    }
                }
                // Each day adds one point holding that day's total for the chosen type; days
                // without bills add a point at 0.
                if (billType == 0) {
                    values.add(new PointValue(j, (float) expenseTotal));
                    if (expenseTotal > 0) {
                        findViewById(R.id.emptylayout).setVisibility(View.GONE);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                    }
                } else {
                    values.add(new PointValue(j, (float) incomeTotal));
                    if (incomeTotal > 0) {
                        findViewById(R.id.emptylayout).setVisibility(View.GONE);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                    }
                }
            }
            Line line = new Line(values);
            if (billType == 0) {
                line.setColor(getResources().getColor(R.color.zhichu_color));
            } else {
                line.setColor(getResources().getColor(R.color.shouru_color));
            }
            line.setShape(pointShape);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
            line.setCubic(cubicLine);
            line.setFilled(filledLine);
            line.setStrokeWidth(1);
            line.setPointRadius(2);
            lines.add(line);
            lineData = new LineChartData(lines);
            Axis axisX = new Axis();
            Axis axisY = new Axis();
            // Color 0 is fully transparent, so the Y axis is laid out but its text and line are
            // not drawn.
            axisY.setTextColor(0);
            axisY.setLineColor(0);
            lineData.setAxisXBottom(axisX);
            lineData.setAxisYLeft(axisY);
            lineData.setBaseValue(Float.NEGATIVE_INFINITY);
            lineChartView.setLineChartData(lineData);
        }
    }

    /**
     * Lets a caller fix the view on one month. The date selector is hidden, but the saved range
     * strings are left as they are.
     */
    public void setSelectMonth(int year, int month) {
        this.year = year;
        this.month = month;
        topLayout.setVisibility(View.GONE);
        refresh();
    }

    public void setFooterHeight(int footerHeight) {
        // The height is in pixels. AbsListView params are needed because the footer lives inside
        // the ListView.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight);
        footerView.setLayoutParams(params);
    }

    public void loadMonthData() {
        // year -1 means a custom range is active, and that path handles its own UI and totals.
        if (year == -1) {
            loadCustomRangeData();
            return;
        }
        switchChartButton.setVisibility(View.VISIBLE);
        // 获取开始时间搓和结束时间搓
        Calendar calendar = AppContext.calendar;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Starts at midnight on the first day of the month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 时
        calendar.set(Calendar.MINUTE, 0); // 分
        calendar.set(Calendar.SECOND, 0); // 秒
        calendar.set(Calendar.MILLISECOND, 0);
        final long startTime = calendar.getTimeInMillis();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        // December rolls over to January of the next year. The day of month stays 1, so the end is
        // one millisecond before the next month begins.
        if (calendar.get(Calendar.MONTH) == 11) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
            calendar.set(Calendar.MONTH, 0);
        } else {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 时
        calendar.set(Calendar.MINUTE, 0); // 分
        calendar.set(Calendar.SECOND, 0); // 秒
        final long endTime = calendar.getTimeInMillis() - 1;
        try {
            QueryBuilder<BillModel, ?> queryBuilder = DatabaseManager.getQueryBuilder(BillModel.class);
            queryBuilder.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type",
                    "nameIndex", "value", "picIndex", "name", "billImg", "account");
            Where<BillModel, ?> where = queryBuilder.where().between("time", startTime, endTime);
            AccountModel account = AccountManager.getCurrentAccount();
            if (account == null) {
                where.and().isNull("account");
            } else {
                where.and().eq("account", account);
            }
            List<BillModel> bills = queryBuilder.query();
            double expenseTotal = 0, incomeTotal = 0;
            for (int j = 0; j < bills.size(); j++) {
                BillModel bill = bills.get(j);
                BigDecimal value = new BigDecimal(String.valueOf(bill.value));
                if (bill.type == 0) {
                    expenseTotal = new BigDecimal(String.valueOf(expenseTotal)).add(value).doubleValue();
                } else {
                    incomeTotal = new BigDecimal(String.valueOf(incomeTotal)).add(value).doubleValue();
                }
            }
            // Divides by the day count of the viewed month.
            int days = DateUtils.getDaysInMonth(year, month);
            monthlyAvgExpense = expenseTotal / days;
            monthlyAvgIncome = incomeTotal / days;
            incomeText.setText(MoneyFormat.format(incomeTotal));
            expenseText.setText(MoneyFormat.format(expenseTotal));
            // Shows the month one-based, after the year.
            titleText.setText(this.year + "年" + (this.month + 1) + "月");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
