/*
 * Identifies the shop an order belongs to by id and name, and is Serializable so it can travel
 * with the order entity. Equality depends on shopId alone: the same id with a different name is
 * still equal, and a null id matches only the same instance.
 */
package com.obrabex.apps.guimiquan.shop.order.entity;

import java.io.Serializable;

public class ShopOrderShopEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String shopId;
    public String shopName;
    
    public ShopOrderShopEntity(String shopId,
                               String shopName) {
        this.shopId = shopId;
        this.shopName = shopName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ShopOrderShopEntity other = (ShopOrderShopEntity) o;
        if(shopId == null || !shopId.equals(other.shopId)) {
            return false;
        }
        return true;
    }
}
