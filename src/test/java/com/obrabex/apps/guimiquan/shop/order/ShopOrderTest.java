/*
 * Runs the buyer's and seller's order flows under Robolectric and checks both the screens and the
 * rows the app writes to the stub server's Store. Each test signs in a seeded user, then builds a
 * screen directly or taps through MyShopActivity to reach it. buy() is the shared path from the
 * rose soap goods page, through the SKU chooser, to an order page whose address lookup has
 * finished. Asynchronous work is awaited with StandIn.waitFor, which polls on visible text,
 * finishing state or store values before anything is asserted.
 */
package com.obrabex.apps.guimiquan.shop.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.shop.ShopIndexActivity;
import com.obrabex.apps.guimiquan.shop.ShopTest;
import com.obrabex.apps.guimiquan.shop.goods.GoodsActivity;
import com.obrabex.apps.guimiquan.shop.myshop.MyShopActivity;
import com.obrabex.apps.guimiquan.shop.order.detail.ShopOrderDetailActivity;
import com.obrabex.apps.guimiquan.shop.order.detail.ShopOrderLogisticsActivity;
import com.obrabex.apps.guimiquan.shop.sellorder.ShopSellOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.Store;

/**
 * Orders against the stand-in: bought from the goods page and paid through the Alipay stand-in
 * (which answers unpaid unless the test answers paid; the stand-in's order check still refuses an
 * order it has no payment notice of), bought cash on delivery to the default address picked, the
 * buyer's list, detail and logistics, and the seller's orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void anOrderPaidByAlipayIsLeftUnpaid() throws Exception {
        JSONObject me = standIn.signIn();
        // The stock of SKU entry 0 is read first; the later check reads the same entry, so the SKU
        // bought here must be that entry.
        int stock = store().first("goods", "name", "玫瑰手工皂").getJSONArray("sku").getJSONObject(0).getInt("stock");
        final Activity order = buy("小块");
        // One piece shows as ￥12.5, since store prices are kept in hundredths, as the 3900 line
        // below does for 39.00.
        assertEquals("合计： ￥12.5", ShopTest.text(order, R.id.order_total_price));
        // With no payment choice made, the button shows the pay label and the order goes through
        // AliPay.
        assertEquals("去付款", ShopTest.text(order, R.id.order_finish_btn));
        // no address yet: it is typed in, its region picked
        type(order, R.id.order_user_edt_name, "小雨");
        type(order, R.id.order_user_edt_phone, "13900000000");
        type(order, R.id.order_user_edt_detail_address, "文一西路100号");
        order.findViewById(R.id.order_user_edt_address).performClick();
        // The region picker is answered by hand with the same extras the address form gets.
        Intent picker = shadowOf(order).getNextStartedActivityForResult().intent;
        shadowOf(order).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("province", "浙江").putExtra("city", "杭州").putExtra("code", "330100"));
        final ListView shops = (ListView) order.findViewById(R.id.order_shop_list);
        // The shop rows render asynchronously, and the per-shop message field is in the first row.
        StandIn.waitFor(() -> shops.getChildCount() > 0);
        ((EditText) shops.getChildAt(0).findViewById(R.id.shop_order_item_msgEdt)).setText("周末送到");

        order.findViewById(R.id.order_finish_btn).performClick();
        // The confirm dialog's OK is what actually submits the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.shop_buy_dialog_ok).performClick();
        StandIn.waitFor(() -> order.isFinishing());
        // The payment was reported cancelled, yet the order, its payment row, a saved delivery
        // address and a one-unit stock decrement all already exist.
        assertEquals("您中途取消了支付操作", ShadowToast.getTextOfLatestToast());
        JSONObject kept = store().first("shop_orders", "buyer_id", me.getString("userid"));
        // After the cancelled payment the order keeps status 1, with pay_type 2 and the typed
        // address stored in recver.
        assertEquals(1, kept.getInt("status"));
        assertEquals(2, kept.getInt("pay_type"));
        assertEquals("周末送到", kept.getString("message"));
        assertEquals("文一西路100号", kept.getJSONObject("recver").getString("addr"));
        assertNotNull(store().first("payments", "order_id", kept.getString("id")));
        assertNotNull(store().first("delivery_addrs", "userid", me.getString("userid")));
        assertEquals(stock - 1, store().first("goods", "name", "玫瑰手工皂").getJSONArray("sku").getJSONObject(0).getInt("stock"));

        // the order's page shows it waiting for payment
        final Activity detail = StandIn.next(order);
        assertTrue(detail instanceof ShopOrderDetailActivity);
        StandIn.waitFor(() -> StandIn.texts(ShopTest.decor(detail)).contains("等待付款"));
        List<String> texts = StandIn.texts(ShopTest.decor(detail));
        // Here region and detail are joined by a space, unlike in the address list, and the
        // order-number line uses the store id.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("糖糖的手工皂", "玫瑰手工皂", "型号:小块",
                "数量:1", "小雨", "浙江杭州 文一西路100号", "周末送到", "去付款", "订单号：" + kept.getString("id"))));

        // 去付款 again, and this time Alipay answers paid (the test's own answer): the result is verified and
        // the order checked, which the stand-in refuses (no notice of the payment came), so the app says so
        String paid = "partner=\"gmq\"&out_trade_no=\"" + kept.getString("id") + "\"&success=\"true\"";
        // AliPay is given the answer for the coming pay call; out_trade_no carries this order's id
        // so the verify step concerns this order.
        AliPay.setNextResult("resultStatus={9000};memo={};result={" + paid + "}");
        detail.findViewById(R.id.shop_order_detail_activity_pay_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        // The verifying progress dialog is captured while it shows, so it can be checked as
        // dismissed once the page finishes.
        StandIn.waitFor(() -> StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("正在验证支付结果,请勿退出..."));
        final Dialog checking = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> detail.isFinishing());
        assertFalse(checking.isShowing());
        List<JSONObject> payments = store().find("payments", "order_id", kept.getString("id"));
        // The last payment row holds, unchanged, the result string that was sent for verification.
        assertEquals(paid, payments.get(payments.size() - 1).getString("verify_data"));
        // The status stays at 1, showing that the app's success answer alone never marks the order
        // paid.
        assertEquals(1, store().get("shop_orders", kept.getString("id")).getInt("status"));
        Activity result = StandIn.next(detail);
        assertTrue(result instanceof ShopOrderSuccActivity);
        // The result page shows the repeat-payment warning instead of the success text.
        assertTrue(StandIn.texts(ShopTest.decor(result)).contains("请勿重复支付！如果付款后订单状态长时间未更改，请联系小秘书！"));
    }

    @Test
    public void aCashOnDeliveryOrderGoesToTheSuccessPage() throws Exception {
        JSONObject buyer = standIn.signIn(ShopTest.BUYER_PHONE);
        // 淘货 → 收货地址: her second address is made the default
        JSONObject second = store().insert("delivery_addrs", new JSONObject().put("id", "addr-2")
                .put("userid", buyer.getString("userid")).put("name", "周晓雯").put("phone", "13900000002")
                .put("code", "330100").put("addr", "文二路8号").put("default", 0));
        // The row inserted above has default 0, and the checkbox tap below must set it to 1 in the
        // store.
        Activity myShop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        myShop.findViewById(R.id.my_consignee_address_layout).performClick();
        Activity addresses = StandIn.next(myShop);
        final ListView list = ((ScrollListView) addresses.findViewById(R.id.my_shop_ca_listview)).getRefreshableView();
        StandIn.waitFor(() -> StandIn.texts(list).contains("周晓雯"));
        // Scans the visible rows and keeps the checkbox of the one that shows that consignee; if
        // no row matches, box stays null.
        CheckBox box = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            box = StandIn.texts(list.getChildAt(i)).contains("周晓雯")
                    ? (CheckBox) list.getChildAt(i).findViewById(R.id.address_item_checkbox) : box;
        }
        assertEquals("默认地址", box.getText().toString());
        box.performClick();
        // Changing the default is saved asynchronously, so the test waits for the success toast
        // before reading the store.
        StandIn.waitFor(() -> "修改默认地址成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store().get("delivery_addrs", second.getString("id")).getInt("default"));

        final Activity order = buy("大块");
        // the default she picked is filled in
        StandIn.waitFor(() -> ShopTest.text(order, R.id.order_user_name).length() > 0);
        assertEquals("周晓雯", ShopTest.text(order, R.id.order_user_name));
        assertEquals("浙江杭州文二路8号", ShopTest.text(order, R.id.order_user_address));
        // Choosing cash relabels the finish button, and the order is then placed with no payment
        // step.
        order.findViewById(R.id.shop_order_pay_cash_layout).performClick();
        assertEquals("下单", ShopTest.text(order, R.id.order_finish_btn));
        // The seeded buyer already has orders, so the count is taken first and the last row found
        // is treated as the new one.
        int before = store().find("shop_orders", "buyer_id", buyer.getString("userid")).size();
        order.findViewById(R.id.order_finish_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shop_buy_dialog_ok).performClick();
        StandIn.waitFor(() -> order.isFinishing());

        Activity succ = StandIn.next(order);
        assertTrue(succ instanceof ShopOrderSuccActivity);
        assertTrue(StandIn.texts(ShopTest.decor(succ)).containsAll(java.util.Arrays.asList("订单提交成功", "请你收到货后向快递公司支付")));
        List<JSONObject> orders = store().find("shop_orders", "buyer_id", buyer.getString("userid"));
        assertEquals(before + 1, orders.size());
        // Cash orders are stored with status 11, the status the later tests use to find the
        // waiting order.
        assertEquals(11, orders.get(orders.size() - 1).getInt("status"));
        // The check button on the success page opens the new order's detail, which shows the cash
        // notice and the chosen SKU.
        succ.findViewById(R.id.shop_order_check_btn).performClick();
        final Activity detail = StandIn.next(succ);
        StandIn.waitFor(() -> StandIn.texts(ShopTest.decor(detail)).contains("请等待商家发货，收到货后向快递公司支付。"));
        assertTrue(StandIn.texts(ShopTest.decor(detail)).contains("型号:大块"));
    }

    @Test
    public void theBuyersOrdersShowDetailAndLogisticsAndOneIsDeleted() throws Exception {
        JSONObject buyer = standIn.signIn(ShopTest.BUYER_PHONE);
        Activity myShop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        // my_shop_order_layout opens the buyer's order list.
        myShop.findViewById(R.id.my_shop_order_layout).performClick();
        Activity orders = StandIn.next(myShop);
        assertTrue(orders instanceof ShopOrderListActivity);
        final ListView list = ((ScrollListView) orders.findViewById(R.id.shop_order_list_scrollListView)).getRefreshableView();
        // The list holds both seeded orders, one waiting and one finished, and the wait is for the
        // finished one to render.
        StandIn.waitFor(() -> StandIn.texts(list).contains("交易成功"));
        List<String> rows = StandIn.texts(list);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("糖糖的手工皂", "等待发货", "交易成功",
                "玫瑰手工皂", "型号:小块", "数量:2", "￥25.0")));

        // ShopTest.click taps the row that contains the given text.
        ShopTest.click(list, "交易成功");
        final Activity detail = StandIn.next(orders);
        StandIn.waitFor(() -> StandIn.texts(ShopTest.decor(detail)).contains("交易完成"));
        // For a finished order the pay button shows the logistics label, and tapping it opens
        // ShopOrderLogisticsActivity.
        assertTrue(StandIn.texts(ShopTest.decor(detail)).toString(), StandIn.texts(ShopTest.decor(detail)).containsAll(java.util.Arrays.asList("小米", "13800000032",
                "浙江杭州 文三路90号", "型号:小块", "查看物流")));
        detail.findViewById(R.id.shop_order_detail_activity_pay_button).performClick();
        Activity logistics = StandIn.next(detail);
        assertTrue(logistics instanceof ShopOrderLogisticsActivity);
        assertTrue(StandIn.texts(ShopTest.decor(logistics)).containsAll(java.util.Arrays.asList("物流详情",
                "物流公司：顺丰速运", "运货单号：SF1234567890")));

        // Deleting asks for confirmation first; OK finishes the detail page and shows the deleted
        // toast.
        detail.findViewById(R.id.shop_order_detail_activity_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.b_dialog_ok).performClick();
        StandIn.waitFor(() -> detail.isFinishing());
        assertEquals("订单已删除！", ShadowToast.getTextOfLatestToast());
        JSONObject done = null;
        // Finds the finished order by status 3, where a later match replaces an earlier one;
        // deletion sets buyer_deleted and leaves the row in place.
        for (JSONObject o : store().find("shop_orders", "buyer_id", buyer.getString("userid"))) {
            done = o.getInt("status") == 3 ? o : done;
        }
        assertEquals(1, done.getInt("buyer_deleted"));
    }

    @Test
    public void anOrderOfTwoGoodsShowsItsWholeTotalInTheList() throws Exception {
        JSONObject buyer = standIn.signIn(ShopTest.BUYER_PHONE);
        // her waiting order (one 小块 at 12.50, no freight) holds two 薰衣草精油 at 39.00 as well
        JSONObject waiting = null;
        // Finds the seeded waiting order by status 11, where a later match replaces an earlier
        // one.
        for (JSONObject o : store().find("shop_orders", "buyer_id", buyer.getString("userid"))) {
            waiting = o.getInt("status") == 11 ? o : waiting;
        }
        JSONObject lavender = store().first("goods", "name", "薰衣草精油");
        // Appends a second goods line with empty SKU fields, a price of 3900 and a quantity of 2
        // to the order's goods array.
        JSONArray lines = waiting.getJSONArray("goods").put(new JSONObject().put("id", lavender.getString("id"))
                .put("sku", "").put("icon", lavender.getString("icon")).put("name", "薰衣草精油").put("skuName", "")
                .put("price", 3900).put("num", 2).put("freight", 800).put("codAvai", 0));
        // Only the goods array is written back, and the other order fields stay as seeded.
        store().update("shop_orders", waiting.getString("id"), new JSONObject().put("goods", lines));

        Activity myShop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        myShop.findViewById(R.id.my_shop_order_layout).performClick();
        Activity orders = StandIn.next(myShop);
        final ListView list = ((ScrollListView) orders.findViewById(R.id.shop_order_list_scrollListView)).getRefreshableView();
        StandIn.waitFor(() -> StandIn.texts(list).contains("等待发货"));
        // Worked: 12.50 + 39.00 × 2 = 90.50, shown as ￥90.5, so the 800 freight on the added line
        // is not in the listed total.
        assertTrue(StandIn.texts(list).toString(), StandIn.texts(list).containsAll(java.util.Arrays.asList("共2件", "￥90.5")));
    }

    @Test
    public void aLongPressOnAnOrderAsksToDeleteItAndOpensNothing() throws Exception {
        standIn.signIn(ShopTest.BUYER_PHONE);
        Activity myShop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        myShop.findViewById(R.id.my_shop_order_layout).performClick();
        Activity orders = StandIn.next(myShop);
        final ListView list = ((ScrollListView) orders.findViewById(R.id.shop_order_list_scrollListView)).getRefreshableView();
        StandIn.waitFor(() -> StandIn.texts(list).contains("交易成功"));
        // FeedScreens.rowShowing returns the row View showing that text, so the gesture can aim at
        // its centre.
        View row = FeedScreens.rowShowing(list, "交易成功");
        // the finger rests on the finished order past the long press, then lifts
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for twice the long-press timeout lets the pending long-press
        // callback run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        // The UP event reuses the DOWN time, so it ends the same gesture; after a long press it
        // must not also count as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(StandIn.texts(confirm.getWindow().getDecorView()).toString(), StandIn.texts(confirm.getWindow().getDecorView())
                .contains("你确定删除当前订单么？\n删除后，订单将被永久删除。你将无法再次查看该订单请，谨慎操作！"));
        // No activity was started, so the long press opened no detail page.
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void theSellerSeesTheOrdersOfHerShop() throws Exception {
        JSONObject seller = standIn.signIn(ShopTest.SELLER_PHONE);
        // Setting my_shop_id to the seller's own userid opens the index as her shop, where the
        // orders entry is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopIndexActivity.class)
                .putExtra("my_shop_id", seller.getString("userid"));
        Activity index = Robolectric.buildActivity(ShopIndexActivity.class, intent).setup().get();
        index.findViewById(R.id.shop_index_my_order_layout).performClick();
        Activity sold = StandIn.next(index);
        assertTrue(sold instanceof ShopSellOrderActivity);
        final ListView list = ((ScrollListView) sold.findViewById(R.id.seller_order_refreshListView)).getRefreshableView();
        StandIn.waitFor(() -> StandIn.texts(list).contains("交易成功"));
        List<String> rows = StandIn.texts(list);
        // Seller rows use full-width colons and show a per-line price; ￥25.0 is 2 × 12.5.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("小米", "等待发货", "交易成功", "玫瑰手工皂",
                "型号：小块", "价格：￥12.5", "数量：2", "￥25.0")));
    }

    private Store store() {
        return standIn.server().store();
    }

    /** From the rose soap's goods page: the SKU chosen and bought; the order page once its address lookup is back. */
    private Activity buy(String sku) throws Exception {
        // The goods id is looked up by name in the seeded store rather than hard-coded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class)
                .putExtra("goods_id", store().first("goods", "name", "玫瑰手工皂").getString("id"));
        final Activity goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        StandIn.waitFor(() -> ShopTest.text(goods, R.id.activity_goods_tv_name).length() > 0);
        // Tapping the SKU text opens the chooser dialog, and waiting for more than one row means
        // both SKUs are loaded before one is picked by text.
        StandIn.tap(goods.findViewById(R.id.activity_goods_tv_sku));
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView skus = (ListView) dialog.findViewById(R.id.listView);
        StandIn.waitFor(() -> skus.getChildCount() > 1);
        ShopTest.click(skus, sku);
        dialog.findViewById(R.id.buyButton).performClick();
        // StandIn.next returns the order page that the buy button started.
        final ShopOrderMsgEdtActivity order = (ShopOrderMsgEdtActivity) StandIn.next(goods);
        // The logic object is in a private field, reached by reflection, so renaming
        // shopOrderMsgEdtLogic breaks this helper.
        java.lang.reflect.Field field = ShopOrderMsgEdtActivity.class.getDeclaredField("shopOrderMsgEdtLogic");
        field.setAccessible(true);
        final ShopOrderMsgEdtLogic logic = (ShopOrderMsgEdtLogic) field.get(order);
        // getAddrNow is polled until false before the page is returned to the caller.
        StandIn.waitFor(() -> !logic.getAddrNow());
        return order;
    }

    /**
     * Sets the text directly without key events, which is enough for the order page, since it
     * reads its fields on submit.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
