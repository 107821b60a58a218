/*
 * Shows one order as a card: its item rows, a total with freight, the status text, and up to two
 * action buttons whose labels depend on the order status. A single onClick handles the card and
 * both buttons; the buttons are told apart by their current text, so the label set in bind is also
 * the action key. Each action confirms in a dialog and calls OrderRemote while the host activity
 * shows a loading indicator. On success it pushes the change through the OrderListAdapter so every
 * tab updates. Logistics lookups go through LogisticsService and come back via
 * ExpressQueryCallback and ExpressResultRunnable.
 */
package com.beldenia.commerce.module.order.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.module.evaluate.ChooseEvaluateCommerceActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.OrderRemote;
import com.beldenia.commerce.module.order.adapter.OrderListAdapter;
import com.beldenia.commerce.module.order.detail.OrderDetailActivity;
import com.beldenia.commerce.module.order.model.OrderedModel;
import com.beldenia.commerce.module.settle.SettleMainActivity;
import com.beldenia.commerce.service.LogisticsService;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.helper.PriceFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * These labels double as click keys. onClick compares the tapped button's text to these
     * values, so renaming one changes both what is shown and which branch runs.
     */
    public static String LABEL_CANCEL_ORDER = "取消订单";
    public static String LABEL_PAY = "继续付款";
    public static String LABEL_REMIND_SHIPMENT = "提醒发货";

    public static String LABEL_VIEW_LOGISTICS = "查看物流";
    public static String LABEL_CONFIRM_RECEIPT = "确认收货";

    public static String LABEL_EVALUATE = "评价";
    public static String LABEL_APPEND_EVALUATION = "追加评价";
    public static String LABEL_BUY_AGAIN = "再次购买";

    public static String LABEL_DELETE_ORDER = "删除订单";
    public static String LABEL_APPLY_REFUND = "申请退款";

    /**
     * orderAdapter and order are set on every bind. The dialogs and network callbacks below read
     * them, so bind must have run first.
     */
    private OrderListAdapter orderAdapter;
    private TextView primaryButton;
    private TextView secondaryButton;
    private OrderedModel order;

    public OrderViewHolder(View view) {
        super(view);
    }

    /**
     * 商品信息
     */
    private void addCommerceViews(int start) {
        LinearLayout commerceContainer = (LinearLayout) itemView.findViewById(R.id.commerce);

        // start 2 comes only from the "view all" link. It removes that link, which sits at child
        // index 2 after the first two rows, and then appends rows from item 2 onward. start 0
        // rebuilds the whole container on each bind.
        if (start == 2) {
            commerceContainer.removeViews(start, 1);
        } else {
            commerceContainer.removeAllViews();
        }

        for (int i = start; i < order.list.size(); i++) {
            CommerceOrderedModel commerceOrderedModel = order.list.get(i);

            // Orders not expanded show at most the first two items plus one link for the rest, e.g.
            // 5 items show 2 rows and the text with 3.
            if (i < 2 || order.expanded) {
                View commerceView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.settle_viewholder_commerce, null);
                commerceContainer.addView(commerceView);

                ((TextView) (commerceView.findViewById(R.id.name))).setText(commerceOrderedModel.getName());

                ((TextView) (commerceView.findViewById(R.id.des))).setText(commerceOrderedModel.getOrderedSpecDes());
                ((TextView) (commerceView.findViewById(R.id.price))).setText("¥" + PriceFormatter.formatTwoDecimals(commerceOrderedModel.getPrice()));
                ImageView imageView = (ImageView) (commerceView.findViewById(R.id.pre_img));
                // Uses the first image of the item's commerce type, so every item needs at least
                // one entry in imgList.
                ImageLoader.getInstance().displayImage(commerceOrderedModel.commerceType.imgList.get(0), imageView);
                ((TextView) (commerceView.findViewById(R.id.num))).setText("X" + commerceOrderedModel.count);
            } else if (i == 2 && !order.expanded) {
                //创建一个查看其余商品的textview
                TextView viewAll = new TextView(itemView.getContext());
                viewAll.setTextColor(itemView.getResources().getColor(R.color.main_text_color_gray));
                viewAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                viewAll.setText("查看其余" + (order.list.size() - 2) + "件商品");
                viewAll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                viewAll.setPadding(0, DensityUtil.dp2px(5), 0, DensityUtil.dp2px(15));
                viewAll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                commerceContainer.addView(viewAll);

                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored on the model, so rebinding this order, for example
                        // after scrolling, shows every row again.
                        order.expanded = true;
                        addCommerceViews(2);
                    }
                });
            }
        }
    }

    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        builder.setMessage("是否取消该订单？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                showLoading("正在取消订单...");
                // On success the local model takes the same status sent to the server,
                // statuses[5], and dispatchStatusUpdate pushes it to every tab. On failure the
                // order is left unchanged and the server's message is shown.
                OrderRemote.updateStatus(order.objectId, OrderStatus.statuses[5],new SaveCallback(){

                    @Override
                    public void done(AVException e) {
                        // Closes the loading indicator on both outcomes before reporting the
                        // result.
                        dismissLoading();
                        if(e==null){
                            order.status = OrderStatus.statuses[5];
                            orderAdapter.dispatchStatusUpdate(order);
                        }else{
                            ToastUtil.showToast("取消订单失败："+e.getMessage());
                        }
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    final void dismissLoading() {
        ((CommerceSwipeBackActivity) itemView.getContext()).dismissLoading();
    }

    private void showReceiptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        builder.setMessage("已经收到宝贝了吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showLoading("");
                // Writes statuses[3]. On success it updates all tabs and then offers to evaluate
                // this order.
                OrderRemote.updateStatus(order.objectId, OrderStatus.statuses[3],new SaveCallback(){

                    @Override
                    public void done(AVException e) {
                        dismissLoading();
                        if(e==null){
                            order.status = OrderStatus.statuses[3];
                            orderAdapter.dispatchStatusUpdate(order);
                            showEvaluatePrompt(order);
                        }else
                            ToastUtil.showToast("确认收货失败："+ e.getMessage());
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        builder.setMessage("是否删除订单？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showLoading("正在删除订单...");
                // The server call comes first; the local lists change only if it reports no error.
                OrderRemote.deleteOrder(order.objectId,new SaveCallback(){

                    @Override
                    public void done(AVException e) {
                        dismissLoading();
                        if(e==null){
                            // A deleted order is dropped from every tab's list.
                            orderAdapter.removeOrder(order);
                        }else{
                            ToastUtil.showToast("删除订单失败："+e.getMessage());
                        }
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Parses order.expressCompany as a JSON array on every call and reads the "name" of the entry
     * at index. Malformed JSON or an index past the end throws JSONException to the caller.
     */
    private String getCompanyName(int index) throws JSONException {
        JSONArray companyArray = new JSONArray(order.expressCompany);
        return companyArray.getJSONObject(index).getString("name");
    }

    /**
     * Works like getCompanyName, but over order.expressId. Both are read at the same index as the
     * names from getExpressNames, so entry i of each array is expected to describe the same
     * parcel.
     */
    private String getExpressIdName(int index) throws JSONException {
        JSONArray expressIdArray = new JSONArray(order.expressId);
        return expressIdArray.getJSONObject(index).getString("name");
    }

    /**
     * Returns one "name" per entry of order.express. It returns an empty array when the list has
     * no entries and null when the JSON cannot be parsed.
     */
    private String[] getExpressNames() {
        JSONArray expressArray = null;
        try {
            expressArray = new JSONArray(order.express);
            String[] expressesNames = new String[expressArray.length()];

            for (int i = 0; i < expressArray.length(); i++) {
                JSONObject jo = expressArray.getJSONObject(i);
                expressesNames[i] = jo.getString("name");
            }
            return expressesNames;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Opens the loading indicator here; ExpressResultRunnable closes it when the query returns.
     */
    private void queryLogistics(String company, String expressNumber) {
        showLoading("正在查询物流信息...");
        LogisticsService.queryExpress(company, expressNumber, new ExpressQueryCallback(this, company, expressNumber));
    }

    /**
     * 从订单界面发送提醒发货
     */
    private void showDeliveryNoticeDialog() {
        // The dialog is shown before its window attributes are changed, and the new size is
        // applied through onWindowAttributesChanged.
        final Dialog dialog = new Dialog(itemView.getContext(), R.style.FullHeightDialog);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Uses three quarters of the screen width, for example 810 px on a 1080 px wide screen,
        // with a fixed height of 170 dp.
        lp.width = 3 * DisplayInfo.screenWidth / 4;
        lp.height = DensityUtil.dp2px(170);
        dialog.onWindowAttributesChanged(lp);

        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.order_notice_delivery_dialog, null);
        dialog.setContentView(view);

        final EditText editText = (EditText) view.findViewById(R.id.edit);

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView submit = (TextView) view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading("正在帮您提醒卖家发货...");

                // The typed note is sent along with the order. The result only produces a toast;
                // the order's status and the tab lists are not changed.
                OrderRemote.remindOrder(order, editText.getText().toString(), new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        dismissLoading();
                        if (e == null) {
                            ToastUtil.showToast("已经帮您提醒卖家发货");
                        } else {
                            ToastUtil.showToast("提醒发货失败：" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the order as a parameter instead of reading the field, and opens the evaluation screen
     * only if the user confirms.
     */
    private void showEvaluatePrompt(final OrderedModel order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        builder.setMessage("确认成功，快去评价下宝贝吧！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ChooseEvaluateCommerceActivity.start(itemView.getContext(), order);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    final void showLogisticsError(String company, final String expressNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        // Shows the tracking number and company so the user can look them up elsewhere; the copy
        // button puts only the tracking number on the clipboard.
        builder.setMessage("物流信息授权查询失败,您可以通过其他第三方app查询物流信息。\r\n\r\n物流单号：" + expressNumber + "\r\n" + company);
        builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) itemView.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(expressNumber);
                ToastUtil.showToast("物流单号已复制");
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Both loading helpers cast the context, so this holder works only inside a
     * CommerceSwipeBackActivity.
     */
    private void showLoading(String message) {
        ((CommerceSwipeBackActivity) itemView.getContext()).showLoading(message);
    }

    /**
     * Chooses by how many parcels order.express lists. More than one opens a picker whose row
     * index selects the company and number; exactly one is queried at once; none shows a toast.
     * Names that cannot be parsed, or a JSONException from the company or number lookup, show the
     * error toast.
     */
    private void trackExpress() {
        try {
            // getExpressNames parses the JSON again on every call in this method.
            if (getExpressNames() != null) {
                if (getExpressNames().length > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                    builder.setTitle("共有" + getExpressNames().length + "个快递");
                    builder.setItems(getExpressNames(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                queryLogistics(getCompanyName(which), getExpressIdName(which));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast("快递单号错误，请联系客服");
                            }
                        }
                    });
                    builder.show();
                    return;
                } else if (getExpressNames().length == 1) {
                    queryLogistics(getCompanyName(0), getExpressIdName(0));
                } else {
                    ToastUtil.showToast("没有找到物流信息,请联系客服");
                    return;
                }
            } else {
                ToastUtil.showToast("快递单号错误，请联系客服");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast("快递单号错误，请联系客服");
        }
    }

    public void bind(OrderedModel order, OrderListAdapter orderListAdapter) {
        this.order = order;
        this.orderAdapter = orderListAdapter;

        // Rebuilds the item rows from scratch, since the holder may still show another order's
        // rows.
        addCommerceViews(0);

        // The total includes whatever totalWithFreight adds on top of the item sum for the
        // delivery address.
        float itemsTotal = OrderCalculator.totalPrice(this.order.list);
        float total = OrderCalculator.totalWithFreight(itemsTotal, this.order.deliveryAddress);
        ((TextView) itemView.findViewById(R.id.all_price)).setText("合计：¥" + PriceFormatter.formatTwoDecimals(total));

        ((TextView) itemView.findViewById(R.id.text_status)).setText(OrderStatus.getLabel(this.order.status));

        primaryButton = (TextView) itemView.findViewById(R.id.btn1);
        secondaryButton = (TextView) itemView.findViewById(R.id.btn2);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        // Visibility and the secondary button's style are reset first, because a recycled holder
        // may still carry a hidden button or the gray style from a previous status.
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);

        //set default style of secondaryButton
        secondaryButton.setBackgroundResource(R.drawable.stroke_corner_commerce_bg);
        secondaryButton.setTextColor(itemView.getResources().getColor(R.color.commerce_color));

        // Each of the six known statuses picks the labels. For example, statuses[2] shows
        // LABEL_VIEW_LOGISTICS and LABEL_CONFIRM_RECEIPT. statuses[1] hides the primary button and
        // grays LABEL_REMIND_SHIPMENT. statuses[4] hides the primary button, so only
        // LABEL_BUY_AGAIN is visible.
        if (this.order.status.equals(OrderStatus.statuses[0])) {
            primaryButton.setText(LABEL_CANCEL_ORDER);
            secondaryButton.setText(LABEL_PAY);
        } else if (this.order.status.equals(OrderStatus.statuses[1])) {
            secondaryButton.setText(LABEL_REMIND_SHIPMENT);
            primaryButton.setVisibility(View.GONE);

            secondaryButton.setBackgroundResource(R.drawable.stroke_corner_gray_bg);
            secondaryButton.setTextColor(itemView.getResources().getColor(R.color.main_text_color_dark));

        } else if (this.order.status.equals(OrderStatus.statuses[2])) {
            primaryButton.setText(LABEL_VIEW_LOGISTICS);
            secondaryButton.setText(LABEL_CONFIRM_RECEIPT);

        } else if (this.order.status.equals(OrderStatus.statuses[3])) {
            secondaryButton.setText(LABEL_EVALUATE);
            primaryButton.setVisibility(View.GONE);
        } else if (this.order.status.equals(OrderStatus.statuses[4])) {
            secondaryButton.setText(LABEL_BUY_AGAIN);
            primaryButton.setText(LABEL_APPEND_EVALUATION);
            primaryButton.setVisibility(View.GONE);
        } else if (this.order.status.equals(OrderStatus.statuses[5])) {
            secondaryButton.setText(LABEL_BUY_AGAIN);
            primaryButton.setText(LABEL_DELETE_ORDER);
        }

        // The card and both buttons share this listener; onClick tells them apart.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the card outside the buttons opens the order detail screen.
        if (v == itemView) {
            OrderDetailActivity.start((Activity) itemView.getContext(), order);
            return;
        }

        // Any other source is one of the two buttons, so its text picks the action.
        String label = ((TextView) v).getText().toString();
        if (label.equals(LABEL_CANCEL_ORDER)) {
            showCancelDialog();
        } else if (label.equals(LABEL_PAY)) {
            // Casts the button's context to OrderMainActivity, so paying from here needs that
            // host.
            SettleMainActivity.startFromOrder((OrderMainActivity) v.getContext(), order);
        } else if (label.equals(LABEL_REMIND_SHIPMENT)) {
            showDeliveryNoticeDialog();
        } else if (label.equals(LABEL_VIEW_LOGISTICS)) {
            trackExpress();
        } else if (label.equals(LABEL_CONFIRM_RECEIPT)) {
            showReceiptDialog();
        } else if (label.equals(LABEL_EVALUATE) || label.equals(LABEL_APPEND_EVALUATION)) {
            ChooseEvaluateCommerceActivity.start(itemView.getContext(), order);
        } else if (label.equals(LABEL_BUY_AGAIN)) {
            // Starts checkout again with this order's item list.
            SettleMainActivity.startWithList(v.getContext(), order.list);
        } else if (label.equals(LABEL_APPLY_REFUND)) {

        } else if (label.equals(LABEL_DELETE_ORDER)) {
            showDeleteDialog();
        }
    }
}
