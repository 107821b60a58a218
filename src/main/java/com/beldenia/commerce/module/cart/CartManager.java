/*
 * Keeps the cart as a static in-memory list of CommerceOrderedModel and mirrors it to a database
 * table. save rewrites the whole table from the list, load and add replace the list with what the
 * table returns, and remove deletes one row by _id and drops the item from the list. query hands
 * callers a copy through the callback, so callers can reorder or shrink their copy without
 * touching the cart. add, when it creates an entry, and a successful remove both call
 * CommerceApp's resume listener.
 */
package com.beldenia.commerce.module.cart;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.DatabaseManager;
import com.beldenia.commerce.CommerceApp;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.module.model.BaseCommerceModel;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class CartManager {

    /**
     * Not filled from the database here; it starts empty until load or add reads it from the
     * database.
     */
    private static ArrayList cartItems = new ArrayList<>();

    /**
     * Returns the number of entries after the change, or 100 when a new entry would be created
     * while 20 entries already exist. Example: with 20 entries, adding an unseen product and type
     * returns 100 and saves nothing, while adding to an existing entry only raises its count and
     * is never capped. New entries start selected.
     */
    public static int add(CommerceModel commerceModel, BaseCommerceModel.CommerceType commerceType, int count) {
        // 更新数量的时候分两步，第一步更新内存的，第二步更新db的,最后再重新拉一次db为最新的机器；
        CommerceOrderedModel orderedModel = find(commerceModel.objectId, commerceType);
        if (orderedModel == null) {
            if (cartItems.size() >= 20) {
                return 100;
            }
            orderedModel = new CommerceOrderedModel(commerceModel, commerceType, count);
            orderedModel.setSelect(true);
            cartItems.add(orderedModel);
            CommerceApp.getResumeListener().onResume();
        } else {
            orderedModel.count += count;
        }
        CartManager.save();
        // After saving, the in-memory list is replaced with the table contents, so the returned
        // size reflects the database.
        cartItems = CartManager.loadFromDb();
        return cartItems.size();
    }

    /**
     * Returns false if the delete throws SQLException, leaving the in-memory list unchanged; on
     * success the row and the list item are both gone.
     */
    public static boolean remove(CommerceOrderedModel item) {
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager
                    .getDeleteBuilder(CommerceOrderedModel.class);
            deleteBuilder.where().eq("_id", item._id);
            deleteBuilder.delete();
            cartItems.remove(item);
            CommerceApp.getResumeListener().onResume();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the cart in memory with the rows of the database; called when the shop or the cart
     * is opened.
     */
    public static void load() {
        cartItems = CartManager.loadFromDb();
    }

    private static ArrayList loadFromDb() {
        return (ArrayList) DatabaseManager.queryAll(CommerceOrderedModel.class);
    }

    /**
     * Matches on product objectId and type objectId; when the requested type has a specification
     * list, the selectIndex at each position must also match. Example: requested indices [0, 1]
     * against stored [0, 2] do not match, so the search goes on and may return null, making add
     * create a separate entry. With a null specification list the first id and type match wins.
     */
    public static CommerceOrderedModel find(String commerceId, BaseCommerceModel.CommerceType commerceType) {
        for (int i = 0; i < cartItems.size(); i++) {
            CommerceOrderedModel commerceOrderedModel = (CommerceOrderedModel) cartItems.get(i);
            if (commerceOrderedModel.objectId.equals(commerceId)
                    && commerceOrderedModel.commerceType.typeObjectId.equals(commerceType.typeObjectId)) {
                if (commerceType.specificationList != null) {
                    boolean equals = true;
                    for (int j = 0; j < commerceType.specificationList.size(); j++) {
                        if (commerceType.specificationList.get(j).selectIndex != commerceOrderedModel.commerceType.specificationList
                                .get(j).selectIndex) {
                            equals = false;
                        }
                    }
                    if (equals) {
                        return commerceOrderedModel;
                    }
                } else {
                    return commerceOrderedModel;
                }
            }
        }
        return null;
    }

    public static int count() {
        if (cartItems == null) {
            return 0;
        }
        return cartItems.size();
    }

    /**
     * Delivers the result synchronously, with the error argument always null.
     */
    public static void query(CommerceCallback commerceCallback) {
        ArrayList<CommerceOrderedModel> temp = new ArrayList<>();
        temp.addAll(cartItems);
        commerceCallback.onResult(temp, null);
    }

    /**
     * Clears the table and then inserts every item, so each count or selection change rewrites the
     * whole cart.
     */
    public static void save() {
        DatabaseManager.clearTable(CommerceOrderedModel.class);
        DatabaseManager.insertAll(cartItems, new HashMap<>());
    }
}
