package com.beldenia.commerce.module.model;

import com.quavatra.base.db.BaseOrmModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Common part of a commodity, with its types and their specifications.
 */
public class BaseCommerceModel extends BaseOrmModel {

    /**
     * One purchasable type of a commodity (own images, prices and status), row of "CommerceType".
     */
    public static class CommerceType implements Serializable {
        public String typeObjectId;
        public List<String> imgList;
        public String name;
        public String des;
        public int status;
        public float originalPrice;
        public float currentPrice;
        /**
         * JSON text with the media of the type, e.g. {"type":"video",...}.
         */
        public String message;
        public ArrayList<CommerceSpecification> specificationList;
    }

    /**
     * One specification of a type: valueList holds the labels, rangeList the price offset of each
     * value; selectIndex is the chosen value, -1 while none is chosen.
     */
    public static class CommerceSpecification implements Serializable {
        public String specObjectId;
        public String name;
        public List<String> valueList;
        public List rangeList;
        public int selectIndex = -1;
    }
}
