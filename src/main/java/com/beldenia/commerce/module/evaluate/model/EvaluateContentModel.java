package com.beldenia.commerce.module.evaluate.model;

import com.avos.avoscloud.AVUser;

import java.util.Date;
import java.util.List;

/**
 * One evaluation, row of "CommerceEvaluateModel". des is the specification text of the item,
 * imgList the image paths (local when written, urls when read), time the submit time in ms.
 */
public class EvaluateContentModel {
    public int level;
    public String content;
    public boolean anonymous;
    public List<String> imgList;
    public String des;
    public long time;
    public AVUser user;
    public Date updatedAt;
}
