/*
 * Checks that OrderEntity totals its goods lines plus transport cost, and that an order survives a
 * real parcel round trip inside Intent extras, the way the order page receives its orders.
 */
package com.obrabex.apps.guimiquan.shop.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderEntityTest {

    /**
     * Builds a named goods line with a unit price and a quantity and leaves every other field at
     * its default.
     */
    private static OrderGoodsEntity goods(int price, int num) {
        OrderGoodsEntity goods = new OrderGoodsEntity();
        goods.setName("goods");
        goods.setPrice(price);
        goods.setNum(num);
        return goods;
    }

    @Test
    public void shopOrderTotalsAndTravelsInAnIntent() {
        OrderEntity order = new OrderEntity();
        order.setName("shop");
        order.setTransportCost(800);
        List<OrderGoodsEntity> goodsList = new ArrayList<OrderGoodsEntity>();
        goodsList.add(goods(1250, 2));
        goodsList.add(goods(300, 1));
        order.setOrderGoodsEntities(goodsList);
        order.setMsg("请尽快发货");
        // getTotalCnt sums the quantities, 2 + 1 = 3, rather than counting the two lines.
        assertEquals(3, order.getTotalCnt());
        // Worked: 1250 × 2 = 2500, plus 300, plus 800 transport, gives 3600.
        assertEquals(1250 * 2 + 300 + 800, order.getTotalPrice());

        // the order page receives its orders as a parcelable list extra
        ArrayList<OrderEntity> orders = new ArrayList<OrderEntity>();
        orders.add(order);
        Intent intent = new Intent().putParcelableArrayListExtra("shop_order_intent_key_order_entites", orders);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle into a Parcel and reading it back forces real marshalling, so any
        // field that writeToParcel drops would show up in the asserts.
        intent.getExtras().writeToParcel(parcel, 0);
        // The read position is rewound to the start so createFromParcel reads what was just
        // written.
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader is set before getParcelableArrayList so that OrderEntity can be
        // resolved when the list is unparcelled.
        bundle.setClassLoader(OrderEntity.class.getClassLoader());
        OrderEntity back = (OrderEntity) bundle.getParcelableArrayList("shop_order_intent_key_order_entites").get(0);

        assertEquals("shop", back.getName());
        assertEquals("请尽快发货", back.getMsg());
        assertEquals(2, back.getOrderGoodsEntities().size());
        // An unchanged total after the trip shows that both the goods lines and the transport cost
        // survived.
        assertEquals(order.getTotalPrice(), back.getTotalPrice());
    }
}
