package com.obrabex.apps.guimiquan.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.shop.detail.ShopDetailActivity;
import com.obrabex.apps.guimiquan.shop.goods.GoodsActivity;
import com.obrabex.apps.guimiquan.shop.order.OrderSingleGoodsEntity;
import com.obrabex.apps.guimiquan.shop.order.ShopOrderMsgEdtActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** The shop against the stand-in: a shop's page, its goods with a SKU chosen, collecting and liking; both opened by their links. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** The stand-in's seller and her buyer (ShopArea's seed). */
    public static final String SELLER_PHONE = "13800000031";
    public static final String BUYER_PHONE = "13800000032";

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theSellersShopShowsItsGoodsAndASkuIsChosenToBuy() throws Exception {
        // Signed in as the seller, so the index opens on her own shop.
        JSONObject seller = standIn.signIn(SELLER_PHONE);
        // as the "me" tab's shop entry (MineFragment.onShopClick) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopIndexActivity.class)
                .putExtra("my_shop_id", seller.getString("userid"));
        Activity index = Robolectric.buildActivity(ShopIndexActivity.class, intent).setup().get();
        // This entry opens the shop's page, which StandIn.next returns.
        index.findViewById(R.id.shop_index_goods_list_layout).performClick();
        final Activity shop = StandIn.next(index);
        assertTrue(shop instanceof ShopDetailActivity);
        // "39.0" is a goods price, so its appearance means the goods grid has loaded.
        StandIn.waitFor(() -> StandIn.texts(decor(shop)).contains("39.0"));
        List<String> texts = StandIn.texts(decor(shop));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("糖糖的手工皂", "每一块皂都是手作，冷制三十天",
                "12.5", "39.0", "没有更多商品了")));

        // the rose soap (the older goods, second in the grid)
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.shop_detail_goods_gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final Activity goods = StandIn.next(shop);
        assertTrue(goods instanceof GoodsActivity);
        StandIn.waitFor(() -> text(goods, R.id.activity_goods_tv_name).length() > 0);
        assertEquals("玫瑰手工皂", text(goods, R.id.activity_goods_tv_name));
        // Until a SKU is picked, the price reads as a range from the cheapest SKU to the dearest,
        // 12.5 to 20.0.
        assertEquals("￥12.5 — 20.0", text(goods, R.id.activity_goods_tv_price));
        assertEquals("免运费", text(goods, R.id.activity_goods_tv_postage));
        assertEquals("保加利亚玫瑰精油", text(goods, R.id.activity_goods_tv_detail_item0));

        goods.findViewById(R.id.activity_goods_btn_buy).performClick();
        Dialog sku = ShadowDialog.getLatestDialog();
        sku.findViewById(R.id.buyButton).performClick();
        // Buying with nothing selected is refused with this toast.
        assertEquals("请选择型号和数量", ShadowToast.getTextOfLatestToast());
        final ListView skus = (ListView) sku.findViewById(R.id.listView);
        // SKU rows arrive after the dialog opens, and more than one child means the list has been
        // filled.
        StandIn.waitFor(() -> skus.getChildCount() > 1);
        click(skus, "大块");
        // Picking 大块 replaces the range with that SKU's price and shows its stock.
        assertEquals("￥20.0", ((TextView) sku.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals("(库存4件)", ((TextView) sku.findViewById(R.id.stockTextView)).getText().toString());
        // One tap on add brings the count to 2, which the order line below confirms.
        sku.findViewById(R.id.addImageView).performClick();
        sku.findViewById(R.id.buyButton).performClick();

        // The order screen is started by the goods page rather than by the dialog.
        Intent order = shadowOf(goods).getNextStartedActivity();
        assertEquals(ShopOrderMsgEdtActivity.class.getName(), order.getComponent().getClassName());
        OrderSingleGoodsEntity line = (OrderSingleGoodsEntity) order.getSerializableExtra("shop_order_intent_key_order_entity");
        assertEquals("大块", line.getGoodsSkuName());
        // The order line holds the price in hundredths, so ￥20.0 becomes 2000.
        assertEquals(2000, line.getGoodsPrice());
        assertEquals(2, line.getGoodsCnt());
    }

    @Test
    public void aShopIsCollectedAndUncollectedAndGoodsLiked() throws Exception {
        // The default signed-in user, not the seller, collects and likes here.
        JSONObject me = standIn.signIn();
        String shopId = store().first("users", "phone", SELLER_PHONE).getString("userid");
        // the lavender oil's flash sale ends in 1 h 30 min 30 s
        store().update("goods", store().first("goods", "name", "薰衣草精油").getString("id"),
                new JSONObject().put("discount_end", System.currentTimeMillis() / 1000 + 5430));
        final Activity shop = open("gmq://shop?id=" + shopId);
        assertTrue(shop instanceof ShopDetailActivity);
        StandIn.waitFor(() -> StandIn.texts(decor(shop)).contains("39.0"));
        shop.findViewById(R.id.shop_detail_collect_layout).performClick();
        // The store row shows the server recorded the collection; the toast shows the screen took
        // the answer.
        StandIn.waitFor(() -> store().first("shop_collects", "userid", me.getString("userid")) != null);
        StandIn.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shopId, store().first("shop_collects", "userid", me.getString("userid")).getString("shop_id"));

        // the goods page's like is sent a second after the last tap
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.shop_detail_goods_gridview);
        // Child 0 of the grid is the lavender oil, as the name check below confirms.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Activity goods = StandIn.next(shop);
        StandIn.waitFor(() -> text(goods, R.id.activity_goods_tv_name).length() > 0);
        assertEquals("薰衣草精油", text(goods, R.id.activity_goods_tv_name));
        // Unlike the rose soap, this goods carries postage, and the label shows its amount.
        assertEquals("运费：￥8.0", text(goods, R.id.activity_goods_tv_postage));
        // Only the hours and minutes are compared, because the seconds keep counting down.
        assertTrue(text(goods, R.id.activity_goods_tv_time_countdown).startsWith("限时抢购：  1小时30分"));
        goods.findViewById(R.id.activity_goods_tv_like).performClick();
        // The like reaches the store only after the delay described above, hence a wait rather
        // than a direct check.
        StandIn.waitFor(() -> store().first("goods_likes", "userid", me.getString("userid")) != null);
        StandIn.waitFor(() -> "喜欢成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(store().first("goods_likes", "userid", me.getString("userid")));

        // the collection (淘货 → 我的收藏) lists the shop; its button takes it off after asking
        Activity myShop = Robolectric.buildActivity(com.obrabex.apps.guimiquan.shop.myshop.MyShopActivity.class).setup().get();
        myShop.findViewById(R.id.my_shop_collection_layout).performClick();
        final Activity collection = StandIn.next(myShop);
        final ListView list = ((com.obrabex.apps.guimiquan.lib.scroll.ScrollListView) collection
                .findViewById(R.id.collect_scroll_list_view)).getRefreshableView();
        // Waits until the adapter holds more than one item before looking for the shop's name.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertTrue(StandIn.texts(list).toString(), StandIn.texts(list).contains("糖糖的手工皂"));
        // This is row 0's collected button, and the confirm dialog's OK then takes the shop off
        // the collection.
        list.getChildAt(0).findViewById(R.id.collected_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        // The row disappears from the store first, and from the list once it reloads.
        StandIn.waitFor(() -> store().first("shop_collects", "userid", me.getString("userid")) == null);
        StandIn.waitFor(() -> !StandIn.texts(list).contains("糖糖的手工皂"));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGoodsLinkShowsAllItsDetailsUntilItIsOffTheShelf() throws Exception {
        standIn.signIn();
        JSONObject rose = store().first("goods", "name", "玫瑰手工皂");
        // Reached by link alone, with no shop page in between.
        final Activity page = open("gmq://goods?id=" + rose.getString("id"));
        assertTrue(page instanceof GoodsActivity);
        StandIn.waitFor(() -> text(page, R.id.activity_goods_tv_name).length() > 0);
        assertEquals("玫瑰手工皂", text(page, R.id.activity_goods_tv_name));
        // The detail starts folded: 查看全部 is offered and the later detail line 温和洁面 stays hidden.
        assertTrue(StandIn.texts(decor(page)).toString(), StandIn.texts(decor(page)).contains("查看全部"));
        assertFalse(StandIn.texts(decor(page)).contains("温和洁面"));
        page.findViewById(R.id.activity_goods_tv_showall).performClick();
        StandIn.waitFor(() -> StandIn.texts(decor(page)).contains("温和洁面"));
        assertEquals("点击收起", text(page, R.id.activity_goods_tv_showall));

        // With off_shelf set in the store, the next open of the same link must show the off-shelf
        // text instead of the goods.
        store().update("goods", rose.getString("id"), new JSONObject().put("off_shelf", 1));
        final Activity goods = open("gmq://goods?id=" + rose.getString("id"));
        StandIn.waitFor(() -> text(goods, R.id.activity_goods_tv_result_null).length() > 0);
        assertEquals("商品已下架", text(goods, R.id.activity_goods_tv_result_null));
        assertEquals(View.VISIBLE, goods.findViewById(R.id.activity_goods_tv_result_null).getVisibility());
    }

    private Store store() {
        return standIn.server().store();
    }

    /** Follows a link from the main screen, as LinkFactory does for a system message's or a push's link. */
    public static Activity open(String link) {
        // Builds a fresh MainActivity on each call, so StandIn.next(main) sees only what this link
        // started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinkFactory.execute(main, link);
        return StandIn.next(main);
    }

    public static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static String text(Activity activity, int id) {
        // id must name a TextView on the activity's current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the list's row that shows text. */
    public static void click(ListView list, String text) {
        // Only attached children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.texts(list.getChildAt(i)).contains(text)) {
                // The adapter position is the child index plus the first visible position.
                list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(),
                        list.getAdapter().getItemId(i));
                return;
            }
        }
        // Lists every text the rows show, so a failure reports what the list held.
        throw new AssertionError("no row shows " + text + ": " + StandIn.texts(list));
    }
}
