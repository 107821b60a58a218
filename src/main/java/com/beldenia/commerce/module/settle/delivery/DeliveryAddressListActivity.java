/*
 * Lists the saved delivery addresses, marks the one passed in as selected, and returns a chosen
 * address to the caller as the "model" result. The adapter shows
 * DeliveryAddressManager.addressList directly, so after the manager deletes, sets a default or
 * saves, a notifyDataSetChanged call is enough to show the change. Public methods open the editor,
 * confirm a delete, select an address or make one the default. The editor is started with request
 * code 10000, and its OK result refreshes the list.
 */
package com.beldenia.commerce.module.settle.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.base.util.Logger;
import com.beldenia.commerce.R;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;
import com.beldenia.commerce.module.settle.delivery.viewholder.DeliveryAddressAdapter;

public class DeliveryAddressListActivity extends CommerceSwipeBackActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DeliveryAddressAdapter adapter;
    /**
     * Compared by objectId in isSelected. It is null when the caller passed no address.
     */
    private DeliveryAddressModel selectedAddress;
    private TextView newAddressButton;

    private void setListeners() {
        newAddressButton.setOnClickListener(this);
    }

    private void setupAdapter() {
        adapter = new DeliveryAddressAdapter();
        // The manager's static list is shared rather than copied, so no reload is needed after
        // changes.
        adapter.setAddresses(DeliveryAddressManager.addressList);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        newAddressButton = (TextView) findViewById(R.id.newAddress);
    }

    public static void start(Activity from, DeliveryAddressModel model) {
        Intent intent = new Intent(from, DeliveryAddressListActivity.class);
        intent.putExtra("model", model);
        from.startActivityForResult(intent, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_list);
        // Reads the extras without a null check. The start method always puts the "model" extra,
        // whose value may be null.
        selectedAddress = (DeliveryAddressModel) getIntent().getExtras().getSerializable("model");
        initViews();
        setupAdapter();
        setListeners();
    }

    /**
     * Nothing is deleted unless the positive button is pressed. Cancel only dismisses the dialog.
     */
    public void showDeleteConfirm(final DeliveryAddressModel addressModel) {
        new AlertDialog.Builder(this)
                .setMessage("确认删除该收货地址？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgress("正在删除", true);
                DeliveryAddressManager.deleteAddress(addressModel, new ResultCallback() {
                    @Override
                    public void onResult(Object data, AVException e) {
                        // A non-null result is treated as a String message and logged. The list is
                        // refreshed whether or not the delete succeeded.
                        if (data != null) {
                            Logger.e((String) data);
                        }
                        hideLoading();
                        // The refresh is posted to the UI thread, so it runs correctly even if the
                        // callback arrives on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }).show();
    }

    public void openEditor(DeliveryAddressModel address) {
        // Opens the editor with this activity as the one receiving the result, so onActivityResult
        // refreshes the list afterwards.
        AddDeliveryAddressActivity.start(this, address);
    }

    /**
     * Matches by objectId rather than by reference, so a reloaded copy of the same address still
     * counts as selected.
     */
    public boolean isSelected(DeliveryAddressModel address) {
        if (selectedAddress == null) {
            return false;
        }
        if (selectedAddress.objectId.equals(address.objectId)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the result but does not finish the activity; the caller receives this model when the
     * screen closes. Selecting again replaces the earlier result.
     */
    public void selectAddress(DeliveryAddressModel address) {
        selectedAddress = address;
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra("model", selectedAddress);
        setResult(Activity.RESULT_OK, intent);
    }

    public void setDefaultAddress(DeliveryAddressModel address) {
        showLoading("正在设置...");
        DeliveryAddressManager.setDefaultAddress(address, new ResultCallback() {
            @Override
            public void onResult(Object data, AVException e) {
                // Refreshes and hides the loading view regardless of the callback's data or error.
                adapter.notifyDataSetChanged();
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor returns no data, so the list is left as it is.
        if (data == null) {
            return;
        }
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == newAddressButton) {
            AddDeliveryAddressActivity.start(this, null);
        }
    }
}
