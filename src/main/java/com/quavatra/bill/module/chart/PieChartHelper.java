package com.quavatra.bill.module.chart;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Fills the chart page's pie: one slice per entry in the given colours, the label as centre text.
 */
public class PieChartHelper {

    private PieChart pieChart;

    public PieChartHelper(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    public void setData(List<PieEntry> entries, List<Integer> colors, String label) {
        PieDataSet dataSet = new PieDataSet(entries, label);
        dataSet.setColors(colors);
        pieChart.setCenterText(label);
        pieChart.setData(new PieData(dataSet));
    }
}
