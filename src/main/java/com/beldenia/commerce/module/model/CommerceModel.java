/*
 * Field-only holder for one commodity. The search filter reads name and des, and
 * CommerceDataService.fetchDetail replaces typeList as a whole.
 */
package com.beldenia.commerce.module.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A commodity, row of "CommerceModel"; typeList is filled by CommerceDataService.fetchDetail.
 */
public class CommerceModel extends BaseCommerceModel {
    public String name;
    public String des;
    public float originalPrice;
    public float currentPrice;
    public String showImgUrl;
    public int status;
    public Date updatedAt;
    public String detailDes;
    public List<String> detailImgList;
    public ArrayList<CommerceType> typeList;
}
