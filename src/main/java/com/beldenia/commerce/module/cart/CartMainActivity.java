/*
 * Shows the shopping cart as a list with a bottom bar that switches between checkout and delete
 * modes. onCreate loads the cart into CartManager's memory, and each onResume copies it into the
 * CartAdapter through loadCartItems, which then calls refreshPanel to recompute the select-all
 * icon, the selected count and the total price. The edit button's own label holds the mode: "编辑"
 * means normal checkout mode and "完成" means edit mode, and isEditMode, refreshPanel and onClick
 * all read it from there. Rows call back into refreshPanel, and the activity and adapter share the
 * selection flags stored on each CommerceOrderedModel.
 */
package com.beldenia.commerce.module.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.base.util.Logger;
import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.cart.item.CartAdapter;
import com.beldenia.commerce.module.settle.SettleMainActivity;

import java.util.ArrayList;
import java.util.List;

public class CartMainActivity extends CommerceSwipeBackActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private RelativeLayout emptyLayout;

    private CartAdapter adapter;

    private TextView buyButton;

    private ImageView selectImage;

    private TextView allPriceText;

    /**
     * Recomputed by refreshPanel as true only when no row is unselected, which includes an empty
     * list; a click on the select-all icon flips it and applies it to every row.
     */
    private boolean allSelected = true;

    private TextView editButton;


    private void bindListeners() {
        buyButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectImage.setOnClickListener(this);
    }

    /**
     * Asks for confirmation before deleting; cancelling only closes the dialog and changes
     * nothing.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确认从购物车删除所选商品?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loop walks the adapter's list, which is the copy handed out by
                // CartManager.query, so removing items from the cart inside the loop does not
                // shift the indices being walked here.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i).isSelect()) {
                        CartManager.remove(adapter.getItem(i));
                    }
                }
                // Reloading gives the adapter a fresh copy without the deleted items and
                // recomputes the panel, or shows the empty layout when nothing is left.
                loadCartItems();
            }
        }).show();
    }

    /**
     * Creates the adapter on the first call only, so later reloads reuse it and keep the
     * RecyclerView attached to the same adapter.
     */
    private void loadCartItems() {

        if (adapter == null) {
            adapter = new CartAdapter();
            recyclerView.setAdapter(adapter);
        }
        // As CartManager.query is written, this callback runs at once on the calling thread with a
        // copy of the in-memory cart and a null error.
        CartManager.query(new CommerceCallback() {
            @Override
            public void onResult(List list, AVException ex) {
                // An error, a null list and an empty list all show the empty layout and hide the
                // bottom bar. The non-empty branch shows the list and the bottom bar.
                if (ex != null || list == null || list.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    adapter.setItems(list);
                    // Must follow setItems: outside edit mode it clears the selection of rows with
                    // a nonzero status, so refreshPanel does not count them.
                    adapter.setEditMode(isEditMode());
                    adapter.notifyDataSetChanged();
                    refreshPanel();
                }
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        buyButton = (TextView) findViewById(R.id.buy);
        editButton = (TextView) findViewById(R.id.tvEdit);
        selectImage = (ImageView) findViewById(R.id.select_img);
        allPriceText = (TextView) findViewById(R.id.all_price);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CartMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_main);
        // Loading before the first onResume makes the following query return the database rows;
        // initViews must run before bindListeners, which needs the views it finds.
        CartManager.load();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCartItems();
    }

    /**
     * Any label other than "完成" counts as normal mode.
     */
    public boolean isEditMode() {
        return editButton.getText().equals("完成");
    }

    /**
     * Counts the selected rows and sums count times price over them. Example: two selected rows
     * with counts 2 and 1 and prices 10.5 and 3 give a count of 2 and a total of 2*10.5+1*3 = 24,
     * shown as "¥" plus PriceFormatter's two-decimal form. With no rows the loop is skipped, so
     * the icon shows selected, the count is 0 and the button is disabled.
     */
    public void refreshPanel() {
        allSelected = true;
        int selectCount = 0;
        float selectAllPrice = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.getItem(i).isSelect()) {
                allSelected = false;
            } else {
                selectCount++;
                selectAllPrice += adapter.getItem(i).count * adapter.getItem(i).getPrice();
            }
        }
        if (allSelected) {
            selectImage.setImageResource(R.drawable.commerce_icon_selected);
        } else {
            selectImage.setImageResource(R.drawable.commerce_icon_unselect);
        }

        // Normal mode labels the button "结算" and shows the price; edit mode labels it "删除" and
        // hides the price, so the total is only written in normal mode.
        if (editButton.getText().equals("编辑")) {
            buyButton.setText("结算");
            findViewById(R.id.price_text).setVisibility(View.VISIBLE);
            allPriceText.setVisibility(View.VISIBLE);
        } else {
            buyButton.setText("删除");
            findViewById(R.id.price_text).setVisibility(View.GONE);
            allPriceText.setVisibility(View.GONE);
        }

        // With nothing selected the button is disabled in both modes and the total resets to "¥0".
        if (selectCount == 0) {
            buyButton.setBackgroundColor(Color.GRAY);
            buyButton.setEnabled(false);
            allPriceText.setText("¥0");
        } else {
            buyButton.setEnabled(true);
            if (editButton.getText().equals("编辑")) {
                buyButton.setBackgroundResource(R.drawable.btn_commerce_bg);
                allPriceText.setText("¥" + PriceFormatter.formatTwoDecimals(selectAllPrice));
            } else {
                buyButton.setBackgroundColor(getResources().getColor(R.color.delete_red));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In edit mode the button deletes through the confirm dialog; otherwise it passes the
        // selected items, in list order, to the settlement screen.
        if (v == buyButton) {
            if (isEditMode()) {
                showDeleteDialog();
            } else {
                ArrayList<CommerceOrderedModel> orderedModels = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i).isSelect()) {
                        orderedModels.add(adapter.getItem(i));
                    }
                }
                if (orderedModels.size() == 0) {
                    Logger.show("您还没有选择商品！");
                } else {
                    SettleMainActivity.startWithList(this, orderedModels);
                }
            }
        } else if (v == editButton) {
            // Flipping the label is what switches the mode; the adapter is then told the new mode
            // and redrawn, and the panel is recomputed for the new button text.
            if (editButton.getText().equals("编辑")) {
                editButton.setText("完成");
            } else {
                editButton.setText("编辑");
            }
            adapter.setEditMode(isEditMode());
            adapter.notifyDataSetChanged();
            refreshPanel();
        } else if (v == selectImage) {
            // In normal mode selectAll leaves rows with a nonzero status unselected, so
            // refreshPanel may turn allSelected back to false right after this flip.
            allSelected = !allSelected;
            adapter.selectAll(allSelected);
            refreshPanel();
        }
    }
}
