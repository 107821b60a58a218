/*
 * Searches by substring on the client. search trims the typed word, shows the loading dialog and
 * asks CommerceDataService for up to SEARCH_LIMIT commodities of this app, newest first. It keeps
 * those whose name or description contains the word. The matches are packed two per ModelPairItem
 * into the home adapter, and an empty-state text appears when none match. The search button and
 * the keyboard's search action both run the same search.
 */
package com.beldenia.commerce.module.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.beldenia.commerce.R;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.service.CommerceDataService;
import com.beldenia.commerce.ui.main.adapter.CommerceAdapter;
import com.beldenia.commerce.ui.main.adapter.item.ModelPairItem;
import com.quavatra.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of the shop's commodities by a word of their name or description, opened from the search
 * box of the shop home. Results are shown two per row like the home list; a tap opens the detail.
 */
public class CommerceSearchActivity extends CommerceSwipeBackActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Commodities read per search; the words are matched on them here.
     */
    private static final int SEARCH_LIMIT = 1000;

    private EditText keywordEdit;
    private TextView searchButton;
    private TextView backButton;
    private TextView emptyText;
    private CommerceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commerce_search_activity);
        keywordEdit = (EditText) findViewById(R.id.commerce_search_edit);
        searchButton = (TextView) findViewById(R.id.commerce_search_go);
        backButton = (TextView) findViewById(R.id.commerce_search_back);
        emptyText = (TextView) findViewById(R.id.commerce_search_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.commerce_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This is the same adapter as the shop home, so each result row is a home item inflated
        // from its own layout id.
        recyclerView.setAdapter(adapter = new CommerceAdapter());
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        keywordEdit.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            search();
        } else if (v == backButton) {
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            // Returning true consumes the search action. Other actions return false and keep the
            // editor's default handling.
            return true;
        }
        return false;
    }

    private void search() {
        // Trimming makes an all-space entry count as empty, so it only shows a hint and sends no
        // query.
        final String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Logger.show("请输入要搜索的商品");
            return;
        }
        showLoading("正在搜索...");
        // A null type and a null before ask for every type from the first page. So only the newest
        // SEARCH_LIMIT rows are ever searched.
        CommerceDataService.queryCommodities(SEARCH_LIMIT, getPackageName(), null, null, new CommerceCallback() {
            @Override
            public void onResult(List list, AVException e) {
                // The dialog is dismissed before the error check, so it closes on both outcomes.
                dismissLoading();
                if (e != null) {
                    Logger.show("搜索失败：" + e.getMessage());
                    return;
                }
                List<CommerceModel> found = new ArrayList<>();
                for (int i = 0; list != null && i < list.size(); i++) {
                    CommerceModel model = (CommerceModel) list.get(i);
                    // contains is case-sensitive. For example, keyword "Tea" matches "Green Tea"
                    // but not "green tea". A null name or des just fails its half of the test.
                    if ((model.name != null && model.name.contains(keyword))
                            || (model.des != null && model.des.contains(keyword))) {
                        found.add(model);
                    }
                }
                // clear already notifies the list, so old results vanish even when nothing new is
                // added.
                adapter.clear();
                for (int i = 0; i < found.size(); i += 2) {
                    // Pairs go by index. Five matches give the rows (0,1), (2,3) and (4,null), and
                    // the last row has an empty right cell.
                    adapter.addItem(new ModelPairItem(found.get(i), i + 1 < found.size() ? found.get(i + 1) : null));
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(found.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
