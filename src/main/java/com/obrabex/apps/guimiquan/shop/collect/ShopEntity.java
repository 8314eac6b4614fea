/*
 * A serializable record for one shop: icon URL, id, name, description and a collected flag, set
 * once by the constructor. equals and hashCode use only shopId. Two entities with the same id
 * therefore match in hash-based collections even if their names or collected flags differ.
 */
package com.obrabex.apps.guimiquan.shop.collect;

import java.io.Serializable;

public class ShopEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * The constructor is private, so every instance comes from the five-argument constructor
     * below.
     */
    private ShopEntity(){}
    
    private String shopIconUrl = null;
    private String shopId = null;
    private String shopName = null;
    private String shopDesc = null;
    private boolean collectedShop = false;
    
    public ShopEntity(String shopIconUrl, String shopId, String shopName,
            String shopDesc, boolean collectedShop) {
        super();
        this.shopIconUrl = shopIconUrl;
        this.shopId = shopId;
        this.shopName = shopName;
        this.shopDesc = shopDesc;
        this.collectedShop = collectedShop;
    }
    public String getShopIconUrl() {
        return shopIconUrl;
    }

    public String getShopId() {
        return shopId;
    }
    public String getShopName() {
        return shopName;
    }
    public String getShopDesc() {
        return shopDesc;
    }

    @Override
    public int hashCode() {
        return shopId == null ? 0 : shopId.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
     // 两个对象表示同一件事物判断依据 
        if (this == obj) 
        return true; 
        if (obj == null) 
        return false; 
        if (getClass() != obj.getClass()) 
        return false; 
        ShopEntity other = (ShopEntity) obj; 
        // An entity whose shopId is null equals only itself (the reference check above) and hashes
        // to 0.
        if (shopId != null && shopId.equals(other.getShopId())) 
        return true; 
        else 
        return false; 
    }
}
