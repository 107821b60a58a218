/*
 * Each public method builds a query, runs it off the main thread and reports through a callback.
 * The two list queries use findInBackground and map each row through DeliveryAddressConverter.
 * fetchDetail instead runs blocking find calls on BackgroundExecutor. A backend error reaches the
 * callback as a null result plus the exception. fetchDetail changes the commodity it is given, so
 * callers see the refreshed fields and typeList on their own object.
 */
package com.beldenia.commerce.service;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.helper.DeliveryAddressConverter;
import com.beldenia.commerce.module.model.BaseCommerceModel;
import com.beldenia.commerce.module.model.CommerceClassModel;
import com.beldenia.commerce.module.model.CommerceModel;
import com.quavatra.base.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the shop catalogue from the backend: commodities ("CommerceModel", newest update first,
 * paged by updatedAt), classes ("CommerceClassModel"), and the types ("CommerceType", pointer
 * "commerce") with their specifications ("CommerceSpecification", pointer "commerceType") of one
 * commodity. Commodities and classes belong to the app named by their "pkgName" column.
 */
public class CommerceDataService {

    /**
     * @param type   value of the "type" column, or null for every commodity
     * @param before only commodities updated before it, or null for the first page
     */
    public static void queryCommodities(int limit, String pkgName, String type, Date before, final CommerceCallback callback) {
        AVQuery<AVObject> query = new AVQuery<>("CommerceModel");
        query.whereEqualTo("pkgName", pkgName);
        // An empty or null type adds no filter. For example, "recommend" narrows the query to
        // recommended items, while "" returns every type.
        if (!TextUtils.isEmpty(type)) {
            query.whereEqualTo("type", type);
        }
        if (before != null) {
            // This is the paging cursor. Passing the updatedAt of the last row received gives the
            // next page, because rows come in descending updatedAt order.
            query.whereLessThan("updatedAt", before);
        }
        query.orderByDescending("updatedAt");
        query.limit(limit);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    callback.onResult(null, e);
                    return;
                }
                ArrayList<CommerceModel> result = new ArrayList<>();
                // A null list with no error gives an empty result, not null. Callers can tell
                // failure (null) from no rows (empty).
                for (int i = 0; list != null && i < list.size(); i++) {
                    result.add(DeliveryAddressConverter.toCommerceModel(list.get(i)));
                }
                callback.onResult(result, null);
            }
        });
    }

    public static void queryCommerceClasses(String pkgName, final CommerceCallback callback) {
        AVQuery<AVObject> query = new AVQuery<>("CommerceClassModel");
        query.whereEqualTo("pkgName", pkgName);
        // Classes come in creation order, oldest first, unlike commodities.
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    callback.onResult(null, e);
                    return;
                }
                ArrayList<CommerceClassModel> result = new ArrayList<>();
                for (int i = 0; list != null && i < list.size(); i++) {
                    result.add(DeliveryAddressConverter.toClassModel(list.get(i)));
                }
                callback.onResult(result, null);
            }
        });
    }

    /**
     * Refreshes the commodity and fills its typeList. Runs on a background thread and answers on
     * it: the commodity on success, null and the error on failure.
     */
    public static void fetchDetail(final CommerceModel commerce, final ResultCallback callback) {
        // find blocks on the network, so these calls must stay inside this background Runnable. UI
        // work in the callback has to move to the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AVQuery<AVObject> query = new AVQuery<>("CommerceModel");
                    query.whereEqualTo("objectId", commerce.objectId);
                    List<AVObject> rows = query.find();
                    // If the commodity row is missing, the object keeps its old fields, and the
                    // types are still loaded by objectId.
                    if (rows != null && rows.size() > 0) {
                        DeliveryAddressConverter.fillCommerceModel(rows.get(0), commerce);
                    }
                    // A pointer built from the id alone is enough to match the "commerce" column
                    // without fetching the row again.
                    AVObject pointer = AVObject.createWithoutData("CommerceModel", commerce.objectId);
                    AVQuery<AVObject> typeQuery = new AVQuery<>("CommerceType");
                    typeQuery.whereEqualTo("commerce", pointer);
                    typeQuery.orderByAscending("createdAt");
                    List<AVObject> types = typeQuery.find();
                    ArrayList<BaseCommerceModel.CommerceType> typeList = new ArrayList<>();
                    for (int i = 0; types != null && i < types.size(); i++) {
                        BaseCommerceModel.CommerceType type = DeliveryAddressConverter.toCommerceType(types.get(i));
                        AVQuery<AVObject> specQuery = new AVQuery<>("CommerceSpecification");
                        // There is one specification query per type. So n types cost n+2 round
                        // trips: the commodity, the types, then each type's specifications.
                        specQuery.whereEqualTo("commerceType", AVObject.createWithoutData("CommerceType", type.typeObjectId));
                        specQuery.orderByAscending("createdAt");
                        List<AVObject> specs = specQuery.find();
                        // With no specifications, the type keeps whatever specificationList the
                        // converter gave it, not a new empty list.
                        if (specs != null && specs.size() > 0) {
                            type.specificationList = new ArrayList<>();
                            for (int j = 0; j < specs.size(); j++) {
                                type.specificationList.add(DeliveryAddressConverter.toSpecification(specs.get(j)));
                            }
                        }
                        typeList.add(type);
                    }
                    // typeList is assigned only after every type is built. A failure midway leaves
                    // the previous typeList in place.
                    commerce.typeList = typeList;
                    callback.onResult(commerce, null);
                } catch (AVException e) {
                    // On failure the commodity may already hold refreshed fields from the first
                    // query, even though null is answered.
                    callback.onResult(null, e);
                }
            }
        });
    }
}
