package com.beldenia.commerce.module.order.viewholder;

import com.beldenia.commerce.module.order.express.ExpressMainActivity;
import com.beldenia.commerce.network.express.ExpressModel;

/**
 * Runs on the UI thread after an express query. It first closes the loading indicator opened by
 * OrderViewHolder.queryLogistics. It then either opens the tracking screen with the returned
 * ExpressModel or, when no model came back, shows the failure dialog with the company and tracking
 * number.
 */
class ExpressResultRunnable implements Runnable {
    final ExpressQueryCallback expressQueryCallback;
    final ExpressModel model;

    ExpressResultRunnable(ExpressQueryCallback expressQueryCallback, ExpressModel model) {
        this.expressQueryCallback = expressQueryCallback;
        this.model = model;
    }

    @Override
    public void run() {
        expressQueryCallback.orderViewHolder.dismissLoading();

        if (model==null) {
            expressQueryCallback.orderViewHolder.showLogisticsError(expressQueryCallback.expressCompany, expressQueryCallback.trackingNo);
        } else {
            //展示从服务器获取到的快递信息
            ExpressMainActivity.start(expressQueryCallback.orderViewHolder.itemView.getContext(),model);
        }
    }
}
