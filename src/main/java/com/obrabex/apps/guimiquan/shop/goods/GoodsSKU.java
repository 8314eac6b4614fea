/*
 * Plain holder for one selectable model of a goods item; every field keeps its default (null
 * strings, zero price and stock) until a setter fills it, and no setter checks the value it
 * stores.
 */
package com.obrabex.apps.guimiquan.shop.goods;

/**
 * One model (SKU) of a goods item: id, name, price in fen and stock.
 */
public class GoodsSKU {
    private String id;
    private String name;
    private int price;
    private int stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    /**
     * Stock is stored as given; nothing in this class keeps it from going negative.
     */
    public void setStock(int stock) {
        this.stock = stock;
    }
}
