/*
 * Formats prices with DecimalFormat to two or one decimal places, keeping at least one integer
 * digit. For example, 0.5 becomes 0.50 in formatTwoDecimals, and 12 becomes 12.0 in
 * formatOneDecimal.
 */
package com.beldenia.commerce.helper;

import java.text.DecimalFormat;

public class PriceFormatter {

    /**
     * 保留两位小数
     */
    public static String formatTwoDecimals(float price){
        if (price==0) return "0.00";
        DecimalFormat df=new DecimalFormat("#0.00");
        return df.format(price);
    }

    /**
     * 保留一位小数
     */
    public static String formatOneDecimal(float price){
        if (price==0) return "0.0";
        DecimalFormat df=new DecimalFormat("#0.0");
        return df.format(price);
    }
}
