package com.beldenia.commerce.service;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.network.express.ExpressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the express steps of a parcel in the backend class "ExpressModel", found by its
 * tracking number ("expressId"). The steps are the "itemList" column (dateTime, remark, zone).
 */
public class LogisticsService {

    /**
     * Answers the parcel, or null when it is not found or the query fails.
     */
    public static void queryExpress(final String company, final String expressNumber, final ResultCallback<ExpressModel> callback) {
        AVQuery<AVObject> query = new AVQuery<>("ExpressModel");
        query.whereEqualTo("expressId", expressNumber);
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null || list == null || list.size() == 0) {
                    callback.onResult(null, e);
                    return;
                }
                AVObject object = list.get(0);
                ExpressModel model = new ExpressModel();
                model.objectId = object.getObjectId();
                model.expressId = expressNumber;
                model.comNameCn = object.getString("comNameCn");
                model.comNameEn = object.getString("comNameEn");
                if (model.comNameCn == null) {
                    model.comNameCn = company;
                }
                model.status = object.getString("status");
                model.error_code = object.getString("error_code");
                model.time = object.getLong("time");
                List items = object.getList("itemList");
                if (items != null) {
                    model.itemList = new ArrayList<>(JSON.parseArray(JSON.toJSONString(items), ExpressModel.ExpressItem.class));
                }
                callback.onResult(model, null);
            }
        });
    }
}
