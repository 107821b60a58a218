/*
 * Holds the order list for one tab of the order screen and draws each entry through
 * OrderViewHolder. Every tab's adapter shares one array of all tab adapters, indexed by tab, so a
 * status change or deletion made from any card is pushed to every tab. On a status change, tab 0
 * keeps the order with its new status while every other tab drops it; a deletion drops it from all
 * tabs. After each change the host OrderMainActivity is asked to refresh that tab's empty state.
 */
package com.beldenia.commerce.module.order.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.model.OrderedModel;
import com.beldenia.commerce.module.order.viewholder.OrderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter {
    private List<OrderedModel> orders = new ArrayList<OrderedModel>();

    private OrderMainActivity activity;
    /**
     * This is the same array instance the pager fills, so it holds every tab's adapter once the
     * pager's constructor loop has finished. A position in the array is also the tab index.
     */
    private OrderListAdapter[] tabAdapters;

    public OrderListAdapter(int index, OrderListAdapter[] tabAdapters, OrderMainActivity activity) {
        this.tabAdapters=tabAdapters;
        this.activity = activity;
    }



    /**
     * Marks the matching order with the dispatched order's status and, outside tab 0, takes it off
     * this tab's list, then refreshes the empty state for that tab.
     */
    private void updateStatus(OrderedModel orderedModel, int index) {
        for (int i = 0; i < orders.size(); i++) {
            OrderedModel model = orders.get(i);
            // Orders are matched by objectId rather than by reference, so the copy held by each
            // tab is found.
            if (model.objectId.equals(orderedModel.objectId)) {
                //如果存在，则更新订单状态
                model.status = orderedModel.status;

                //如果不是全部的tab,则移除订单，既切换订单状态
                if (index != 0)
                    orders.remove(model);

                //刷新之后，立即判断是否需要显示空白信息
                activity.updateTabEmptyState(index);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends without notifying the RecyclerView, so the new rows appear only after a later notify
     * call.
     */
    public void addOrders(List<OrderedModel> orders) {
        this.orders.addAll(orders);
    }

    /**
     * 立即更新同步到其他tab界面
     */
    public void dispatchStatusUpdate(OrderedModel orderedModel) {
        // The loop index is passed on as the tab index, which is what lets tab 0 keep the order
        // while the other tabs remove it.
        for (int i = 0; i < tabAdapters.length; i++) {
            tabAdapters[i].updateStatus(orderedModel, i);
        }
    }

    public void clearOrders() {
        orders.clear();
    }

    /**
     * Removes the order from every tab's list and refreshes the empty state of each tab.
     */
    public void removeOrder(OrderedModel orderedModel) {
        for (int t = 0; t < tabAdapters.length; t++) {
            tabAdapters[t].removeFromTab(orderedModel, t);
        }
    }

    /**
     * Works like updateStatus, but it removes the order from every tab, tab 0 included, after
     * stamping it with statuses[5].
     */
    private void removeFromTab(OrderedModel orderedModel, int index) {
        for (int i = 0; i < orders.size(); i++) {
            OrderedModel model = orders.get(i);
            if (model.objectId.equals(orderedModel.objectId)) {
                //如果存在，则更新订单状态
                model.status = OrderStatus.statuses[5];

                //移除订单
                orders.remove(model);

                activity.updateTabEmptyState(index);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        // The holder is given this adapter so its actions can reach dispatchStatusUpdate and
        // removeOrder.
        orderViewHolder.bind(orders.get(position), this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_order,parent,false);
       return new OrderViewHolder(view);
    }
}
