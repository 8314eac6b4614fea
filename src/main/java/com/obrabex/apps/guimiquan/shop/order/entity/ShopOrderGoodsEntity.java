/*
 * Describes one goods line of an order: the item, its SKU, unit price, quantity, per-line freight
 * and a flag. It is Serializable so it can travel inside a ShopOrderEntity, and equals compares
 * goods names only.
 */
package com.obrabex.apps.guimiquan.shop.order.entity;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

import java.io.Serializable;

public class ShopOrderGoodsEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String id = "";
    public String sku = "";
    public String icon = "";
    public String goodsName = "";
    public String skuName = "";
    public int    price;
    public int    num;
    public int    freight;
    public boolean isHDFKable;
    
    public ShopOrderGoodsEntity(String id,
                                String sku,
                                String icon,
                                String goodsName,
                                String skuName,
                                int    price,
                                int    num,
                                int    freight,
                                boolean isHDFKable) {
        this.id = id;
        this.sku = sku;
        // The icon is stored not as given but as the URL that GmqUrlUtil.getSizeUrl returns for it
        // with argument 1.
        this.icon = GmqUrlUtil.getSizeUrl(icon, 1);
        this.goodsName = goodsName;
        this.skuName = skuName;
        this.price = price;
        this.num = num;
        this.freight = freight;
        this.isHDFKable = isHDFKable;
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
        ShopOrderGoodsEntity other = (ShopOrderGoodsEntity) o;
        // Two lines with the same goodsName but a different sku or price count as equal; a null
        // goodsName matches only the same instance.
        if(goodsName == null || !goodsName.equals(other.goodsName)) {
            return false;
        }
        return true;
    }
}
