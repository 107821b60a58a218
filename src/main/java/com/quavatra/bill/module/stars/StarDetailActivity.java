/*
 * Horoscope screen wiring: onCreate finds the detail view, gives it the service key, builds the
 * six tab labels and picks the starting tab from the intent. showTab keeps the tab highlight and
 * the view's shown content in step. onActivityResult passes a valid chosen sign index on to the
 * view.
 */
package com.quavatra.bill.module.stars;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatra.bill.R;
import com.quavatra.starts.activity.ChooseStarActivity;
import com.quavatra.starts.activity.ui.StarDetailView;
import com.quavatra.starts.base.StarBaseSwipeBackActivity;

/**
 * The horoscope screen (started by BillMainView and PostMainView): hosts starts' StarDetailView
 * with one tab per period (0 today .. 5 year). The extra "more_item_type" is the tab shown first
 * ("0" = today). The sign is changed in ChooseStarActivity, which StarDetailView opens with
 * request code 20000; its answer is applied here with setSelectStar.
 */
public class StarDetailActivity extends StarBaseSwipeBackActivity {

    /** The key StarDetailView sends to the horoscope service. */
    private static final String STARS_KEY = "YOUR_STARS_KEY";

    private StarDetailView starDetailView;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_detail);

        starDetailView = (StarDetailView) findViewById(R.id.starDetailView);
        starDetailView.setKey(STARS_KEY);

        findViewById(R.id.imgStarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The array order is the index that showTab hands to setCurrentContent, so tvStarTab0 to
        // tvStarTab5 must stay in period order.
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tvStarTab0), (TextView) findViewById(R.id.tvStarTab1),
                (TextView) findViewById(R.id.tvStarTab2), (TextView) findViewById(R.id.tvStarTab3),
                (TextView) findViewById(R.id.tvStarTab4), (TextView) findViewById(R.id.tvStarTab5)
        };
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the loop counter is needed because the anonymous listener can only
            // capture effectively final locals; each listener keeps its own index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }

        int first = 0;
        String type = getIntent().getStringExtra("more_item_type");
        // Only a non-empty, all-digit extra is parsed, so a null or empty extra, or a value like
        // "-1", leaves tab 0. For example "3" opens tab 3, while "7" passes the digit check but is
        // 6 or more and is reset to 0 below.
        if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
            first = Integer.parseInt(type);
            if (first >= tabs.length) {
                first = 0;
            }
        }
        showTab(first);
    }

    private void showTab(int index) {
        // Exactly one tab is marked selected and given the highlight color; every other tab gets
        // gray. Each caller passes an index from 0 to tabs.length - 1.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? Color.parseColor("#FF6F91") : Color.GRAY);
        }
        starDetailView.setCurrentContent(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20000 && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra(ChooseStarActivity.EXTRA_INDEX, -1);
            // A missing extra reads as -1, and any index outside starNames leaves the current sign
            // unchanged.
            if (index >= 0 && index < StarDetailView.starNames.length) {
                starDetailView.setSelectStar(index);
            }
        }
    }
}
