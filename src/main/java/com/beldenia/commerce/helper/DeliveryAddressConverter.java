/*
 * Copies fields out of AVObject records into the app's commerce, category, specification, type and
 * delivery-address models, one static method per target model. Each method reads every field by an
 * exact string key and assigns it to a public field of the model. Nothing is validated or
 * transformed beyond unwrapping numbers to float and, in most methods, file fields to their URL.
 * The methods share no state and can be called in any order. The keys, including the spelling
 * "discription", have to match the stored records exactly.
 */
package com.beldenia.commerce.helper;

import com.avos.avoscloud.AVObject;
import com.beldenia.commerce.module.model.BaseCommerceModel;
import com.beldenia.commerce.module.model.CommerceChildrenClassModel;
import com.beldenia.commerce.module.model.CommerceClassModel;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.module.model.CommerceSubClassModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

/**
 * AVObject 与业务模型之间的字段级转换.
 */
public class DeliveryAddressConverter {

    /**
     * Fills a model the caller already owns, in place, using the same keys as toCommerceModel.
     * originalPrice, currentPrice and preImg are dereferenced directly through floatValue and
     * getUrl, so the record is expected to carry all three.
     */
    public static void fillCommerceModel(AVObject avObject, CommerceModel commerceModel) {
        commerceModel.objectId = avObject.getObjectId();
        commerceModel.originalPrice = avObject.getNumber("originalPrice").floatValue();
        commerceModel.currentPrice = avObject.getNumber("currentPrice").floatValue();
        commerceModel.name = avObject.getString("name");
        commerceModel.des = avObject.getString("des");
        commerceModel.showImgUrl = avObject.getAVFile("preImg").getUrl();
        commerceModel.status = avObject.getInt("status");
        commerceModel.updatedAt = avObject.getUpdatedAt();
        commerceModel.detailDes = avObject.getString("detailDes");
        commerceModel.detailImgList = avObject.getList("detailImgList");
    }

    /**
     * Builds a fresh CommerceModel from the same key list that fillCommerceModel reads. A key
     * added or renamed in one method needs the same change in the other, or the two paths will
     * produce different models.
     */
    public static CommerceModel toCommerceModel(AVObject avObject) {
        CommerceModel commerceModel = new CommerceModel();
        commerceModel.objectId = avObject.getObjectId();
        commerceModel.originalPrice = avObject.getNumber("originalPrice").floatValue();
        commerceModel.currentPrice = avObject.getNumber("currentPrice").floatValue();
        commerceModel.name = avObject.getString("name");
        commerceModel.des = avObject.getString("des");
        commerceModel.showImgUrl = avObject.getAVFile("preImg").getUrl();
        commerceModel.status = avObject.getInt("status");
        commerceModel.updatedAt = avObject.getUpdatedAt();
        commerceModel.detailDes = avObject.getString("detailDes");
        commerceModel.detailImgList = avObject.getList("detailImgList");
        return commerceModel;
    }

    public static CommerceChildrenClassModel toChildrenClassModel(AVObject object) {
        CommerceChildrenClassModel childrenClassModel = new CommerceChildrenClassModel();
        childrenClassModel.objectId = object.getObjectId();
        childrenClassModel.nameCn = object.getString("nameCn");
        // Unlike toClassModel and toSubClassModel, this stores the AVFile itself rather than its
        // URL, so iconUrl on this model holds a file object.
        childrenClassModel.iconUrl = object.getAVFile("iconUrl");
        childrenClassModel.discription = object.getString("discription");
        childrenClassModel.pkgName = object.getString("pkgName");
        return childrenClassModel;
    }

    /**
     * Maps a category record. The icon is reduced to its URL, so the iconUrl key must hold a file.
     */
    public static CommerceClassModel toClassModel(AVObject object) {
        CommerceClassModel classModel = new CommerceClassModel();
        classModel.objectId = object.getObjectId();
        classModel.nameCn = object.getString("nameCn");
        classModel.iconUrl = object.getAVFile("iconUrl").getUrl();
        classModel.discription = object.getString("discription");
        classModel.pkgName = object.getString("pkgName");
        return classModel;
    }

    /**
     * Maps a specification record, storing the record's objectId as specObjectId. valueList and
     * rangeList are taken as the stored lists, with no conversion of their elements.
     */
    public static BaseCommerceModel.CommerceSpecification toSpecification(AVObject object) {
        BaseCommerceModel.CommerceSpecification spec = new BaseCommerceModel.CommerceSpecification();
        spec.specObjectId = object.getObjectId();
        spec.name = object.getString("name");
        spec.valueList = object.getList("valueList");
        spec.rangeList = object.getList("rangeList");
        return spec;
    }

    /**
     * Reads the same five keys as toClassModel, but into a CommerceSubClassModel.
     */
    public static CommerceSubClassModel toSubClassModel(AVObject object) {
        CommerceSubClassModel subClassModel = new CommerceSubClassModel();
        subClassModel.objectId = object.getObjectId();
        subClassModel.nameCn = object.getString("nameCn");
        subClassModel.iconUrl = object.getAVFile("iconUrl").getUrl();
        subClassModel.discription = object.getString("discription");
        subClassModel.pkgName = object.getString("pkgName");
        return subClassModel;
    }

    /**
     * Maps a type record, storing its objectId as typeObjectId. Prices are unwrapped from Number
     * to float in the same way as in toCommerceModel.
     */
    public static BaseCommerceModel.CommerceType toCommerceType(AVObject object) {
        BaseCommerceModel.CommerceType type = new BaseCommerceModel.CommerceType();
        type.typeObjectId = object.getObjectId();
        type.imgList = object.getList("imgList");
        type.name = object.getString("name");
        type.des = object.getString("des");
        type.status = object.getInt("status");
        type.originalPrice = object.getNumber("originalPrice").floatValue();
        type.currentPrice = object.getNumber("currentPrice").floatValue();
        type.message = object.getString("message");
        return type;
    }

    /**
     * Maps an address record field by field. The region ids provinceId, cityId and countryId are
     * read with getString, just like the names.
     */
    public static DeliveryAddressModel toDeliveryAddressModel(AVObject object) {
        DeliveryAddressModel deliveryAddressModel = new DeliveryAddressModel();
        deliveryAddressModel.objectId = object.getObjectId();
        deliveryAddressModel.name = object.getString("name");
        deliveryAddressModel.province = object.getString("province");
        deliveryAddressModel.provinceId = object.getString("provinceId");
        deliveryAddressModel.city = object.getString("city");
        deliveryAddressModel.cityId = object.getString("cityId");
        deliveryAddressModel.country = object.getString("country");
        deliveryAddressModel.countryId = object.getString("countryId");
        deliveryAddressModel.phone = object.getString("phone");
        deliveryAddressModel.code = object.getString("code");
        deliveryAddressModel.street = object.getString("street");
        return deliveryAddressModel;
    }
}
