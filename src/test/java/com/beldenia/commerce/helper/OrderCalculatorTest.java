/*
 * Pins the freight helpers and the order-number generator with plain JUnit assertions and no
 * Android runtime. getRegionFee gives the fee for an address's province, while calculateFreight
 * and totalWithFreight apply that fee to an amount, so the fee alone and the freight charged can
 * differ. generateOrderNo is sampled many times over.
 */
package com.beldenia.commerce.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import org.junit.Test;

/**
 * Freight by region (east 6, west 20, else 15, matched by the province's prefix), free from each
 * region's threshold (east and else from 0, west never), and the order number's form.
 */
public class OrderCalculatorTest {

    /**
     * Only the province is set, so each case below turns on the province alone.
     */
    private static DeliveryAddressModel in(String province) {
        DeliveryAddressModel address = new DeliveryAddressModel();
        address.province = province;
        return address;
    }

    @Test
    public void freightFollowsTheRegionAndItsThreshold() {
        assertEquals(6, OrderCalculator.getRegionFee(in("江苏省")));
        assertEquals(6, OrderCalculator.getRegionFee(in("上海")));
        assertEquals(20, OrderCalculator.getRegionFee(in("内蒙古自治区")));
        assertEquals(15, OrderCalculator.getRegionFee(in("北京市")));
        // A null address costs nothing, and so does an amount of 0 in 浙江省, since an east province
        // is free from 0.
        assertEquals(0f, OrderCalculator.calculateFreight(50, null), 0f);
        assertEquals(0f, OrderCalculator.calculateFreight(0, in("浙江省")), 0f);
        assertEquals(0f, OrderCalculator.calculateFreight(50, in("广东省")), 0f);
        // 西藏 still pays 20 on 500, because the west region is never free.
        assertEquals(20f, OrderCalculator.calculateFreight(500, in("西藏")), 0f);
        // 新疆 gives 50 + 20 = 70. 江苏 gives 50 + 0 = 50, though getRegionFee reports 6 for 江苏省,
        // because the east threshold is met at any amount.
        assertEquals(70f, OrderCalculator.totalWithFreight(50, in("新疆")), 0f);
        assertEquals(50f, OrderCalculator.totalWithFreight(50, in("江苏")), 0f);
    }

    @Test
    public void orderNumberIsFifteenCharactersWithoutMinus() {
        // Fifty draws give repeated chances to catch a length or a minus sign that only some
        // generated numbers would have.
        for (int i = 0; i < 50; i++) {
            String no = OrderCalculator.generateOrderNo();
            assertEquals(15, no.length());
            assertFalse(no.contains("-"));
        }
    }
}
