/*
 * Keeps a list of wish strings both in memory and in SharedPreferences as one JSON array. onCreate
 * fills the in-memory list from storage and hands that same list to the ArrayAdapter, so later
 * edits to it plus notifyDataSetChanged update the rows. A confirmed wish goes to the front, the
 * whole list is saved again, the input is cleared and the empty hint is updated.
 */
package com.quavatra.base.wish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavatra.base.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * "许愿望" (make a wish; started from BillMainView's first entry when firstview_ad starts with
 * "xuyuan", and from PostMainView's wish entry): the user writes a wish, it is kept on the
 * device with its date, and the wishes made so far are listed, newest first.
 */
public class WishActivity extends BaseSwipeBackActivity {

    private static final String PREFS_NAME = "quavatra_wish";
    private static final String KEY_WISHES = "wishes";

    private EditText wishEdit;
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * Shared with the adapter, which reads this same list object.
     */
    private final List<String> wishes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish);

        wishEdit = (EditText) findViewById(R.id.etWish);
        emptyText = (TextView) findViewById(R.id.tvWishEmpty);
        ListView listView = (ListView) findViewById(R.id.lvWish);
        // Both views call this activity's onClick, which tells them apart by id.
        findViewById(R.id.imgWishBack).setOnClickListener(this);
        findViewById(R.id.btnWish).setOnClickListener(this);

        wishes.addAll(loadWishes());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, wishes);
        listView.setAdapter(adapter);
        showEmpty();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgWishBack) {
            finish();
        } else if (v.getId() == R.id.btnWish) {
            String wish = wishEdit.getText().toString().trim();
            // Blank or spaces-only input is refused with a toast, and nothing is saved.
            if (TextUtils.isEmpty(wish)) {
                ToastUtil.show(getString(R.string.wish_input_empty));
                return;
            }
            // Stored as the date in yyyy-MM-dd form, two spaces, then the text; inserting at index
            // 0 keeps the newest first.
            wishes.add(0, DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd") + "  " + wish);
            saveWishes(wishes);
            adapter.notifyDataSetChanged();
            wishEdit.setText("");
            showEmpty();
        }
    }

    private void showEmpty() {
        emptyText.setVisibility(wishes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private List<String> loadWishes() {
        String json = prefs().getString(KEY_WISHES, "");
        // With nothing stored yet, the result is an empty list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, String.class);
    }

    private void saveWishes(List<String> list) {
        // The full list is rewritten each time; apply writes it in the background.
        prefs().edit().putString(KEY_WISHES, JSON.toJSONString(list)).apply();
    }
}
