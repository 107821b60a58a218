/*
 * Keeps a process-wide cache of the signed-in user's delivery addresses and the id of their
 * default address, backed by two cloud tables: address records filtered by user and a delete flag,
 * and a per-user config record whose "delivery" pointer marks the default. fetchAddresses fills
 * the cache on first use with two chained background queries, then reports the default through
 * moveDefaultToTop, which also moves it to index 0. saveAddress, deleteAddress and
 * setDefaultAddress write to the cloud and update the cache or default id inside their save
 * callbacks, so saveAddress and deleteAddress need addressList to have been filled first. Deletion
 * is soft: the delete field is set to 1.
 */
package com.beldenia.commerce.module.settle.delivery;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.beldenia.commerce.callback.ExceptionCallback;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.helper.DeliveryAddressConverter;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressManager {

    /**
     * Null until the first successful address query; once set, later fetchAddresses calls reuse it
     * without querying, so cloud changes made elsewhere are not picked up.
     */
    public static ArrayList<DeliveryAddressModel> addressList;
    /**
     * Object id of the default address, taken from the config record's "delivery" pointer or set
     * after setDefaultAddress succeeds; null until one of those happens.
     */
    private static String defaultAddressId;

    /**
     * The first callback argument is the default address model, or null when there is no signed-in
     * user, a query fails, the user has no config record, or no cached address matches the default
     * id; the second argument is null on every path.
     */
    public static void fetchAddresses(ResultCallback callback) {
        if (AVUser.getCurrentUser() == null) {
            callback.onResult(null, null);
            return;
        }
        if (addressList != null) {
            moveDefaultToTop(callback);
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>("CommerceDeliveryAddressModel");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        // Only records with delete equal to 0 are loaded; deleteAddress sets the flag to 1 instead
        // of removing the record.
        query.whereEqualTo("delete", 0);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    // The cache is assigned before the config query runs, so if that query fails
                    // or finds nothing the list stays filled and the next call goes straight to
                    // moveDefaultToTop with whatever defaultAddressId holds.
                    addressList = new ArrayList<>();
                    for (int i = 0; i < avObjects.size(); i++) {
                        addressList.add(DeliveryAddressConverter.toDeliveryAddressModel(avObjects.get(i)));
                    }
                    AVQuery<AVObject> query = new AVQuery<>("CommerceUserConfig");
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> avObjects, AVException e) {
                            if (e == null && avObjects != null && avObjects.size() > 0) {
                                // Only the first config record is read; the object id of its
                                // "delivery" pointer becomes the default id.
                                defaultAddressId = avObjects.get(0).getAVObject("delivery").getObjectId();
                                moveDefaultToTop(callback);
                            } else {
                                callback.onResult(null, null);
                            }
                        }
                    });
                } else {
                    callback.onResult(null, null);
                }
            }
        });
    }

    /**
     * Linear scan for the entry whose objectId equals defaultAddressId; the callback gets the
     * match before it is moved, e.g. ids [a, b, c] with default c hands c to the callback and
     * leaves [c, a, b]. With a null default id no entry matches and the callback gets null.
     */
    private static void moveDefaultToTop(ResultCallback callback) {
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).objectId.equals(defaultAddressId)) {
                callback.onResult(addressList.get(i), null);
                DeliveryAddressModel model = addressList.get(i);
                addressList.remove(i);
                addressList.add(0, model);
                return;
            }
        }
        callback.onResult(null, null);
    }

    /**
     * Null-safe on defaultAddressId only; the model itself must be non-null.
     */
    public static boolean isDefault(final DeliveryAddressModel model) {
        if (defaultAddressId != null && defaultAddressId.equals(model.objectId)) {
            return true;
        }
        return false;
    }

    /**
     * Copies every model field into an address-table object; when the model already has an
     * objectId, setting it makes the save update that record rather than create one. The callback
     * gets null and the save exception.
     */
    public static void saveAddress(final DeliveryAddressModel address, final ExceptionCallback callback) {
        AVObject object = new AVObject("CommerceDeliveryAddressModel");
        object.put("user", AVUser.getCurrentUser());
        object.put("name", address.name);
        object.put("phone", address.phone);
        object.put("code", address.code);
        object.put("province", address.province);
        object.put("provinceId", address.provinceId);
        object.put("city", address.city);
        object.put("cityId", address.cityId);
        object.put("country", address.country);
        object.put("countryId", address.countryId);
        object.put("updateTime", address.updateTime);
        object.put("street", address.street);
        // Every save marks the record as not deleted, including updates.
        object.put("delete", 0);
        if (!TextUtils.isEmpty(address.objectId)) {
            object.setObjectId(address.objectId);
        }
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // error code 137 is treated as a successful save as well
                if (e == null || e.getCode() == 137) {
                    // On success the first cached entry with the same objectId is dropped and the
                    // saved model is appended, so an edited address moves to the end of the list.
                    if (!TextUtils.isEmpty(address.objectId)) {
                        for (int i = 0; i < addressList.size(); i++) {
                            if (address.objectId.equals(addressList.get(i).objectId)) {
                                addressList.remove(i);
                                break;
                            }
                        }
                    }
                    addressList.add(address);
                    // Runs after the add, so a new address gets the id assigned by the save on the
                    // same model instance that is now in the cache.
                    address.objectId = object.getObjectId();
                }
                callback.onResult(null, e);
            }
        });
    }

    /**
     * A model without an objectId was never stored, so it reports "" at once. Otherwise only the
     * delete field of the existing record is written; the first callback argument is "" on success
     * or the exception message on failure, and the second is always null.
     */
    public static void deleteAddress(final DeliveryAddressModel model, final ResultCallback callback) {
        String objectId = model.objectId;
        if (objectId == null) {
            callback.onResult("", null);
            return;
        }
        AVObject object = AVObject.createWithoutData("CommerceDeliveryAddressModel", objectId);
        object.put("delete", 1);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // Removes the first cached element equal to model.
                    addressList.remove(model);
                    callback.onResult("", null);
                } else {
                    callback.onResult(e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Points the user's config record at this address, creating the record if the user has none;
     * defaultAddressId changes only after that save succeeds. The callback receives "" and null
     * whatever the outcome, so its arguments don't tell success from failure.
     */
    public static void setDefaultAddress(final DeliveryAddressModel address, final ResultCallback callback) {
        if (TextUtils.isEmpty(address.objectId)) {
            callback.onResult("", null);
            return;
        }
        final String userConfig = "CommerceUserConfig";
        AVQuery<AVObject> query = new AVQuery<>(userConfig);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e != null) {
                    callback.onResult("", null);
                } else {
                    if (avObjects == null || avObjects.size() == 0) {
                        AVObject saveObject = new AVObject(userConfig);
                        saveObject.put("user", AVUser.getCurrentUser());
                        // A new object given an existing object id serves as a pointer to that
                        // address record.
                        AVObject delivery = new AVObject("CommerceDeliveryAddressModel");
                        delivery.setObjectId(address.objectId);
                        saveObject.put("delivery", delivery);
                        saveObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    defaultAddressId = address.objectId;
                                }
                                callback.onResult("", null);
                            }
                        });
                    } else {
                        AVObject delivery = new AVObject("CommerceDeliveryAddressModel");
                        delivery.setObjectId(address.objectId);
                        // As in fetchAddresses, only the first config record is touched.
                        avObjects.get(0).put("delivery", delivery);
                        avObjects.get(0).saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    defaultAddressId = address.objectId;
                                }
                                callback.onResult("", null);
                            }
                        });
                    }
                }
            }
        });
    }
}
