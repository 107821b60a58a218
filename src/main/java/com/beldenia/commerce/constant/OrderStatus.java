package com.beldenia.commerce.constant;

/**
 * Status texts of orders and commodities, payment names and the service contacts of the shop.
 * The order status text is what is stored in the "status" column of CommerceOrderedModel.
 */
public class OrderStatus {

    /**
     * Order statuses: 0 to pay, 1 to ship, 2 to receive, 3 to evaluate, 4 done, 5 cancelled.
     */
    public static String[] statuses = {"待付款", "待发货", "待收货", "待评价", "已完成", "已取消"};

    /**
     * Labels shown on an order row, index for index with statuses.
     */
    private static String[] labels = {"等待付款", "等待卖家发货", "卖家已发货", "交易成功", "交易完成", "交易关闭"};

    /**
     * Commodity (and commodity type) status: 0 on sale, the buy button then reads statusNames[0].
     */
    public static String[] statusNames = {"立即购买", "已售罄", "已下架"};

    /**
     * Values of the "type" column of CommerceModel: 1 recommended, 2 top banner.
     */
    public static String[] commodityTypes = {"normal", "recommend", "top"};

    public static String[] paymentNames = {"支付宝", "微信"};

    /**
     * Customer service contacts of the shop; empty until the shop sets them (an empty phone hides
     * the phone row of the order detail).
     */
    public static String serviceQq = "";

    public static String servicePhone = "";

    public static String getLabel(String status) {
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].equals(status)) {
                return labels[i];
            }
        }
        return status;
    }
}
