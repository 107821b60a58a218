/*
 * Builds a grid whose cells pair three arrays by position: starIcons, StarDetailView.starNames and
 * the stars_date string array. All three must list the signs in the same order. A tap ends the
 * activity and reports the tapped position.
 */
package com.quavatra.starts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.starts.R;
import com.quavatra.starts.activity.ui.StarDetailView;
import com.quavatra.starts.base.StarBaseSwipeBackActivity;

/**
 * Lets the user pick one of the twelve signs (StarDetailView opens it with request code 20000).
 * The picked sign's index 0..11 (the order of StarDetailView.starNames) comes back as the int
 * extra {@link #EXTRA_INDEX} with RESULT_OK; back leaves without a result.
 */
public class ChooseStarActivity extends StarBaseSwipeBackActivity {

    public static final String EXTRA_INDEX = "select_stars_index";

    /**
     * Indexed by grid position in getView, while getCount follows starNames, so this array needs
     * at least as many entries as starNames.
     */
    private static final int[] starIcons = new int[]{
            R.drawable.baiyangzuo, R.drawable.jinniuzuo, R.drawable.shuangzizuo, R.drawable.juxiezuo,
            R.drawable.shizizuo, R.drawable.chunvzuo, R.drawable.tianchengzuo, R.drawable.tianxiezuo,
            R.drawable.sheshouzuo, R.drawable.mojiezuo, R.drawable.shuipingzuo, R.drawable.shuangyuzuo
    };

    private String[] starDates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_star);
        // Loaded in onCreate before the adapter is attached, because getView reads it for each
        // cell's date text.
        starDates = getResources().getStringArray(R.array.stars_date);

        findViewById(R.id.imgChooseStarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridView grid = (GridView) findViewById(R.id.gridChooseStar);
        grid.setAdapter(new StarAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position doubles as the index into starNames; for example, the third cell
                // returns 2.
                data.putExtra(EXTRA_INDEX, position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private class StarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return StarDetailView.starNames.length;
        }

        @Override
        public Object getItem(int position) {
            return StarDetailView.starNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its old content until the three lines below reset the icon,
            // name and date. Anything a cell shows must therefore be set for every position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_star, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.imgChooseStarItem)).setImageResource(starIcons[position]);
            ((TextView) convertView.findViewById(R.id.tvChooseStarName)).setText(StarDetailView.starNames[position]);
            ((TextView) convertView.findViewById(R.id.tvChooseStarDate)).setText(starDates[position]);
            return convertView;
        }
    }
}
