/*
 * Holds one account's settings as Serializable objects: its name, colour, cycle, start day, budget
 * fields and list of budget classification entries. The constructor fills defaults, taking the
 * name from MoneyFormat.getString with a fixed fallback.
 */
package com.quavatra.bill.module.settings.account.model;

import com.quavatra.base.util.MoneyFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSettingModel implements Serializable {
    public String accountName;
    public int accountColor;
    public int cycle;
    public int startDay;
    public boolean showBudget;
    public String accountBudget;
    public String totalBudget;
    public List<BudgetClassifyBean> list;
    public String showType;

    public UserSettingModel() {
        accountName = MoneyFormat.getString("modifyDefault","默认账本");
        accountColor = 0;
        cycle = 2;
        startDay = 1;
        list = new ArrayList<>();
    }

    /**
     * picList holds the icon indices the adapter turns into drawable names, one per shown icon.
     */
    public static class BudgetClassifyBean implements Serializable {
        public List<String> classify = new ArrayList<>();
        public String name;
        public List<Integer> picList = new ArrayList<>();
        public String budget;
    }

}
