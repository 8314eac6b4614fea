// Stand-in for the app's backend: the shop (shops, goods, likes, collections, delivery addresses,
// orders and their payment records), the business registration, the wealth page's config and the
// red packet's sign-in cert.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "shops" {id = the seller's userid, seller_id, name, icon, introduce, chat_avai, frozen};
 * "goods" {shop_id, name, icon, freight, price, stock, sales, cod_avai, off_shelf, discount_end
 * (seconds), desc [{text, img, imgMode}], sku [{id, name, price, stock}]} (prices in fen; a goods
 * with skus takes its prices and stock from them); "goods_likes" and "shop_collects" {userid,
 * goods_id / shop_id}; "delivery_addrs" {id = uuid, userid, name, phone, code, addr, default};
 * "shop_orders" {buyer_id, seller_id, shop_id, status (1 unpaid, 2 paid, 11 cash on delivery, 3
 * done, 4 closed), pay_type (1 cash on delivery, 2 Alipay), message, recver {name, phone, addr,
 * cityCode}, goods [one line as the detail reads it], total_freight, mtime, delivery_company,
 * delivery_num, buyer_deleted}; "payments" {order_id, userid, sign_data, verify_data};
 * "fenhongbao_certs" {userid, auth}. Business registration keeps its fields on the user's row, as
 * save_info does. rets: 17 not collected, 19 already collected, 72 already registered, 80 goods
 * deleted, 81 off the shelf, 83 no such goods, 84 short of stock, 86 no cash on delivery, 91 ten
 * addresses, 96 shop frozen, 97 no such shop, 98 no such order, 99 order can't be deleted, 100
 * wrong phone, 101 order not paid, 104 over 5000 yuan.
 */
public class ShopArea implements StubServer.Area {

    private static final int GOODS_PAGE = 9;
    private static final int COLLECT_PAGE = 10;

    private Store store;

    @Override
    public void register(StubServer server) {
        store = server.store();
        store.put("shop.secret", UUID.randomUUID().toString());
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.on("/mobi/v6/shop/shop_info_get.json", r -> {
            JSONObject shop = store.get("shops", r.param("id"));
            if (shop == null) {
                return r.param("id", "").isEmpty() ? StubServer.error(StubServer.RET_BAD_PARAM, "id missing")
                        : StubServer.error(97, "店铺不存在");
            }
            if (shop.optInt("frozen") == 1) {
                return StubServer.error(96, "该店铺已被冻结");
            }
            JSONObject seller = store.get("users", shop.getString("seller_id"));
            JSONObject user = r.user();
            return StubServer.ok(new JSONObject().put("shopIcon", shop.optString("icon"))
                    .put("shopName", shop.optString("name")).put("shopIntroduce", shop.optString("introduce"))
                    .put("chatAvai", shop.optInt("chat_avai")).put("isCollected", user != null
                            && collect(user, shop.getString("id")) != null ? 1 : 0)
                    .put("sellerId", seller.getString("userid")).put("sellerName", seller.optString("nickname"))
                    .put("sellerIcon", seller.optString("avatar")));
        });

        server.on("/mobi/v6/shop/shop_goods_list.json", r -> {
            String shopId = r.param("id", "");
            if (shopId.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "id missing");
            }
            List<JSONObject> onSale = new ArrayList<JSONObject>();
            for (JSONObject goods : newest(store.find("goods", "shop_id", shopId))) {
                if (goods.optInt("off_shelf") == 0) {
                    onSale.add(goods);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject goods : after(onSale, "id", r.param("beforeid", ""), GOODS_PAGE)) {
                data.put(new JSONObject().put("id", goods.getString("id")).put("name", goods.optString("name"))
                        .put("icon", goods.optString("icon")).put("minPrice", price(goods, false))
                        .put("maxPrice", price(goods, true)).put("inDiscountActivity", remain(goods) > 0 ? 1 : 0));
            }
            return StubServer.ok(data);
        });

        server.on("/mobi/v6/shop/goods_detail_get.json", r -> {
            JSONObject goods = store.get("goods", r.param("id"));
            JSONObject refused = refuse(goods, r.param("id", ""));
            if (refused != null) {
                return refused;
            }
            JSONObject shop = store.get("shops", goods.getString("shop_id"));
            JSONObject seller = store.get("users", shop.getString("seller_id"));
            JSONObject user = r.user();
            JSONObject info = new JSONObject().put("id", goods.getString("id")).put("name", goods.optString("name"))
                    .put("icon", goods.optString("icon")).put("freight", goods.optInt("freight"))
                    .put("minPrice", price(goods, false)).put("maxPrice", price(goods, true))
                    .put("stock", stock(goods)).put("sales", goods.optInt("sales"))
                    .put("codAvai", goods.optInt("cod_avai")).put("desc", goods.optJSONArray("desc"))
                    .put("sku", goods.optJSONArray("sku"));
            if (user != null) {
                info.put("my", new JSONObject().put("isLiked", like(user, goods.getString("id")) != null ? 1 : 0));
            }
            if (remain(goods) > 0) {
                info.put("discountInfo", new JSONObject().put("remainTime", remain(goods)));
            }
            return StubServer.ok(new JSONObject().put("goodsInfo", info).put("shopInfo", new JSONObject()
                    .put("id", shop.getString("id")).put("name", shop.optString("name"))
                    .put("chatAvai", shop.optInt("chat_avai")).put("icon", shop.optString("icon"))
                    .put("seller", new JSONObject().put("id", seller.getString("userid"))
                            .put("name", seller.optString("nickname")))));
        });

        server.onSignedIn("/mobi/v6/shop/goods_like_add.json", (r, user) -> {
            JSONObject goods = store.get("goods", r.param("gid"));
            if (goods == null) {
                return r.param("gid", "").isEmpty() ? StubServer.error(StubServer.RET_BAD_PARAM, "gid missing")
                        : StubServer.error(83, "商品不存在");
            }
            if (like(user, goods.getString("id")) == null) {
                store.insert("goods_likes", new JSONObject().put("userid", user.getString("userid"))
                        .put("goods_id", goods.getString("id")));
            }
            return StubServer.ok();
        });
        server.onSignedIn("/mobi/v6/shop/goods_like_del.json", (r, user) -> {
            JSONObject like = like(user, r.param("gid", ""));
            if (like != null) {
                store.remove("goods_likes", like.getString("id"));
            }
            return r.param("gid", "").isEmpty() ? StubServer.error(StubServer.RET_BAD_PARAM, "gid missing")
                    : StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/shop/shop_collect_list.json", (r, user) -> {
            List<JSONObject> shops = new ArrayList<JSONObject>();
            for (JSONObject collect : newest(store.find("shop_collects", "userid", user.getString("userid")))) {
                JSONObject shop = store.get("shops", collect.getString("shop_id"));
                if (shop != null) {
                    shops.add(shop);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject shop : after(shops, "id", r.param("beforeid", ""), COLLECT_PAGE)) {
                data.put(new JSONObject().put("id", shop.getString("id")).put("name", shop.optString("name"))
                        .put("icon", shop.optString("icon")).put("introduce", shop.optString("introduce")));
            }
            return StubServer.ok(data);
        });
        server.onSignedIn("/mobi/v6/shop/shop_collect_add.json", (r, user) -> {
            JSONObject shop = store.get("shops", r.param("id"));
            if (shop == null) {
                return r.param("id", "").isEmpty() ? StubServer.error(StubServer.RET_BAD_PARAM, "id missing")
                        : StubServer.error(97, "店铺不存在");
            }
            if (collect(user, shop.getString("id")) != null) {
                return StubServer.error(FeedArea.RET_COLLECTED, "已经收藏过了");
            }
            store.insert("shop_collects", new JSONObject().put("userid", user.getString("userid"))
                    .put("shop_id", shop.getString("id")));
            return StubServer.ok();
        });
        server.onSignedIn("/mobi/v6/shop/shop_collect_del.json", (r, user) -> {
            if (r.param("id", "").isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "id missing");
            }
            JSONObject collect = collect(user, r.param("id"));
            if (collect == null) {
                return StubServer.error(17, "没有收藏该店铺");
            }
            store.remove("shop_collects", collect.getString("id"));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/shop/delivery_addr_list.json", (r, user) -> {
            JSONArray data = new JSONArray();
            for (JSONObject addr : newest(store.find("delivery_addrs", "userid", user.getString("userid")))) {
                data.put(new JSONObject().put("uuid", addr.getString("id")).put("name", addr.optString("name"))
                        .put("phone", addr.optString("phone")).put("addr", addr.optString("addr"))
                        .put("code", addr.optString("code")).put("default", addr.optInt("default")));
            }
            return StubServer.ok(data);
        });
        server.onSignedIn("/mobi/v6/shop/delivery_addr_add.json", (r, user) -> {
            if (store.find("delivery_addrs", "userid", user.getString("userid")).size() >= 10) {
                return StubServer.error(91, "收货地址不能超过10个");
            }
            JSONObject fields = addressFields(r);
            if (fields == null || !fields.has("name")) {
                return fields == null ? StubServer.error(100, "手机号不正确")
                        : StubServer.error(StubServer.RET_BAD_PARAM, "name, phone, code or addr missing");
            }
            JSONObject addr = store.insert("delivery_addrs", fields.put("id", UUID.randomUUID().toString())
                    .put("userid", user.getString("userid")));
            keepOneDefault(user, addr);
            return StubServer.ok(new JSONObject().put("uuid", addr.getString("id")));
        });
        server.onSignedIn("/mobi/v6/shop/delivery_addr_edit.json", (r, user) -> {
            JSONObject addr = ownAddress(user, r.param("uuid"));
            JSONObject fields = addressFields(r);
            if (addr == null || fields == null || !fields.has("name")) {
                return fields == null ? StubServer.error(100, "手机号不正确")
                        : StubServer.error(StubServer.RET_BAD_PARAM, "uuid, name, phone, code or addr missing");
            }
            keepOneDefault(user, store.update("delivery_addrs", addr.getString("id"), fields));
            return StubServer.ok(new JSONObject().put("uuid", addr.getString("id")));
        });
        server.onSignedIn("/mobi/v6/shop/delivery_addr_del.json", (r, user) -> {
            JSONObject addr = ownAddress(user, r.param("uuid"));
            if (addr == null) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "no such address");
            }
            store.remove("delivery_addrs", addr.getString("id"));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/shop/order_create.json", (r, user) -> createOrder(user, r.param("goodsId", ""),
                r.param("goodsSkuId", ""), r.intParam("goodsNum", 0), r.intParam("payType", 0),
                r.param("message", ""), new JSONObject().put("name", r.param("recverName", ""))
                        .put("phone", r.param("recverPhone", "")).put("addr", r.param("recverAddr", ""))
                        .put("cityCode", r.param("recverCityCode", ""))));
        server.onSignedIn("/mobi/v6/shop/order_update.json", (r, user) -> {
            JSONObject order = store.get("shop_orders", r.param("orderId"));
            if (order == null || !order.getString("buyer_id").equals(user.getString("userid"))) {
                return StubServer.error(98, "订单不存在");
            }
            int payType = r.intParam("payType", 0);
            if (order.getInt("status") != 1 || (payType != 1 && payType != 2)) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "only an unpaid order takes a pay type");
            }
            if (payType == 1 && order.getJSONArray("goods").getJSONObject(0).optInt("codAvai") == 0) {
                return StubServer.error(86, "该商品不支持货到付款");
            }
            store.update("shop_orders", order.getString("id"), new JSONObject().put("pay_type", payType)
                    .put("status", payType == 1 ? 11 : 1).put("message", r.param("message", ""))
                    .put("mtime", now()));
            return StubServer.ok();
        });
        server.onSignedIn("/mobi/v6/shop/order_detail_get.json", (r, user) -> {
            JSONObject order = visibleOrder(user, r.param("orderId"));
            return order == null ? StubServer.error(98, "订单不存在") : StubServer.ok(order(order));
        });
        server.onSignedIn("/mobi/v6/shop/buyer_order_get.json", (r, user) -> orders(r, user, "buyer_id"));
        server.onSignedIn("/mobi/v6/shop/seller_order_get.json", (r, user) -> orders(r, user, "seller_id"));
        server.onSignedIn("/mobi/v6/shop/buyer_order_delete.json", (r, user) -> {
            JSONObject order = store.get("shop_orders", r.param("orderId"));
            if (order == null || !order.getString("buyer_id").equals(user.getString("userid"))
                    || order.optInt("buyer_deleted") == 1) {
                return StubServer.error(98, "订单不存在");
            }
            int status = order.getInt("status");
            if (status == 2 || status == 11) {
                return StubServer.error(99, "等待发货订单不能删除");
            }
            // deleting an unpaid order also cancels it
            store.update("shop_orders", order.getString("id"), new JSONObject().put("buyer_deleted", 1)
                    .put("status", status == 1 ? 4 : status).put("mtime", now()));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/payment/info_get.json", (r, user) -> {
            JSONObject order = store.get("shop_orders", r.param("orderId"));
            if (order == null || !order.getString("buyer_id").equals(user.getString("userid"))) {
                return StubServer.error(98, "订单不存在");
            }
            if (order.getInt("status") != 1) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "the order is not waiting for payment");
            }
            JSONObject line = order.getJSONArray("goods").getJSONObject(0);
            String info = "out_trade_no=\"" + order.getString("id") + "\"&subject=\"" + line.optString("name")
                    + "\"&total_fee=\"" + total(order) / 100f + "\"";
            String signData = info + "&sign=\"" + sign(info) + "\"";
            store.insert("payments", new JSONObject().put("order_id", order.getString("id"))
                    .put("userid", user.getString("userid")).put("sign_data", signData));
            return StubServer.ok(new JSONObject().put("signData", signData));
        });
        server.onSignedIn("/mobi/v6/payment/order_verify.json", (r, user) -> {
            JSONObject payment = payment(user, r.param("orderId"));
            if (payment == null || r.param("data", "").isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "orderId or data missing");
            }
            // the payment's result as the app hands it on; only the pay service's own notice
            // (which no one sends here) would mark the order paid
            store.update("payments", payment.getString("id"), new JSONObject().put("verify_data", r.param("data")));
            return StubServer.ok();
        });
        server.onSignedIn("/mobi/v6/payment/order_check.json", (r, user) -> {
            JSONObject order = store.get("shop_orders", r.param("orderId"));
            if (order == null || !order.getString("buyer_id").equals(user.getString("userid"))) {
                return StubServer.error(98, "订单不存在");
            }
            return order.getInt("status") == 2 ? StubServer.ok() : StubServer.error(101, "订单未支付");
        });

        server.onSignedIn("/mobi/v4/user/business_register.json", (r, user) -> {
            if (!user.optString("businessman").isEmpty()) {
                return StubServer.error(72, "已经开通过了");
            }
            JSONObject fields = new JSONObject();
            for (String key : new String[] {"businessman", "phone", "qq", "productDesc"}) {
                if (r.param(key, "").isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, key + " missing");
                }
                fields.put(key, r.param(key));
            }
            store.update("users", user.getString("id"), fields);
            return StubServer.ok();
        });

        server.onSignedIn("/caifubao/get_caifubao_config.json", (r, user) -> {
            String sysId = "guimiquan";
            String encrypted = Base64.getEncoder().encodeToString(new JSONObject()
                    .put("userid", user.getString("userid")).put("nickname", user.optString("nickname"))
                    .put("phone", user.optString("phone")).toString().getBytes(StandardCharsets.UTF_8));
            return StubServer.ok(new JSONObject().put("sysId", sysId).put("encryptData", encrypted)
                    .put("signData", sign(sysId + encrypted)));
        });

        server.onSignedIn("/fenhongbao/get_auth.json", (r, user) -> {
            JSONObject cert = store.first("fenhongbao_certs", "userid", user.getString("userid"));
            if (cert == null) {
                cert = store.insert("fenhongbao_certs", new JSONObject().put("userid", user.getString("userid"))
                        .put("auth", sign(user.getString("userid") + UUID.randomUUID())));
            }
            return StubServer.ok(new JSONObject().put("auth", cert.getString("auth")));
        });
    }

    /** A seller with her shop and goods, and a buyer with an address and two orders of that shop. */
    private void seed() throws Exception {
        JSONObject seller = store.addUser(new JSONObject().put("phone", "13800000031").put("password", "123456")
                .put("nickname", "糖糖").put("avatar", "/avatar/tangtang.png"));
        String shopId = seller.getString("userid");
        store.insert("shops", new JSONObject().put("id", shopId).put("seller_id", shopId).put("name", "糖糖的手工皂")
                .put("icon", "/shop/tangtang.png").put("introduce", "每一块皂都是手作，冷制三十天").put("chat_avai", 1));
        JSONObject rose = store.insert("goods", new JSONObject().put("shop_id", shopId).put("name", "玫瑰手工皂")
                .put("icon", "/shop/rose.png").put("freight", 0).put("sales", 3).put("cod_avai", 1)
                .put("desc", new JSONArray().put(new JSONObject().put("text", "保加利亚玫瑰精油").put("img", "/shop/rose-1.png")
                        .put("imgMode", 1)).put(new JSONObject().put("text", "温和洁面").put("img", "/shop/rose-2.png")
                        .put("imgMode", 2)))
                .put("sku", new JSONArray().put(sku("小块", 1250, 5)).put(sku("大块", 2000, 4))));
        store.insert("goods", new JSONObject().put("shop_id", shopId).put("name", "薰衣草精油")
                .put("icon", "/shop/lavender.png").put("freight", 800).put("price", 3900).put("stock", 8)
                .put("sales", 12).put("cod_avai", 0).put("discount_end", now() + 7200)
                .put("desc", new JSONArray().put(new JSONObject().put("text", "助眠放松").put("img", "")
                        .put("imgMode", 1))).put("sku", new JSONArray()));

        JSONObject buyer = store.addUser(new JSONObject().put("phone", "13800000032").put("password", "123456")
                .put("nickname", "小米"));
        JSONObject recver = new JSONObject().put("name", "小米").put("phone", "13800000032")
                .put("addr", "文三路90号").put("cityCode", "330100");
        store.insert("delivery_addrs", new JSONObject().put("id", UUID.randomUUID().toString())
                .put("userid", buyer.getString("userid")).put("name", "小米").put("phone", "13800000032")
                .put("code", "330100").put("addr", "文三路90号").put("default", 1));
        String skuId = rose.getJSONArray("sku").getJSONObject(0).getString("id");
        String done = createOrder(buyer, rose.getString("id"), skuId, 2, 1, "包装好一点", recver)
                .getJSONObject("data").getString("orderId");
        store.update("shop_orders", done, new JSONObject().put("status", 3).put("delivery_company", "顺丰速运")
                .put("delivery_num", "SF1234567890"));
        createOrder(buyer, rose.getString("id"), skuId, 1, 1, "", recver);
    }

    private static JSONObject sku(String name, int price, int stock) throws Exception {
        return new JSONObject().put("id", UUID.randomUUID().toString()).put("name", name).put("price", price)
                .put("stock", stock);
    }

    /** Checks the goods, stock, pay type, phone and total, then keeps the order and takes the stock. */
    private JSONObject createOrder(JSONObject buyer, String goodsId, String skuId, int num, int payType,
            String message, JSONObject recver) throws Exception {
        JSONObject goods = store.get("goods", goodsId);
        JSONObject refused = refuse(goods, goodsId);
        if (refused != null) {
            return refused;
        }
        if (num <= 0 || (payType != 1 && payType != 2) || recver.optString("name").isEmpty()
                || recver.optString("addr").isEmpty() || recver.optString("cityCode").isEmpty()) {
            return StubServer.error(StubServer.RET_BAD_PARAM, "goodsNum, payType or receiver missing");
        }
        if (!recver.optString("phone").matches("1\\d{10}")) {
            return StubServer.error(100, "手机号不正确");
        }
        JSONObject shop = store.get("shops", goods.getString("shop_id"));
        if (shop.optInt("frozen") == 1) {
            return StubServer.error(96, "该店铺已被冻结");
        }
        JSONArray skus = goods.optJSONArray("sku");
        JSONObject sku = null;
        for (int i = 0; skus != null && i < skus.length(); i++) {
            if (skus.getJSONObject(i).getString("id").equals(skuId)) {
                sku = skus.getJSONObject(i);
            }
        }
        if (skus != null && skus.length() > 0 && sku == null) {
            return StubServer.error(StubServer.RET_BAD_PARAM, "goodsSkuId missing");
        }
        if ((sku != null ? sku.getInt("stock") : stock(goods)) < num) {
            return StubServer.error(84, "商品库存不足");
        }
        if (payType == 1 && goods.optInt("cod_avai") == 0) {
            return StubServer.error(86, "该商品不支持货到付款");
        }
        int price = sku != null ? sku.getInt("price") : goods.optInt("price");
        if (price * num + goods.optInt("freight") > 500000) {
            return StubServer.error(104, "交易金额不能超过5000元");
        }
        JSONObject line = new JSONObject().put("id", goods.getString("id")).put("sku", sku != null ? skuId : "")
                .put("icon", goods.optString("icon")).put("name", goods.optString("name"))
                .put("skuName", sku != null ? sku.getString("name") : "").put("price", price).put("num", num)
                .put("freight", goods.optInt("freight")).put("codAvai", goods.optInt("cod_avai"));
        if (sku != null) {
            sku.put("stock", sku.getInt("stock") - num);
        }
        store.update("goods", goods.getString("id"), new JSONObject().put("sku", skus == null ? new JSONArray() : skus)
                .put("stock", goods.optInt("stock") - (sku != null ? 0 : num)).put("sales", goods.optInt("sales") + num));
        JSONObject order = store.insert("shop_orders", new JSONObject().put("buyer_id", buyer.getString("userid"))
                .put("seller_id", shop.getString("seller_id")).put("shop_id", shop.getString("id"))
                .put("status", payType == 1 ? 11 : 1).put("pay_type", payType).put("message", message)
                .put("recver", recver).put("goods", new JSONArray().put(line))
                .put("total_freight", goods.optInt("freight")).put("mtime", now()));
        return StubServer.ok(new JSONObject().put("orderId", order.getString("id")));
    }

    /** The reply for goods that can't be shown or bought, or null. */
    private static JSONObject refuse(JSONObject goods, String id) {
        if (id.isEmpty()) {
            return StubServer.error(StubServer.RET_BAD_PARAM, "goods id missing");
        }
        if (goods == null) {
            return StubServer.error(83, "商品不存在");
        }
        return goods.optInt("off_shelf") == 1 ? StubServer.error(81, "商品已下架") : null;
    }

    /** An order as the list and detail read it. */
    private JSONObject order(JSONObject order) throws Exception {
        JSONObject shop = store.get("shops", order.getString("shop_id"));
        JSONObject buyer = store.get("users", order.getString("buyer_id"));
        return new JSONObject().put("orderId", order.getString("id")).put("status", order.getInt("status"))
                .put("totalFreight", order.optInt("total_freight")).put("message", order.optString("message"))
                .put("remark", order.optString("remark")).put("buyerName", buyer.optString("nickname"))
                .put("buyerId", order.getString("buyer_id")).put("sellerId", order.getString("seller_id"))
                .put("ctime", String.valueOf(order.getLong("create_time"))).put("mtime", String.valueOf(order.optLong("mtime")))
                .put("payType", order.getInt("pay_type")).put("payTime", order.optString("pay_time"))
                .put("deliveryCompanyName", order.optString("delivery_company"))
                .put("deliveryNum", order.optString("delivery_num")).put("recver", order.getJSONObject("recver"))
                .put("shop", new JSONObject().put("id", shop.getString("id")).put("name", shop.optString("name")))
                .put("goods", order.getJSONArray("goods"));
    }

    /** A page of the user's orders (as buyer or seller), newest first, after lastOrderId. */
    private JSONObject orders(StubServer.Request r, JSONObject user, String role) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject order : newest(store.find("shop_orders", role, user.getString("userid")))) {
            if (!role.equals("buyer_id") || order.optInt("buyer_deleted") == 0) {
                rows.add(order);
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject order : after(rows, "id", r.param("lastOrderId", ""), r.intParam("fetchNum", 10))) {
            data.put(order(order));
        }
        return StubServer.ok(data);
    }

    private JSONObject visibleOrder(JSONObject user, String id) {
        JSONObject order = store.get("shop_orders", id);
        if (order == null) {
            return null;
        }
        String uid = user.optString("userid");
        boolean buyer = order.optString("buyer_id").equals(uid) && order.optInt("buyer_deleted") == 0;
        return buyer || order.optString("seller_id").equals(uid) ? order : null;
    }

    private JSONObject payment(JSONObject user, String orderId) {
        for (JSONObject payment : newest(store.find("payments", "order_id", orderId == null ? "" : orderId))) {
            if (payment.optString("userid").equals(user.optString("userid"))) {
                return payment;
            }
        }
        return null;
    }

    private static int total(JSONObject order) throws Exception {
        int total = order.optInt("total_freight");
        JSONArray lines = order.getJSONArray("goods");
        for (int i = 0; i < lines.length(); i++) {
            total += lines.getJSONObject(i).getInt("price") * lines.getJSONObject(i).getInt("num");
        }
        return total;
    }

    /** The address fields of a request; null for a phone that is no mobile number, none without all four. */
    private static JSONObject addressFields(StubServer.Request r) throws Exception {
        JSONObject fields = new JSONObject();
        for (String key : new String[] {"name", "phone", "code", "addr"}) {
            if (r.param(key, "").isEmpty()) {
                return new JSONObject();
            }
            fields.put(key, r.param(key));
        }
        return fields.getString("phone").matches("1\\d{10}") ? fields.put("default", r.intParam("default", 0)) : null;
    }

    private JSONObject ownAddress(JSONObject user, String uuid) {
        JSONObject addr = store.get("delivery_addrs", uuid);
        return addr != null && addr.optString("userid").equals(user.optString("userid")) ? addr : null;
    }

    /** A new default address takes the flag from the user's others. */
    private void keepOneDefault(JSONObject user, JSONObject addr) throws Exception {
        if (addr.optInt("default") != 1) {
            return;
        }
        for (JSONObject other : store.find("delivery_addrs", "userid", user.getString("userid"))) {
            if (!other.getString("id").equals(addr.getString("id")) && other.optInt("default") == 1) {
                store.update("delivery_addrs", other.getString("id"), new JSONObject().put("default", 0));
            }
        }
    }

    private JSONObject like(JSONObject user, String goodsId) {
        for (JSONObject like : store.find("goods_likes", "goods_id", goodsId)) {
            if (like.optString("userid").equals(user.optString("userid"))) {
                return like;
            }
        }
        return null;
    }

    private JSONObject collect(JSONObject user, String shopId) {
        for (JSONObject collect : store.find("shop_collects", "shop_id", shopId)) {
            if (collect.optString("userid").equals(user.optString("userid"))) {
                return collect;
            }
        }
        return null;
    }

    /** The lowest or highest price: of the skus when the goods has them. */
    private static int price(JSONObject goods, boolean highest) throws Exception {
        JSONArray skus = goods.optJSONArray("sku");
        if (skus == null || skus.length() == 0) {
            return goods.optInt("price");
        }
        int price = skus.getJSONObject(0).getInt("price");
        for (int i = 1; i < skus.length(); i++) {
            int p = skus.getJSONObject(i).getInt("price");
            price = highest ? Math.max(price, p) : Math.min(price, p);
        }
        return price;
    }

    private static int stock(JSONObject goods) throws Exception {
        JSONArray skus = goods.optJSONArray("sku");
        if (skus == null || skus.length() == 0) {
            return goods.optInt("stock");
        }
        int stock = 0;
        for (int i = 0; i < skus.length(); i++) {
            stock += skus.getJSONObject(i).getInt("stock");
        }
        return stock;
    }

    /** Seconds left of the goods' flash sale, 0 without one. */
    private static long remain(JSONObject goods) {
        return Math.max(0, goods.optLong("discount_end") - now());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Rows newest first: the Store lists a table's rows in the order they were put in. */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.reverse(sorted);
        return sorted;
    }

    /** At most size rows that come after the row whose key is last ("" for the first page). */
    private static List<JSONObject> after(List<JSONObject> rows, String key, String last, int size) {
        int from = 0;
        for (int i = 0; !last.isEmpty() && i < rows.size(); i++) {
            if (rows.get(i).optString(key).equals(last)) {
                from = i + 1;
            }
        }
        return rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + Math.max(size, 1)));
    }

    /** Hex SHA-256 of the text with the stand-in's secret. */
    private String sign(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((text + store.value("shop.secret"))
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
