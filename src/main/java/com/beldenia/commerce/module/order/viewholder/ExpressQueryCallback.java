package com.beldenia.commerce.module.order.viewholder;

import com.avos.avoscloud.AVException;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.network.express.ExpressModel;

/**
 * Receives the result of a LogisticsService express query and moves it onto the UI thread by
 * posting an ExpressResultRunnable to the card's view. It keeps the company and tracking number
 * for the failure dialog.
 */
class ExpressQueryCallback implements ResultCallback<ExpressModel> {
    final OrderViewHolder orderViewHolder;
    final String expressCompany;
    final String trackingNo;

    ExpressQueryCallback(OrderViewHolder orderViewHolder, String expressCompany, String trackingNo) {
        this.orderViewHolder = orderViewHolder;
        this.expressCompany = expressCompany;
        this.trackingNo = trackingNo;
    }

    @Override
    public void onResult(ExpressModel model, AVException error) {
        // The error is not inspected; the runnable checks only whether the model is null.
        orderViewHolder.itemView.post(new ExpressResultRunnable(this, model));
    }
}
