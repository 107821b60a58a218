/*
 * Binds the last row of the order detail list: the service phone, the order time, and an optional
 * remark. When the shared service number passes ExpressViewHolder.hasPhoneNumber, the whole row
 * becomes clickable. onClick then asks for confirmation before opening the dialer with that
 * number. Otherwise the phone text is hidden and the row's click listener is cleared.
 */
package com.beldenia.commerce.module.order.detail.viewholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.order.express.adapter.ExpressViewHolder;
import com.beldenia.commerce.module.order.model.OrderedModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.beldenia.commerce.constant.OrderStatus;

public class TimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Reads order.time as epoch milliseconds through new Date(long) and prints it in the device's
     * default time zone and locale.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TimeViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindTime(OrderedModel order) {
        TextView phoneTextView = itemView.findViewById(R.id.phone);
        // hasPhoneNumber needs its whole pattern to match, so a service number containing a space
        // is treated as absent.
        if (ExpressViewHolder.hasPhoneNumber(OrderStatus.servicePhone)){
            phoneTextView.setText("客服电话：" + OrderStatus.servicePhone);
            // Both branches set the listener, so a rebind always reflects the current phone check.
            itemView.setOnClickListener(this);
        }else {
            phoneTextView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
        TextView paymentTextView = itemView.findViewById(R.id.payment_text);
        Date date = new Date(order.time);
        paymentTextView.setText("订单时间：" + dateTimeFormat.format(date));

        TextView tipsTextView = itemView.findViewById(R.id.tips);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the remark. The else
        // branch restores visibility for a later bind.
        if (TextUtils.isEmpty(order.remind)) {
            tipsTextView.setVisibility(View.GONE);
        } else {
            tipsTextView.setText("备注：" + order.remind);
            tipsTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage("是否拨打客服电话？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Only the confirm button dials. Both buttons dismiss the dialog first.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. FLAG_ACTIVITY_NEW_TASK lets startActivity work even if the view's context
                // is not an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + OrderStatus.servicePhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemView.getContext().startActivity(intent);
            }
        });

        builder.show();
    }
}
